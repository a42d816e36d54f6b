package com.elnevan.android.taxi.passenger.im;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.AsyncImageLoader;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter for the conversation list. Each item is a map of string fields; user_type, phone_num,
 * msg_type and new_msg_num must always be present, and gender must be present for non-driver rows,
 * or binding throws NullPointerException.
 */
public class AdapterChatList extends BaseAdapter implements Constant{

	private LayoutInflater layout;
	private Context context;
	private List<HashMap<String, String>> list;
	private AsyncImageLoader loader = AsyncImageLoader.getInstance();
	private ListView listView;
	private MyApp myApp;

	public AdapterChatList(Context context, List<HashMap<String, String>> list, ListView listView) {
		this.layout = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		this.listView = listView;
		this.myApp = (MyApp)context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();							
			convertView = layout.inflate(R.layout.chat_list_item, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.tvNickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvMsg = (TextView) convertView.findViewById(R.id.tv_chat_context);
			holder.tvNewMsgNum = (TextView)convertView.findViewById(R.id.tv_new_msg_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Clear the recycled row's photo first so it does not show the previous contact's image
		// while the new one is chosen.
		holder.imageView.setImageDrawable(null);

		String userType = list.get(position).get("user_type");
		String imageType = list.get(position).get("image_type");
		String imageUrl = myApp.getResources().getString(R.string.passenger_photo_dir_url) 
				   + list.get(position).get("user_id") + "." + imageType;
		// The system chat contact (its phone number with user type "1") always shows the launcher
		// icon and never downloads a photo.
		if(list.get(position).get("phone_num").equals(myApp.getSystemChatInfoPhone()) && userType.equals("1"))	
			holder.imageView.setImageResource(R.drawable.ic_launcher);
		else {
			// User type "2" is a driver. Driver photos are keyed by phone number and are always
			// .jpg, while passenger photos use user_id plus the stored image type.
			if(userType.equals("2")) {
				imageUrl = myApp.getResources().getString(R.string.driver_photo_dir_url) 
						    + list.get(position).get("phone_num") + ".jpg";
				loadImage(holder.imageView, imageUrl, R.drawable.male);
			}
			else {
				boolean isMale = list.get(position).get("gender").equals("1");
				if(isMale) loadImage(holder.imageView, imageUrl, R.drawable.male);
				else loadImage(holder.imageView, imageUrl, R.drawable.female);
			}
		}

		holder.tvNickname.setText(list.get(position).get("nickname"));
		
		holder.tvTime.setText(TimeRender.formatDate(list.get(position).get("time")));
		
		if(list.get(position).get("msg_type").equals("1"))
			holder.tvMsg.setText(list.get(position).get("msg_content"));
		else
			holder.tvMsg.setText("[语音]");
		
		String strNewMsgNum = list.get(position).get("new_msg_num");
		holder.tvNewMsgNum.setText(strNewMsgNum);
		// The badge is hidden only when the count is exactly "0"; any other text, including an
		// empty string, shows it.
		if(!strNewMsgNum.equals("0"))
			holder.tvNewMsgNum.setVisibility(View.VISIBLE);
		else
			holder.tvNewMsgNum.setVisibility(View.GONE);

		return convertView;
	}

	static class ViewHolder {
		public ImageView imageView;
		public TextView tvNickname;
		public TextView tvTime;
		public TextView tvMsg;
		public TextView tvNewMsgNum;
	}

	private void loadImage(final ImageView imageView, final String url, final int id) {
		try {
			// The view is tagged with its URL so the callback can find it through the list by that
			// tag. If the row has since been recycled for another URL it is not found, and the
			// late image is dropped instead of landing on the wrong contact.
			imageView.setTag(url);
			Drawable cacheImage = loader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable) {
					ImageView imageViewByTag = (ImageView) listView.findViewWithTag(url);
					if (imageViewByTag != null) {
						if (imageDrawable != null)
							imageViewByTag.setImageDrawable(imageDrawable);
						else
							imageViewByTag.setImageResource(id);
					}
				}
			});
			// A cached drawable is shown at once. Otherwise the placeholder stays until the
			// callback supplies the image or, on a null result, the same placeholder again.
			if (cacheImage != null)
				imageView.setImageDrawable(cacheImage);
			else
				imageView.setImageResource(id);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
