/*
 * Supplies the rows of a ListView of Material entries. Each row shows a name, a credit amount and
 * a photo, and tapping its detail area calls lookDetail on the hosting MaterialListActivity.
 * getView reuses recycled row views through a ViewHolder kept in the view tag, then passes the
 * photo URL to loadImage. loadImage tags the ImageView with the URL and shows a cached drawable or
 * a placeholder at once. When the asynchronous load finishes, the result is applied only to views
 * still tagged with that URL, so a recycled row does not show another item's picture.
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
import com.elnevan.android.taxi.passenger.activity.MaterialListActivity;
import com.elnevan.android.taxi.passenger.entity.Material;
import com.elnevan.android.taxi.passenger.util.AsyncImageLoader;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.util.List;

public class AdapterMaterial extends BaseAdapter implements Constant {
	private List<Material> list;
	private LayoutInflater layout;
	private Context context;
	private MaterialListActivity activity;
	private MyApp myApp;	// 全局变量
	private ListView listView;
	
	/**
	 * One loader, obtained from AsyncImageLoader.getInstance, serves every row's photo request
	 * from this adapter.
	 */
	private AsyncImageLoader loader = AsyncImageLoader.getInstance();

	public AdapterMaterial(Context context, List<Material> list, ListView listView) {
		super();
		layout = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		// The context is cast to MaterialListActivity, so this adapter must be built with that
		// activity as its context or the constructor throws ClassCastException.
		this.activity = (MaterialListActivity) context;
		this.myApp = (MyApp) context.getApplicationContext();
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int index) {
		// getItem returns null and getItemId returns 0 for every index; getView reads row data
		// straight from list by position instead.
		return null;
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means a new row is inflated and its child views are looked up once
		// into a ViewHolder; a recycled view hands back that holder from its tag and skips
		// findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layout.inflate(R.layout.view_material, null);
			holder.materialName = (TextView) convertView.findViewById(R.id.materialNameTxt);
			holder.creditTxt = (TextView) convertView.findViewById(R.id.creditTxt);
			holder.materialDetailLayout = (LinearLayout) convertView.findViewById(R.id.materialDetailLayout);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Material material = list.get(position);
		holder.materialName.setText(material.getMaterialName());
		holder.creditTxt.setText(material.getKingtouAmount());
		
		String imageUrl = material.getMaterialPhoto();
		loadImage(holder.imageView, imageUrl, R.drawable.btn_orange_2_disabled);
		
		// The listener is replaced on every bind; otherwise a recycled row would keep opening the
		// Material it showed before.
		holder.materialDetailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.lookDetail(material);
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
			// The URL is tagged before the load starts, so the callback can tell whether this view
			// still belongs to this URL; binding the view to another row overwrites the tag.
			imageView.setTag(imageUrl);
			Drawable cacheImage = loader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable) {
					// findViewWithTag finds whichever view in the list now carries this URL, if
					// any; a null drawable from the loader falls back to the default resource.
					ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
					if (imageViewByTag != null) {
						if(imageDrawable != null){
							imageViewByTag.setImageDrawable(imageDrawable);
						}else{
							imageViewByTag.setImageResource(defaultResourceId);
						}
					}
					// The captured view is also checked directly, by reference or equals, so it is
					// updated whenever its tag still matches, even if the list search found
					// nothing.
					Object currentTag = imageView.getTag();
					if (currentTag == imageUrl || (currentTag != null && currentTag.equals(imageUrl))) {
						if(imageDrawable != null){
							imageView.setImageDrawable(imageDrawable);
						}else{
							imageView.setImageResource(defaultResourceId);
						}
					}
				}
			});
			
			// A non-null return is a drawable the loader can give at once; otherwise the
			// placeholder stays until the callback replaces it.
			if (cacheImage != null) 
				imageView.setImageDrawable(cacheImage);
			else 
				imageView.setImageResource(defaultResourceId);
		}catch(Exception e){
			// Any exception while tagging or loading is only printed, and the view keeps whatever
			// image it already had.
			e.printStackTrace();
		}
	}	
	
	/**
	 * Holds the child views of one inflated row so they are looked up once per inflation.
	 */
	static class ViewHolder {
		public TextView materialName;	
		public TextView creditTxt;
		public LinearLayout materialDetailLayout;
		public ImageView imageView;
		public Button cancelBtn;
	}

}
