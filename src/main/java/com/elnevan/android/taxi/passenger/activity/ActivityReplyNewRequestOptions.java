/*
 * Lists four reply choices for an incoming request and returns the one picked to the caller with
 * RESULT_OK. The request_p2p_id extra arrives with the intent and is sent back unchanged, or 0 if
 * it was absent. A reply_new_request code chosen by list position goes back with it.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.Constant;

import java.util.ArrayList;
import java.util.List;

public class ActivityReplyNewRequestOptions extends MyBaseActivity implements
		Constant {

	private ListView listView;

	
	private int requestP2pId;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reply_new_request_options);
		listView = (ListView) findViewById(R.id.listview);

		// 使用列表初始化ArrayAdapter
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.custom_listview_item_reply_new_request, getData());

		listView.setAdapter(adapter);


		Intent intent = getIntent();
		requestP2pId = intent.getIntExtra("request_p2p_id", 0);

		
		setLisenters();
	}

	private void setLisenters() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions follow getData's order: 0 (查看详情) gives detail, 1 (接受) gives B, 2 (拒绝)
				// gives C and 3 (忽略) gives F. Reordering that list changes which code each row
				// sends.
				Intent i = new Intent();
				i.putExtra("request_p2p_id", requestP2pId);
				if (position == 0) {					
					i.putExtra("reply_new_request", "detail");					
				} else if(position == 1){					
					i.putExtra("reply_new_request", "B");					
				} else if(position == 2){
					i.putExtra("reply_new_request", "C");					
				} else if(position == 3){
					i.putExtra("reply_new_request", "F");					
				}
				
				setResult(RESULT_OK, i);
				finish();
			}
		});

	}

	/**
	 * Row labels in display order, each shown with the custom_listview_item_reply_new_request
	 * layout. onItemClick relies on this exact order.
	 */
	private List<String> getData() {
		List<String> data = new ArrayList<String>();
		data.add("查看详情");
		data.add("接受");
		data.add("拒绝");
		data.add("忽略");
		return data;
	}
	
}
