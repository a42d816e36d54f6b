/*
 * Builds one block in the order history list from the history_order_list_block_view layout.
 * Callers fill it through the setters. setResponse reads back the type and response already shown
 * and uses them to decide whether the driver row appears and whether the block is clickable. The
 * overridden setClickable also controls whether the arrow is visible.
 */
package com.elnevan.android.taxi.passenger.custom_views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;

public class HistoryOrderListBlockView extends LinearLayout {
	private TextView tvType;
	private TextView tvTime;
	private TextView tvTips;
	private TextView tvResponse;
	private TextView tvDriverName;
	private TextView tvDriverPhone;
	private TextView tvWaitPos;
	private TextView tvDesPos;
	private TextView tvCommentFromDriver;
	private TextView tvCommentFromPassenger;
	private LinearLayout arrowContainer;
	private LinearLayout driverContainer;
	private LinearLayout commentContainer;
	/**
	 * Only stored here for the caller to read back, for example to find the order when the block
	 * is tapped.
	 */
	private int orderId;

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	/**
	 * Every child reference is resolved once, right after inflation. The setters and setClickable
	 * assume these references are non-null.
	 */
	public HistoryOrderListBlockView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.history_order_list_block_view, this);
		tvType = (TextView) findViewById(R.id.type);
		tvTips = (TextView) findViewById(R.id.tips);
		tvTime = (TextView) findViewById(R.id.time);
		tvResponse = (TextView) findViewById(R.id.response);
		tvDriverName = (TextView) findViewById(R.id.driver_name);
		tvDriverPhone = (TextView) findViewById(R.id.driver_phone);
		tvWaitPos = (TextView) findViewById(R.id.wait_pos);
		tvDesPos = (TextView) findViewById(R.id.des_pos);
		tvCommentFromDriver = (TextView) findViewById(R.id.tv_comment_from_driver);
		tvCommentFromPassenger = (TextView) findViewById(R.id.tv_comment_from_passenger);
		arrowContainer=(LinearLayout) findViewById(R.id.arrow_container);
		driverContainer=(LinearLayout) findViewById(R.id.driver_container);
		commentContainer=(LinearLayout) findViewById(R.id.arrow_container);
		
	}
	
	/**
	 * INVISIBLE hides the arrow but keeps its space, so the block's layout does not shift when
	 * clickability changes.
	 */
	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
		if(!clickable){
			arrowContainer.setVisibility(View.INVISIBLE);
		}else{
			arrowContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 订单类型设置
	 * 
	 * @param type
	 */
	public void setType(String type) {
		tvType.setText(type);
	}

	/**
	 * 小费设置
	 * 
	 * @param tips
	 */
	public void setTips(int tips) {
		// The int is converted to text. For example, a tip of 0 shows as "0".
		tvTips.setText(String.valueOf(tips));
	}

	/**
	 * 出发时间设置
	 * 
	 * @param time
	 */
	public void setTime(String time) {
		tvTime.setText(time);
	}

	/**
	 * 请求回应信息确定
	 * 
	 * @param response
	 */
	public void setResponse(String response) {
		tvResponse.setText(response);
		// The check reads the type from the view, not from a parameter, so setType must run before
		// setResponse. If the order is reversed, the old or empty type text is compared. Only a
		// response of "无回应" together with the type "一键叫车" hides the driver row.
		if(tvResponse.getText().toString().equals("无回应")&&tvType.getText().toString().equals("一键叫车")){
			driverContainer.setVisibility(View.GONE);
			// This goes through the overridden setClickable, so the arrow is also hidden. The else
			// branch turns both back on, which matters when a block is refilled.
			setClickable(false);
		}else{
			driverContainer.setVisibility(View.VISIBLE);
			setClickable(true);
		}
	}

	/**
	 * 司机姓名
	 * 
	 * @param driverName
	 */
	public void setDriverName(String driverName) {
		tvDriverName.setText(driverName);
	}

	/**
	 * 司机号码
	 * 
	 * @param driverPhone
	 */
	public void setDriverPhone(String driverPhone) {
		tvDriverPhone.setText(driverPhone);
	}

	/**
	 * 上车地点
	 * 
	 * @param waitPos
	 */
	public void setWaitPos(String waitPos) {
		tvWaitPos.setText(waitPos);
	}

	/**
	 * 目的地
	 * 
	 * @param desPos
	 */
	public void setDesPos(String desPos) {
		tvDesPos.setText(desPos);
	}

	/**
	 * 司机评价
	 * 
	 * @param commentText
	 */
	public void setCommentFromDriver(String commentText) {
		tvCommentFromDriver.setText(commentText);
	}

	/**
	 * 乘客评价
	 * 
	 * @param commentText
	 */
	public void setCommentFromPassenger(String commentText) {
		tvCommentFromPassenger.setText(commentText);
	}
}
