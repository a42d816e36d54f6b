/*
 * Binds Comment entries to view_comment rows, showing the phone, time and content, plus a
 * five-image star rating. The rating string is parsed to an integer, and for values 0 to 5 that
 * many leading images get credit_show and the rest get credit_no. Rows are recycled through a
 * ViewHolder stored in the view tag. A loadImage helper uses the shared AsyncImageLoader to show a
 * cached drawable or a fallback resource right away. When a load finishes later, it matches the
 * target view by its URL tag.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.Comment;
import com.elnevan.android.taxi.passenger.util.AsyncImageLoader;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.util.List;

/**
 * 评论列表适配器
 *
 */
public class AdapterComment extends BaseAdapter implements Constant {
	/**
	 * Shared singleton loader, so its cache is shared with other users of AsyncImageLoader.
	 */
	private AsyncImageLoader loader = AsyncImageLoader.getInstance();
	private LayoutInflater layout;
	private List<Comment> list;
	private Context context;
	private MyApp myApp;
	/**
	 * Kept so loadImage can find a row's image view by its URL tag when a load finishes.
	 */
	private ListView listView;

	public AdapterComment(Context context, List<Comment> list,ListView listView) {
		this.layout = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		this.myApp = (MyApp) context.getApplicationContext();
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no row can be recycled, so one is inflated and its widgets are
		// cached in a new holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layout.inflate(R.layout.view_comment, null);
			holder.mobileTv = (TextView) convertView.findViewById(R.id.mobileTv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
			holder.contentTv = (TextView) convertView.findViewById(R.id.contentTv);
			holder.ImageLevel1 = (ImageView) convertView.findViewById(R.id.level1);
			holder.ImageLevel2 = (ImageView) convertView.findViewById(R.id.level2);
			holder.ImageLevel3 = (ImageView) convertView.findViewById(R.id.level3);
			holder.ImageLevel4 = (ImageView) convertView.findViewById(R.id.level4);
			holder.ImageLevel5 = (ImageView) convertView.findViewById(R.id.level5);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Comment comment =  list.get(position);
		holder.mobileTv.setText(comment.getUserTel());
		holder.timeTv.setText(comment.getTime());
		// Null content is shown as an empty string.
		holder.contentTv.setText(comment.getContent()!=null?comment.getContent():"");
		String Stars =  comment.getStars();
		// Precondition: getStars must return a decimal integer string. Null or non-numeric text
		// makes parseInt throw NumberFormatException. A value outside 0 to 5 matches no branch, so
		// the star images keep whatever the recycled row or layout already had.
		int  levelInt = Integer.parseInt(Stars);
		if(levelInt == 0){
			holder.ImageLevel1.setImageResource(R.drawable.credit_no);
			holder.ImageLevel2.setImageResource(R.drawable.credit_no);
			holder.ImageLevel3.setImageResource(R.drawable.credit_no);
			holder.ImageLevel4.setImageResource(R.drawable.credit_no);
			holder.ImageLevel5.setImageResource(R.drawable.credit_no);
		} else
		if(levelInt == 1){
			holder.ImageLevel1.setImageResource(R.drawable.credit_show);
			holder.ImageLevel2.setImageResource(R.drawable.credit_no);
			holder.ImageLevel3.setImageResource(R.drawable.credit_no);
			holder.ImageLevel4.setImageResource(R.drawable.credit_no);
			holder.ImageLevel5.setImageResource(R.drawable.credit_no);
		} else
		if(levelInt == 2){
			holder.ImageLevel1.setImageResource(R.drawable.credit_show);
			holder.ImageLevel2.setImageResource(R.drawable.credit_show);
			holder.ImageLevel3.setImageResource(R.drawable.credit_no);
			holder.ImageLevel4.setImageResource(R.drawable.credit_no);
			holder.ImageLevel5.setImageResource(R.drawable.credit_no);
		} else
		if(levelInt == 3){
			holder.ImageLevel1.setImageResource(R.drawable.credit_show);
			holder.ImageLevel2.setImageResource(R.drawable.credit_show);
			holder.ImageLevel3.setImageResource(R.drawable.credit_show);
			holder.ImageLevel4.setImageResource(R.drawable.credit_no);
			holder.ImageLevel5.setImageResource(R.drawable.credit_no);
		} else
		if(levelInt == 4){
			holder.ImageLevel1.setImageResource(R.drawable.credit_show);
			holder.ImageLevel2.setImageResource(R.drawable.credit_show);
			holder.ImageLevel3.setImageResource(R.drawable.credit_show);
			holder.ImageLevel4.setImageResource(R.drawable.credit_show);
			holder.ImageLevel5.setImageResource(R.drawable.credit_no);
		} else
		if(levelInt == 5){
			holder.ImageLevel1.setImageResource(R.drawable.credit_show);
			holder.ImageLevel2.setImageResource(R.drawable.credit_show);
			holder.ImageLevel3.setImageResource(R.drawable.credit_show);
			holder.ImageLevel4.setImageResource(R.drawable.credit_show);
			holder.ImageLevel5.setImageResource(R.drawable.credit_show);
		}
		return convertView;
	}

	/**
	 * Holder stored in the row tag. getView assigns only the text views and the five level images.
	 */
	static class ViewHolder {
		public TextView mobileTv;
		public TextView timeTv;
		public TextView contentTv;
		public ImageView ImageLevel1,ImageLevel2,ImageLevel3,ImageLevel4,ImageLevel5;
		public Button cancelBtn;
		public ImageView imageView;
		public LinearLayout materialDetailLayout;
	}

	/**
	 * The view is tagged with the URL before the load starts, so the callback can tell whether the
	 * view still shows this URL. A cached drawable is shown at once; otherwise the fallback
	 * resource id is shown until the callback runs. Any exception is printed and swallowed.
	 */
	private void loadImage(final ImageView imageView,final String url,final int id) {
		try {
			imageView.setTag(url);
			Drawable cacheImage = loader.loadDrawable(url,new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable) {
					// The row may have been recycled by the time the load ends, so the view is
					// found again by its URL tag. A null result means no view in the list carries
					// that tag.
					ImageView imageViewByTag = (ImageView) listView.findViewWithTag(url);
					if (imageViewByTag != null) {
						if(imageDrawable!=null){
							imageViewByTag.setImageDrawable(imageDrawable);
						}else{
							imageViewByTag.setImageResource(id);
						}

					}
					// Checks the tag again so a late result does not overwrite a view that now
					// belongs to another URL. A null drawable falls back to the resource id.
					if (url.equals(imageView.getTag())) {
						if(imageDrawable!=null){
							imageView.setImageDrawable(imageDrawable);
						}else{
							imageView.setImageResource(id);
						}
					}
				}
			});
			if (cacheImage != null) {
				imageView.setImageDrawable(cacheImage);
			}else{
				imageView.setImageResource(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
