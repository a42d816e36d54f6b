/*
 * Feeds a ListView with one row per Statistics entry, showing its period, distance in km, amount
 * in yuan and a progress bar scaled from the amount. getView inflates the statistic layout only
 * when no recycled row is supplied, caches that row's widgets in a ListItemView stored as its tag,
 * and then fills them from the entry at that position. getCount reads the list reference given to
 * the constructor, so the adapter sees later changes to that list.
 */
package com.elnevan.android.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.Statistics;
import com.elnevan.android.taxi.passenger.util.CommMethod;

import java.util.List;

public class Adaptestatisticslist extends BaseAdapter {

	private Context context; // 运行上下文
	private List<Statistics> listItems;
	private LayoutInflater listContainer; // 视图容器
	private ListView listView;

	/**
	 * Holds one row's looked-up widgets so a recycled row skips findViewById; imageView and
	 * lInflater are looked up but not written to here.
	 */
	public final class ListItemView { // 自定义控件集合
		public TextView year;
		public TextView km;
		public TextView money;
		public ProgressBar progressBar;
		public ImageView imageView;
		public View lInflater;
	}

	public Adaptestatisticslist(Context context,
			List<Statistics> listdiscounts, ListView listView) {
		this.context = context;
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文

		this.listItems = listdiscounts;
		this.listView = listView;
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(final int position, View converView, ViewGroup parent) {
		// 自定义视图
		ListItemView listItemView = null;
		// A null convertView means there is no row to reuse, so the layout is inflated and its
		// widgets cached in the tag; otherwise the holder is read back from the tag set here.
		if (converView == null) {
			listItemView = new ListItemView();
			// 获取list_item布局文件的视图
			converView = listContainer.inflate(R.layout.statistic, null);

			listItemView.year = (TextView) converView
					.findViewById(R.id.textView1);
			listItemView.km = (TextView) converView
					.findViewById(R.id.textView2);
			listItemView.money = (TextView) converView
					.findViewById(R.id.textView3);
			listItemView.progressBar=(ProgressBar) converView
					.findViewById(R.id.progressBar1);
			listItemView.imageView=(ImageView) converView
					.findViewById(R.id.imageView1);

			listItemView.lInflater = (View) converView.findViewById(R.id.layoutlist);

			// 设置控件集到converView
			converView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) converView.getTag();
		}

		Statistics json = listItems.get(position);
		// The year field must be an integer string or parseInt throws NumberFormatException;
		// values above 12 are treated as a year and get 年, values of 12 or less as a month and get
		// 月.
		int tempInt=Integer.parseInt(json.getYear());
		listItemView.year.setText(json.getYear()+(tempInt>12 ? "年" : "月"));
		listItemView.km.setText(json.getKm()+"km");
		
		double moneyDouble=Double.parseDouble(json.getMoney());
		
		// Amounts of zero or below print as 0; a non-numeric money string makes parseDouble throw
		// before this line.
		listItemView.money.setText("￥"+(moneyDouble>0 ? CommMethod.convertMoney1StringCN(moneyDouble) : "0")+"元");
		// The amount is truncated to whole yuan before integer division, so a year bar reaches 100
		// at 1000 and a month bar at 250: month amount 125.7 gives 125*100/250 = 50, and year
		// amount 500 gives 50000/1000 = 50.
		int result=((int)moneyDouble)*100/(tempInt>12 ? 1000 : 250);
		listItemView.progressBar.setProgress(result); 
		return converView;
	}

}
