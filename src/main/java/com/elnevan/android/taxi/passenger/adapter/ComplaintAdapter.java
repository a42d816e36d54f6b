/*
 * Feeds a ListView with complaint entries, each row showing a date-time, a passenger text and a
 * system text from one ComplaintEntibity. getView reuses a supplied row through the ListItemView
 * stored in its tag, inflates the comolaintadapter layout only when none is supplied, and hides
 * any of the three fields whose text is null or empty.
 */
package com.elnevan.android.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.ComplaintEntibity;

import java.util.List;

public class ComplaintAdapter extends BaseAdapter{
	private Context context; // 运行上下文
	private List<ComplaintEntibity> listItems;
	private LayoutInflater listContainer; // 视图容器
	
	/**
	 * Cached widget references for one row, stored as that row's tag so later calls can skip
	 * findViewById.
	 */
	public final class ListItemView { // 自定义控件集合
		public TextView datetime;
		public TextView passenger;
		public TextView system;
	}
	public ComplaintAdapter(Context context,
			List<ComplaintEntibity> listmonth) { 
		this.context = context;
		listContainer = LayoutInflater.from(context); 

		this.listItems = listmonth; 
 
	}

	public int getCount() {
		return listItems.size(); 
	}
 
	public Object getItem(int arg0) {
		return null; 
	}

	public long getItemId(int arg0) { 
		return 0;
	}
 
	public View getView(int position, View converView, ViewGroup parent) {
		// 自定义视图
		ListItemView listItemView = null;
		// Inflates and caches widgets only for a new row; a recycled row brings its holder back
		// through getTag.
		if (converView == null) {
			listItemView = new ListItemView();
			// 获取list_item布局文件的视图
			converView = listContainer.inflate(R.layout.comolaintadapter, null);

			listItemView.datetime = (TextView) converView.findViewById(R.id.textView1);
			listItemView.passenger = (TextView) converView
					.findViewById(R.id.textView2);
			listItemView.system = (TextView) converView
					.findViewById(R.id.textView3);

			// 设置控件集到converView
			converView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) converView.getTag();
		}

		ComplaintEntibity item = listItems.get(position);
		listItemView.datetime.setText(item.getDatetime());
		listItemView.passenger.setText(item.getPassenger());
		listItemView.system.setText(item.getSystem());
		// Each field is hidden when null or empty and shown otherwise; the explicit VISIBLE branch
		// matters because a recycled row may arrive with that field still GONE from an earlier
		// item.
		if(item.getDatetime()==null||item.getDatetime().equals("")){
			listItemView.datetime.setVisibility(View.GONE);
		}else{
			listItemView.datetime.setVisibility(View.VISIBLE);
		}
		if(item.getPassenger()==null||item.getPassenger().equals("")){
			listItemView.passenger.setVisibility(View.GONE);
		}else{
			listItemView.passenger.setVisibility(View.VISIBLE);
		}
		if(item.getSystem()==null||item.getSystem().equals("")){
			listItemView.system.setVisibility(View.GONE);
		}else{
			listItemView.system.setVisibility(View.VISIBLE);
		}
		
		
		return converView;
	}
}
