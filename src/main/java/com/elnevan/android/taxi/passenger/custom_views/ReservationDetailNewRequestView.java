/*
 * Builds one block for a reservation request from the reservation_request_block_view layout. It
 * offers text setters for the name, type, distance, label and one-line message. The main image and
 * the gender icon have no setters; they are exposed through getters so callers can set the images
 * themselves.
 */
package com.elnevan.android.taxi.passenger.custom_views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;

public class ReservationDetailNewRequestView extends LinearLayout{

	private ImageView image;
	private TextView tvName;
	private TextView tvType;
	private TextView tvDistance;
	private TextView tvLabel;
	private TextView tvOneSentence;
	private ImageView genderImage;

	/**
	 * It returns the view itself, so changes the caller makes to it show directly in this block.
	 */
	public ImageView getGenderImage() {
		return genderImage;
	}

	public ImageView getImage() {
		return image;
	}

	/**
	 * The inflation must come first, because the lookups that follow search the freshly added
	 * children.
	 */
	public ReservationDetailNewRequestView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.reservation_request_block_view, this);
		image = (ImageView) findViewById(R.id.image);
		tvName = (TextView) findViewById(R.id.name);
		genderImage=(ImageView)findViewById(R.id.icon_gender);
		tvType = (TextView) findViewById(R.id.type);
		tvDistance = (TextView) findViewById(R.id.distance);
		tvLabel=(TextView) findViewById(R.id.label);
		tvOneSentence=(TextView)findViewById(R.id.request_one_sentence);
	}
	
	/**
	 * 姓名设置
	 * 
	 * @param name
	 */
	public void setName(String name) {
		tvName.setText(name);
	}
	/**
	 * 用车类型
	 * @param type
	 */
	public void setType(String type){
		tvType.setText(type);
	}
	/**
	 * 距离
	 * @param distance
	 */

	public void setDistance(String distance){
		// Unlike DriverView.setDistance, this sets the text unchanged, with no trimming at the
		// dot.
		tvDistance.setText(distance);
	}
	/**
	 * 标签
	 */
	public void setLabel(String label){
		tvLabel.setText(label);
	}
	
	/**
	 * 一句话
	 * @param oneSentence
	 */
	public void setOneSentence(String oneSentence){
		tvOneSentence.setText(oneSentence);
	}
}
