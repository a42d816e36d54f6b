/*
 * Shows a passenger's car friends, each stored as a map of strings, in rows for
 * ActivityCarFriends. Each row shows an avatar, the name, a gender icon, type text, a label, and a
 * delete button that passes relation_p2p_id to confirmDeleteDialog. The avatar URL is built from a
 * photo directory resource, passenger_id and image_type. When image_type is missing, a male or
 * female drawable is used instead, chosen by MyUtil.isMale on the "type" value. loadImage shows a
 * cached drawable or that gender placeholder at once, then applies the asynchronous result to
 * whichever list view carries the URL tag.
 */
package com.elnevan.android.taxi.passenger.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivityCarFriends;
import com.elnevan.android.taxi.passenger.util.AsyncImageLoader;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;
import com.elnevan.android.taxi.passenger.util.MyUtil;

import java.util.HashMap;
import java.util.List;

public class AdapterMyCarFriends extends BaseAdapter implements Constant {
	private List<HashMap<String, String>> list;
	private LayoutInflater layout;
	private Context context;
	private ActivityCarFriends activty;
	private MyApp myApp;	// 全局变量
	private ListView listView;
	
	private AsyncImageLoader loader = AsyncImageLoader.getInstance();

	public AdapterMyCarFriends(Context context, List<HashMap<String, String>> list, ListView listView) {
		super();
		layout = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		// The context must be an ActivityCarFriends or this cast throws.
		this.activty = (ActivityCarFriends) context;
		this.myApp = (MyApp) context.getApplicationContext();
		this.listView = listView;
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
		// The row id is passenger_id parsed as a long; an absent or non-numeric value throws
		// NumberFormatException.
		return Long.parseLong(list.get(index).get("passenger_id"));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layout.inflate(R.layout.my_car_friends_view, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.genderImage = (ImageView) convertView.findViewById(R.id.icon_gender);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.label = (TextView) convertView.findViewById(R.id.label);
			holder.btnDel = (Button) convertView.findViewById(R.id.btn_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		//异步加载图片
		String imageType = list.get(position).get("image_type");
		// Null or empty image_type means no network load; the avatar is set straight to the gender
		// drawable.
		if(imageType == null || imageType.equals("")){	// 如果图片类型数据缺失
			if(MyUtil.isMale(list.get(position).get("type")))
				holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.male));
			else
				holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.female));
		}else{
			// For example, passenger_id 17 with image_type png gives the directory string followed
			// by 17.png.
			String imageUrl = myApp.getResources().getString(R.string.passenger_photo_dir_url) + list.get(position).get("passenger_id") + "." + imageType;
			// Gender picks the placeholder shown while loading and used again if the loader
			// delivers null.
			if(MyUtil.isMale(list.get(position).get("type")))
				loadImage(holder.image, imageUrl, R.drawable.male);
			else
				loadImage(holder.image, imageUrl, R.drawable.female);
		}

		holder.name.setText(list.get(position).get("name"));
		// The gender icon uses the same isMale test on "type" as the avatar fallback, but it is
		// set on every bind.
		if(MyUtil.isMale(list.get(position).get("type")))
			holder.genderImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_boy));
		else
			holder.genderImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_girl));
		holder.type.setText(MyUtil.reverseTypeToTxtFromCode(list.get(position).get("type")));
		holder.label.setText(list.get(position).get("label"));
		
		// The id is parsed during binding, so a non-numeric relation_p2p_id throws inside getView;
		// the final copy lets each row's listener pass its own id.
		final int relationP2pId = Integer.parseInt(list.get(position).get("relation_p2p_id"));
		holder.btnDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activty.confirmDeleteDialog(relationP2pId);
				}
		});	
		
		return convertView;
	}
	
	/**
	 * 异步加载图片
	 * @param imageView
	 * @param imageUrl
	 */
	private void loadImage(final ImageView imageView, final String imageUrl, final int defaultResourceId){
		try{
			// Tagging with the URL lets the callback find the view that currently shows this row.
			imageView.setTag(imageUrl);
			Drawable cacheImage = loader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable) {
					// Only a view found in the list by this URL tag is updated; if none carries
					// the tag any longer, this callback drops the result.
					ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
					if (imageViewByTag != null) {
						if(imageDrawable != null){
							imageViewByTag.setImageDrawable(imageDrawable);
						}else{
							imageViewByTag.setImageResource(defaultResourceId);
						}
					}
				}
			});
			
			// Returned drawable is shown immediately; when it is null the placeholder stays until
			// the callback.
			if (cacheImage != null) 
				imageView.setImageDrawable(cacheImage);
			else 
				imageView.setImageResource(defaultResourceId);
		}catch(Exception e){
			e.printStackTrace();
		}
	}	
	
	/**
	 * Child views of one inflated row, found once and reused while the row is recycled.
	 */
	static class ViewHolder {
		public ImageView image;
		public TextView name;
		public ImageView genderImage;
		public TextView type;
		public TextView label;
		public Button btnDel;
	}

}
