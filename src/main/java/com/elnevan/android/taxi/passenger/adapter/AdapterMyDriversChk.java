/*
 * Lists drivers with a checkbox each for ActivityMyDriversChk. The checkbox state mirrors the
 * activity's getReserveDrivers array, indexed by row position. A checked slot holds that row's
 * driver_id and an unchecked one holds 0. Every getView call inflates a new row, sets all fields,
 * and wires a fresh checkbox listener.
 */
package com.elnevan.android.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivityMyDriversChk;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.util.HashMap;
import java.util.List;

public class AdapterMyDriversChk extends BaseAdapter implements Constant {
	private List<HashMap<String, String>> list;	//列表内容
	private LayoutInflater layout;	//布局文件
	private Context context;	//上下文
	private ActivityMyDriversChk activty;
	private MyApp myApp;	// 全局变量
	
	public AdapterMyDriversChk(Context context, List<HashMap<String, String>> list) {
		super();
		layout = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		// The context must be an ActivityMyDriversChk, since checkbox state lives in its reserve
		// array.
		this.activty = (ActivityMyDriversChk) context;
		this.myApp = (MyApp) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int index) {
		return null;
	}

	@Override
	public long getItemId(int index) {
		// The row id is driver_id parsed as a long; a missing or non-numeric value throws.
		return Long.parseLong(list.get(index).get("driver_id"));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each bind inflates and scans a new row rather than reusing
		// one.
		View view = layout.inflate(R.layout.my_driver_view_chk, null);

		ImageView image = (ImageView) view.findViewById(R.id.photo);
		// Every row gets the male drawable; no remote photo is loaded here.
		image.setImageDrawable(context.getResources().getDrawable(R.drawable.male));
		
		TextView name = (TextView) view.findViewById(R.id.driver_name);
		name.setText(list.get(position).get("real_name"));
		TextView tvPlateNum = (TextView) view.findViewById(R.id.car_number);
		tvPlateNum.setText(list.get(position).get("car_number"));
		TextView tvSucOrderNum = (TextView) view.findViewById(R.id.suc_num);
		tvSucOrderNum.setText(list.get(position).get("suc_order_count"));	
		TextView tvGoodNum = (TextView) view.findViewById(R.id.good_num);
		tvGoodNum.setText(list.get(position).get("good_count"));	
		TextView tvBadNum = (TextView) view.findViewById(R.id.bad_num);
		tvBadNum.setText(list.get(position).get("bad_count"));	
		TextView tvMissNum = (TextView) view.findViewById(R.id.miss_num);
		tvMissNum.setText(list.get(position).get("miss_count"));	
		
		CheckBox chkBox = (CheckBox) view.findViewById(R.id.chk);
		final int driverId = Integer.parseInt(list.get(position).get("driver_id"));
		final int itemPosition = position;
		// A box is checked only when its position is inside the array and that slot equals this
		// driver's id. For example, with the array {0, 42} and driver 42 at position 1, that row
		// is checked; the row at position 0 is not.
		chkBox.setChecked(itemPosition < activty.getReserveDrivers().length
				&& activty.getReserveDrivers()[itemPosition] == driverId);
		// The listener is attached after setChecked, so setting the initial state does not write
		// back into the array.
		chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if(isChecked){
						// Checking stores this driver's id in the slot for the row's position, and
						// unchecking stores 0, the values the setChecked test above reads back.
						activty.getReserveDrivers()[itemPosition] = driverId;	//所有预约的司机的id
					}else{
						activty.getReserveDrivers()[itemPosition] = 0;
					}
				}
		});	
		
		return view;
	}

}
