/*
 * Renders reservation entries, each a string map, as rows. A row shows the passenger's photo,
 * name, gender, type, distance, label, time and destination, plus badges for out-of-date bookings,
 * an accepting driver and new requests. Photos come through the shared AsyncImageLoader: loadImage
 * tags the ImageView with its URL, and the callback finds the view again through the list view by
 * that tag. A recycled row now showing another passenger therefore ignores a late result. The
 * current time is captured once in the constructor, and every row's expiry is judged against it.
 */
package com.elnevan.android.taxi.passenger.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.AsyncImageLoader;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;
import com.elnevan.android.taxi.passenger.util.MyUtil;

import java.util.HashMap;
import java.util.List;

public class AdapterReservation extends BaseAdapter implements Constant {

	private LayoutInflater layout;
	private List<HashMap<String, String>> list;
	private Context context;
	private MyApp myApp;
	private ListView listView;
	private AsyncImageLoader loader = AsyncImageLoader.getInstance();
	private Long currentTime;

	public AdapterReservation(Context context, List<HashMap<String, String>> list, ListView listView) {
		layout = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		this.listView = listView;
		myApp = (MyApp) context.getApplicationContext();

		Time time = new Time();
		time.setToNow();
		// A one-time snapshot: rows stay judged against this moment until a new adapter is built.
		this.currentTime = time.toMillis(false);
	}

	// 获取总数
	public int getCount() {
		return list.size();
	}

	// 获取某个位置的数据
	public Object getItem(int position) {
		return null;
	}

	// 获取Item的id
	public long getItemId(int position) {
		// Row ids come from the entry's "index" value; a missing or non-numeric value makes
		// parseLong throw.
		return Long.parseLong(list.get(position).get("index"));
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layout.inflate(R.layout.reservation_block_view, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.genderImage = (ImageView) convertView.findViewById(R.id.icon_gender);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			holder.label = (TextView) convertView.findViewById(R.id.label);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.destination = (TextView) convertView.findViewById(R.id.destination);
			holder.chkDriverReceived = (CheckBox) convertView.findViewById(R.id.chk_driver_received);
			holder.tvDriverReceivedTitle = (TextView) convertView.findViewById(R.id.driver_received_title);
			holder.tvNewRequestNum = (TextView) convertView.findViewById(R.id.tv_new_request_num);
			holder.tvOutOfDate = (TextView) convertView.findViewById(R.id.tv_out_of_date);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Clears a recycled row's previous photo before the new photo or a placeholder is set.
		holder.image.setImageDrawable(null);

		String image_type = list.get(position).get("image_type");
		boolean isMale = MyUtil.isMale(list.get(position).get("type"));
		// A non-empty image_type means the passenger has an uploaded photo. Its URL is the photo
		// directory plus passenger_id with the type as extension, so id 42 with "jpg" gives the
		// directory plus "42.jpg". The gender picks the placeholder.
		if (image_type != null && !image_type.equals("")) {
			String url = myApp.getResources().getString(R.string.passenger_photo_dir_url) + list.get(position).get("passenger_id") + "." + image_type;
			if (isMale) {
				loadImage(holder.image, url, R.drawable.male);
			} else {
				loadImage(holder.image, url, R.drawable.female);
			}
		} else {
			// Dropping the tag stops a pending load for this view's old URL from finding the view
			// and overwriting the gender placeholder.
			holder.image.setTag(null);
			if (isMale) {
				holder.image.setImageDrawable(this.context.getResources().getDrawable(R.drawable.male));
			} else {
				holder.image.setImageDrawable(this.context.getResources().getDrawable(R.drawable.female));
			}
		}
		holder.name.setText(list.get(position).get("name"));
		if (MyUtil.isMale(list.get(position).get("type"))) {
			holder.genderImage.setImageDrawable(this.context.getResources().getDrawable(R.drawable.icon_boy));
		} else {
			holder.genderImage.setImageDrawable(this.context.getResources().getDrawable(R.drawable.icon_girl));
		}
		holder.type.setText(MyUtil.reverseTypeToTxtFromCode(list.get(position).get("type")));
		// Distance is the stored string as given, followed by the metre sign 米.
		holder.distance.setText(list.get(position).get("distance") + "米");

		holder.label.setText(list.get(position).get("label"));

		holder.time.setText(myApp.formatTime2(list.get(position).get("time")));
		// The out-of-date badge shows only when the stored time, compared as a number, is earlier
		// than the construction-time snapshot and the entry belongs to the signed-in passenger.
		// Both time and passenger_id must be numeric or parsing throws.
		if (this.currentTime > Long.parseLong(list.get(position).get("time")) && myApp.getPassengerId() == Integer.parseInt(list.get(position).get("passenger_id"))) {
			holder.tvOutOfDate.setVisibility(View.VISIBLE);
		} else {
			holder.tvOutOfDate.setVisibility(View.GONE);
		}
		holder.destination.setText(list.get(position).get("destination"));

		String driverId = list.get(position).get("driver_id");

		// A driver_id of "0", after trimming, means no driver has accepted, so the checkbox and
		// its title are hidden; any other value checks and shows them. Both branches set every
		// state because rows are recycled.
		if (driverId.trim().equals("0")) {
			holder.chkDriverReceived.setChecked(false);
			holder.chkDriverReceived.setVisibility(View.GONE);
			holder.tvDriverReceivedTitle.setVisibility(View.GONE);
		} else {
			holder.chkDriverReceived.setChecked(true);
			holder.chkDriverReceived.setVisibility(View.VISIBLE);
			holder.tvDriverReceivedTitle.setVisibility(View.VISIBLE);
		}

		// Any new_request_num other than exactly "0" shows the new-request badge.
		if (!list.get(position).get("new_request_num").equals("0")) {
			holder.tvNewRequestNum.setVisibility(View.VISIBLE);
		} else {
			holder.tvNewRequestNum.setVisibility(View.GONE);
		}

		return convertView;
	}

	// Shows the cached image or the placeholder, and swaps in the loaded image once it arrives
	private void loadImage(final ImageView iv, final String url, final int id) {
		try {
			// The tag records which URL this view is waiting for; the callback depends on it.
			iv.setTag(url);

			Drawable cacheImage = loader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {

				public void imageLoaded(Drawable imageDrawable) {
					// The view is looked up by URL rather than through iv, because by the time the
					// image arrives iv may have been recycled and re-tagged for another entry. A
					// null result means no visible row wants this URL any more.
					ImageView imageViewByTag = (ImageView) listView.findViewWithTag(url);
					if (imageViewByTag != null) {
						if (imageDrawable != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						} else {
							// A failed load falls back to the gender placeholder passed in as id.
							imageViewByTag.setImageResource(id);
						}
					}
				}
			});

			// A non-null return is shown at once; otherwise the placeholder stays until the
			// callback fires.
			if (cacheImage != null) {
				iv.setImageDrawable(cacheImage);
			} else {
				iv.setImageResource(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static class ViewHolder {
		public ImageView image, genderImage;
		public TextView name, type, distance, label, time, destination, tvDriverReceivedTitle, tvNewRequestNum, tvOutOfDate;
		public CheckBox chkDriverReceived;

	}
}
