/*
 * Binds a list of Carrecord entries to ListView rows built from the ownerinformation layout, and
 * reuses recycled rows through a ListItemView holder kept in each row's tag. getView copies the
 * record's text fields into the row. It then uses the order text to choose the cancel layout's
 * background and whether the two kilometre labels show. When a row is first inflated, the layout's
 * original background is saved as a ConstantState in the layout's tag, so a recycled row that was
 * recoloured can get that background back. The image and the order text each get a click handler
 * that shows a toast.
 */
package com.elnevan.android.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.graphics.drawable.Drawable;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.Carrecord;

import java.util.List;

	public class AdapterCarrecord  extends BaseAdapter {
	private ListView listView;								//列表视图
	/**
	 * Held by reference, not copied: getCount and getView read the caller's list directly, so
	 * position must be below its current size.
	 */
	private List<Carrecord> listItems;						//视图列表布局
	private LayoutInflater listContainer;					//自定义视图容
		private Context context;

	/**
	 * Caches the row's widgets so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	public final class ListItemView {						//自定义控件集合
		public TextView name;
		public TextView platenumber;
		public TextView date1;
		public TextView address;


		public TextView endpoint;
		public TextView date2;
		public TextView order;
        public TextView kilometre1;             //里程：
        public TextView kilometre2;           //公里：
		public ImageView imageView2;
		/**
		 * canceLayout's own tag holds the ConstantState of its original background, or null if the
		 * layout had none.
		 */
		public LinearLayout canceLayout,layoutown;
	}

	/**
	 * 订单信息列表
	 * @param context
	 * @param data
	 *
	 * @param listView
	 */
    public AdapterCarrecord(Context context, List<Carrecord> data, ListView listView) {
		this.context=context;
		listContainer=LayoutInflater.from(context);			//创建视图容器并设置上下
		this.listItems = data;
		this.listView=listView;
	}
	@Override
	public int getCount() {
		return listItems.size();
	}
	@Override
	public Object getItem(int arg0) {
		// getItem and getItemId return fixed placeholder values, so rows are never looked up
		// through them; getView reads listItems by position instead.
		return null;
	}
	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	@Override
	public View getView(int position, View converView, ViewGroup parent)
	{
		final ListItemView  listItemView;
			//自定义视图
		if (converView == null) {
			listItemView = new ListItemView();												//获取list_item布局文件的视图
			// Inflated with a null parent, so layout params from the XML root are not applied
			// against the ListView.
			converView = listContainer.inflate(R.layout.ownerinformation,null);
			listItemView.name=(TextView)converView.findViewById(R.id.textView1);
			listItemView.platenumber=(TextView)converView.findViewById(R.id.textView2);
			listItemView.date1=(TextView)converView.findViewById(R.id.textView3);
			listItemView.address=(TextView)converView.findViewById(R.id.textView4);
			listItemView.endpoint=(TextView)converView.findViewById(R.id.textView5);
			listItemView.date2=(TextView)converView.findViewById(R.id.textView6);
			listItemView.order=(TextView)converView.findViewById(R.id.textView7);
			listItemView.imageView2=(ImageView)converView.findViewById(R.id.imageView5);
			listItemView.canceLayout = (LinearLayout)converView.findViewById(R.id.cancelLayout);
			// The background is saved as a ConstantState because the cancelled and expired
			// branches replace it with a flat colour; newDrawable later builds a fresh copy to
			// restore it.
			Drawable cancelBackground = listItemView.canceLayout.getBackground();
			listItemView.canceLayout.setTag(cancelBackground == null ? null : cancelBackground.getConstantState());

            listItemView.kilometre1 = (TextView) converView.findViewById(R.id.kilometre1);
            listItemView.kilometre2 = (TextView) converView.findViewById(R.id.kilometre2);

           	listItemView.layoutown = (LinearLayout)converView.findViewById(R.id.layoutown);
			//设置控件集到ListItemView中
			converView.setTag(listItemView);
		}else {
			// Recycled row: its holder, including the saved background state, comes back from the
			// tag.
			listItemView = (ListItemView)converView.getTag();
		}

		//设置文字和图片
		listItemView.name.setText(listItems.get(position).getName() +"师傅");
		listItemView.platenumber.setText(listItems.get(position).getPlatenumber());
		listItemView.date1.setText(listItems.get(position).getDate1());
		listItemView.address.setText(listItems.get(position).getAddress());
		listItemView.endpoint.setText(listItems.get(position).getEndpoint());
		listItemView.date2.setText(listItems.get(position).getDate2());
		listItemView.order.setText(listItems.get(position).getOrder());


		// Precondition: getOrder must not return null, since equals is called on it. Each branch
		// sets the background and both kilometre visibilities because rows are recycled. A row
		// last used for a "取消预约" order would otherwise keep its green background and hidden
		// labels.
		if (listItems.get(position).getOrder().equals("取消预约")){
            listItemView.kilometre1.setVisibility(View.GONE);
            listItemView.kilometre2.setVisibility(View.GONE);
            System.out.println("---------------------ssss-----------");
            listItemView.canceLayout.setBackgroundColor(context.getResources().getColor(R.color.green_font_color));
        }else if (listItems.get(position).getOrder().equals("已过期")){
            listItemView.canceLayout.setBackgroundColor(context.getResources().getColor(R.color.gray));
            listItemView.kilometre1.setVisibility(View.GONE);
            listItemView.kilometre2.setVisibility(View.GONE);
        }else {
            // Any other order text restores the saved original background and shows both kilometre
            // labels again.
            Drawable.ConstantState cancelState = (Drawable.ConstantState) listItemView.canceLayout.getTag();
            listItemView.canceLayout.setBackgroundDrawable(cancelState == null ? null : cancelState.newDrawable());
            listItemView.kilometre1.setVisibility(View.VISIBLE);
            listItemView.kilometre2.setVisibility(View.VISIBLE);
        }
		// A new listener is attached on every bind and replaces the one from the row's previous
		// use.
		listItemView.imageView2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Toast.makeText(context, "测试点击按钮 ", 2000).show();
			}
		});
		listItemView.order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Toast.makeText(context, "预约测试", 2000).show();
			}
		});

		return converView;

	}

}
