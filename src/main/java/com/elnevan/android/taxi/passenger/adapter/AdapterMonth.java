/*
 * Binds a list of MonthStatistics to rows inflated from the statistic layout, one row per entry,
 * showing the month, the distance and the money. Rows are recycled through a ListItemView holder
 * kept in the view tag, so each inflated row's child views are found only once.
 */
package com.elnevan.android.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.MonthStatistics;

import java.util.List;

public class AdapterMonth extends BaseAdapter {
	private LayoutInflater listContainer;// 视图容器
	private List<MonthStatistics> listItems;// 数据集合
	private Context context;
	
	/**
	 * Holder for one row's views; all of them are looked up on inflation, but getView writes text
	 * only to year, km and money.
	 */
	public final class ListItemView {
		public TextView year;
		public TextView km;
		public TextView money;
		public ProgressBar progressBar;
		public ImageView imageView;
		public View lInflater;	
	}
	
	public AdapterMonth(Context context,List<MonthStatistics> listmonth) {
		this.context=context;
		listContainer = LayoutInflater.from(context);
		this.listItems=listmonth;
	}



	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null and getItemId returns 0 for every position; rows are read from
		// listItems by position.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View converView, ViewGroup parent) {
		ListItemView listItemView;
		// 自定义视图
		System.out.println("测试5");
		// Only a null converView is inflated and scanned; a recycled view brings its holder back
		// through getTag.
		if (converView == null) {
			listItemView = new ListItemView();
			// 获取布局文件的视图
			converView = listContainer.inflate(R.layout.statistic, null);
			// 获取控件对象
			listItemView.year = (TextView) converView.findViewById(R.id.textView1);
			listItemView.km = (TextView) converView.findViewById(R.id.textView2);
			listItemView.money = (TextView) converView.findViewById(R.id.textView3);
			listItemView.progressBar= (ProgressBar) converView
					.findViewById(R.id.progressBar1);
			listItemView.imageView = (ImageView) converView
					.findViewById(R.id.imageView1);
			listItemView.lInflater = (View)converView.findViewById(R.id.layoutlist);
			converView.setTag(listItemView);// 设置控件集到converView
		} else {
			listItemView = (ListItemView) converView.getTag();
		}
		// 设置文字
		
		listItemView.year.setText(listItems.get(position).getMonth()+"月");
		listItemView.km.setText(listItems.get(position).getKm()+"km");
		listItemView.money.setText("￥"+listItems.get(position).getMoney()+"元");							
		return converView;
	}
	
	
}
