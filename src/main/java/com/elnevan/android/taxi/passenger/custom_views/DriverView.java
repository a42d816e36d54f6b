/*
 * Builds the card that shows one driver by inflating the driver_view layout into this LinearLayout
 * and keeping references to its child views. Callers fill the card through the setters, which
 * write straight into those views. The driver id and phone number are kept as plain fields and are
 * not shown.
 */
package com.elnevan.android.taxi.passenger.custom_views;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;

public class DriverView extends LinearLayout {
	private ImageView photo;
	private TextView tvName;
	private TextView tvCarNumber;
	private TextView tvDistance;
	private TextView tvSucOrderNum;
	private TextView tvGoodNum;
	private TextView tvBadNum;
	private TextView tvMissNum;
	private TextView tvIsEmpty;
	/**
	 * Together with phoneNum, this is held only so callers can read it back later. No setter puts
	 * it on screen.
	 */
	private int driverId;//司机id
	private String phoneNum;//电话号码
	
	public TextView getTvName() {
		return tvName;
	}
	

	public int getDriverId() {
		return driverId;
	}

	public void setDriverId(int driverId) {
		this.driverId = driverId;
	}
	
	

	public String getPhoneNum() {
		return phoneNum;
	}


	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	/**
	 * The lookups must follow the inflation, because the child views exist only after the layout
	 * is added to this view. Every setter below relies on these references.
	 */
	public DriverView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.driver_view, this);
		photo = (ImageView) findViewById(R.id.photo);
		tvName = (TextView) findViewById(R.id.driver_name);
		tvCarNumber = (TextView) findViewById(R.id.car_number);
		tvDistance = (TextView) findViewById(R.id.distance);
		tvSucOrderNum = (TextView) findViewById(R.id.suc_num);
		tvGoodNum = (TextView) findViewById(R.id.good_num);
		tvBadNum = (TextView) findViewById(R.id.bad_num);
		tvMissNum = (TextView) findViewById(R.id.miss_num);
		tvIsEmpty=(TextView)findViewById(R.id.is_empty);
	}

	/**
	 * 头像设置
	 * @param resId
	 */
	public void setImageResource(int resId) {
		photo.setImageResource(resId);
	}

	/**
	 * 姓名设置
	 * 
	 * @param text
	 */
	public void setName(String text) {
		tvName.setText(text);
	}

	/**
	 * 车牌号设置
	 * @param text
	 */
	public void setCarNumber(String text) {
		tvCarNumber.setText(text);
	}

	/**
	 * 离乘客距离设置
	 * @param num
	 */
	public void setDistance(String num) {
		// The text is cut at the first dot only when that dot is not the first character. For
		// example, "12.7" becomes "12", while ".5" and "12" are left unchanged.
		int pos = num.indexOf(".");
		if (pos > 0) {
			num = num.substring(0, pos);
		}
		tvDistance.setText(num);
	}

	/**
	 * 成功订单次数设置
	 * 
	 * @param num
	 */
	public void setSucOrderNum(String num) {
		// Appending "" turns a null argument into the text "null" instead of passing null on. The
		// same holds for the other count setters.
		tvSucOrderNum.setText(num + "");
	}

	/**
	 * 好评次数设置
	 * 
	 * @param num
	 */
	public void setGoodNum(String num) {
		tvGoodNum.setText(num + "");
	}

	/**
	 * 差评次数设置
	 * 
	 * @param num
	 */
	public void setBadNum(String num) {
		tvBadNum.setText(num + "");
	}

	/**
	 * 错过订单次数设置
	 * 
	 * @param num
	 */
	public void setMissNum(String num) {
		tvMissNum.setText(num + "");
	}
	
	/**
	 * 是否为空车
	 * @param emptyStatus
	 */
	public void setIsEmpty(String emptyStatus){
		// Only the exact string "0" picks the first label, and any other value picks the second. A
		// null argument throws here.
		if(emptyStatus.equals("0")) {
			tvIsEmpty.setText("重载");
			tvIsEmpty.setTextColor(Color.GREEN);
		}else {
			tvIsEmpty.setText("空车");
			tvIsEmpty.setTextColor(Color.GREEN);
		}
	}
}
