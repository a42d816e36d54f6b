/*
 * Shows the passenger's drivers, each a map of strings, in recycled rows for ActivityMyDrivers.
 * Each row shows a photo, name, car number, successful orders and good, bad and miss counts. Its
 * delete button passes driver_id to confirmDeleteDialog. The photo URL is a driver photo directory
 * resource plus the mobile value and ".jpg". loadImage shows a cached drawable or the male
 * placeholder at once, and later updates whichever list view carries that URL as its tag.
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
import com.elnevan.android.taxi.passenger.activity.ActivityMyDrivers;
import com.elnevan.android.taxi.passenger.util.AsyncImageLoader;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.util.HashMap;
import java.util.List;

public class AdapterMyDrivers extends BaseAdapter implements Constant {
	private List<HashMap<String, String>> list;	//列表内容
	private LayoutInflater layout;	//布局文件
	private Context context;	//上下文
	private ActivityMyDrivers activty;
	private MyApp myApp;	// 全局变量
	private ListView listView;	//当前视图
	
	private AsyncImageLoader loader = AsyncImageLoader.getInstance();	

	public AdapterMyDrivers(Context context, List<HashMap<String, String>> list, ListView listView) {
		super();
		layout = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		// Construction requires an ActivityMyDrivers context; any other context fails this cast.
		this.activty = (ActivityMyDrivers) context;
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
		// driver_id is parsed as a long row id; a missing or non-numeric value throws.
		return Long.parseLong(list.get(index).get("driver_id"));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layout.inflate(R.layout.my_driver_view, null);
			holder.image = (ImageView) convertView.findViewById(R.id.photo);
			holder.name = (TextView) convertView.findViewById(R.id.driver_name);
			holder.tvCarNumber = (TextView) convertView.findViewById(R.id.car_number);	
			holder.tvSucOrderNum = (TextView) convertView.findViewById(R.id.suc_num);
			holder.tvGoodNum = (TextView) convertView.findViewById(R.id.good_num);
			holder.tvBadNum = (TextView) convertView.findViewById(R.id.bad_num);
			holder.tvMissNum = (TextView) convertView.findViewById(R.id.miss_num);
			holder.btnDel = (Button) convertView.findViewById(R.id.btn_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// For example, a mobile value of 12345 gives the directory string followed by 12345.jpg.
		String imageUrl = myApp.getResources().getString(R.string.driver_photo_dir_url) + list.get(position).get("mobile") + ".jpg";	//司机电话作为图片名
		// The placeholder is always the male drawable, whatever the driver's details.
		loadImage(holder.image, imageUrl, R.drawable.male);

		holder.name.setText(list.get(position).get("real_name"));
		holder.tvCarNumber.setText(list.get(position).get("car_number"));
		holder.tvSucOrderNum.setText(list.get(position).get("suc_order_count"));
		// Good, bad and miss counts show "0" when their key is absent, while suc_order_count is
		// shown as stored.
		holder.tvGoodNum.setText(list.get(position).get("good_count") == null ? "0" : list.get(position).get("good_count"));
		holder.tvBadNum.setText(list.get(position).get("bad_count") == null ? "0" : list.get(position).get("bad_count"));
		holder.tvMissNum.setText(list.get(position).get("miss_count") == null ? "0" : list.get(position).get("miss_count"));
		
		// Parsed at bind time and captured so the listener of each recycled row sends the driver
		// it currently shows.
		final int driverId = Integer.parseInt(list.get(position).get("driver_id"));
		holder.btnDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activty.confirmDeleteDialog(driverId);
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
			// The URL tag is what the callback uses to find the row's view again after scrolling.
			imageView.setTag(imageUrl);
			Drawable cacheImage = loader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable) {
					// Only the view found in the list by URL tag is updated; a null drawable falls
					// back to the default resource.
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
			
			// Cache hit shows immediately, otherwise the placeholder stays until the callback.
			if (cacheImage != null) 
				imageView.setImageDrawable(cacheImage);
			else 
				imageView.setImageResource(defaultResourceId);
		}catch(Exception e){
			e.printStackTrace();
		}
	}	
	
	/**
	 * One row's child views, looked up once on inflation and reused through the view tag.
	 */
	static class ViewHolder {
		public ImageView image;
		TextView name;
		public TextView tvCarNumber;	//车牌号
		public TextView tvSucOrderNum;	//成功订单数
		public TextView tvGoodNum;	//好评数
		public TextView tvBadNum;	//差评数
		public TextView tvMissNum;	//违约数
		public Button btnDel;
	}

}
