/*
 * Builds one history row per Order for the order-history screen, filling in driver, car, addresses
 * and times. It chooses the status text, pay button, price area and reservation action from the
 * numeric order status, the order attribute and the pay status. Clicks on the reservation area,
 * collect icon, call controls and pay button go to the hosting MyOrderHistoryListActivity. Each
 * click passes values copied from the order when the row was built. Every getView inflates a fresh
 * row, so no view state carries over between positions.
 */
package com.elnevan.android.taxi.passenger.adapter;

import android.content.Context;
import android.text.TextUtils;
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
import com.elnevan.android.taxi.passenger.activity.MyOrderHistoryListActivity;
import com.elnevan.android.taxi.passenger.entity.Order;
import com.elnevan.android.taxi.passenger.util.CommMethod;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.util.Date;
import java.util.List;

public class AdapterTaxiOrder extends BaseAdapter implements Constant {

	private LayoutInflater layout;
	private List<Order> list;

	private Context context;
	private MyOrderHistoryListActivity activty;
	private MyApp myApp;
	private ListView listView;

	public AdapterTaxiOrder(Context context, List<Order> list, ListView listView) {
		layout = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		// The context must be the MyOrderHistoryListActivity, since clicks call its methods; any
		// other context makes this cast throw.
		activty = (MyOrderHistoryListActivity) context;
		myApp = (MyApp) context.getApplicationContext();

		this.listView = listView;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view and holder are created on every call and convertView is ignored, so each row
		// starts from the layout's default visibilities.
		ViewHolder holder = new ViewHolder();

		View view = layout.inflate(R.layout.view_history_order_item, null);
		holder.driverNameTxt = (TextView) view.findViewById(R.id.driverNameTxt);
		holder.carCodeTxt = (TextView) view.findViewById(R.id.carCodeTxt);
		holder.timeTxt = (TextView) view.findViewById(R.id.timeTxt);
		holder.startTxt = (TextView) view.findViewById(R.id.startTxt);
		holder.endTxt = (TextView) view.findViewById(R.id.endTxt);
		holder.priceTv = (TextView) view.findViewById(R.id.priceTv);
		holder.distanceTv = (TextView) view.findViewById(R.id.distanceTv);
		holder.reserveTimeTxt = (TextView) view.findViewById(R.id.reserveTimeTxt);
		holder.reserveTxt = (TextView) view.findViewById(R.id.reserveTxt);
		holder.reserveActionLayout = (LinearLayout) view.findViewById(R.id.reserveActionLayout);
		holder.notReserveLayout = (LinearLayout) view.findViewById(R.id.notReserveLayout);
		holder.statusText = (TextView) view.findViewById(R.id.statusText);
		holder.linearLayoutDistanceAndPrice = (LinearLayout) view.findViewById(R.id.linearLayoutDistanceAndPrice);
		holder.collectImage = (ImageView) view.findViewById(R.id.collectImage);
		holder.collectLayout = (LinearLayout) view.findViewById(R.id.collectLayout);
		holder.callLayout = (LinearLayout) view.findViewById(R.id.callLayout);
		holder.timeLayout = (LinearLayout) view.findViewById(R.id.timeLayout);
		holder.callBtn = (Button) view.findViewById(R.id.callBtn);
		holder.payBtn = (Button) view.findViewById(R.id.payBtn);
		holder.LinearLayoutPrice = (LinearLayout) view.findViewById(R.id.LinearLayoutPrice);
		view.setTag(holder);

		Order order = list.get(position);
		holder.driverNameTxt.setText(order.getDriverName());
		holder.startTxt.setText(order.getStartAddr());
		holder.timeTxt.setText(order.getCreateDate());
		holder.endTxt.setText(order.getEndAddr());
		holder.carCodeTxt.setText(order.getCarNum());
		if (order.getBookingTime() != null) {
			holder.reserveTimeTxt.setText(order.getBookingTime());
		} else {
			holder.reserveTimeTxt.setText("");
		}

		// The status must be a numeric string or parseInt throws.
		int statusInt = Integer.parseInt(order.getStatus());
		String payStatus = order.getPayStatus();
		String OrderAttritute = order.getOrderAttritute();
		// Attribute "1" always hides the booking-time row; other attributes show it only when a
		// booking time is present.
		if (OrderAttritute.equalsIgnoreCase("1")) {
			holder.timeLayout.setVisibility(View.GONE);
		} else {
			holder.timeLayout.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(order.getBookingTime())) {
				holder.timeLayout.setVisibility(View.GONE);
			}
		}
		// Made visible first so each case decides. A status with no matching case, such as 7,
		// keeps the button visible.
		holder.payBtn.setVisibility(View.VISIBLE);
		switch (statusInt) {
		case 0:
		case 1:
		case 2:
			// 预约
			if (OrderAttritute.equals("2")) {
				// For reservations, meaning attribute "2", the action area is shown and its click
				// cancels the order.
				holder.reserveActionLayout.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(order.getBookingTime())) {
					Date bookTime = CommMethod.convertStrToDate(order.getBookingTime(), "yyyy/MM/dd HH:mm:ss");
					Date now = new Date();
					System.out.println("now=" + now);
					System.out.println("bookTime=" + bookTime);
					// A booking time that parses as yyyy/MM/dd HH:mm:ss and lies before now grays
					// the action area and labels it 已过期. An unparseable time gives null and leaves
					// the area unchanged.
					if (bookTime != null && bookTime.before(now)) {
						holder.reserveActionLayout.setBackgroundResource(R.color.gray_color);
						holder.reserveTxt.setText("已过期");
					}
				}
			}
			// Statuses 0 to 2 never show the pay button or the distance and price area.
			holder.payBtn.setVisibility(View.GONE);
			holder.linearLayoutDistanceAndPrice.setVisibility(View.GONE);
			holder.statusText.setText("未完成");
			break;
		case 3:
		case 11:
			holder.reserveActionLayout.setVisibility(View.GONE);
			// Status 11 is settled in cash, so the price area is made INVISIBLE, keeping its
			// space, and pay is hidden; status 3 depends on payStatus.
			if (statusInt == 11) {
				holder.statusText.setText("现金支付");
				holder.LinearLayoutPrice.setVisibility(View.INVISIBLE);
				holder.payBtn.setVisibility(View.GONE);
			} else {
				// An empty or "0" pay status shows 待支付 with the pay button, and "1" shows 已支付
				// without it. Any other value keeps the layout's status text and leaves the pay
				// button visible.
				if (CommMethod.isEmpty(payStatus) || payStatus.equals("0")) {
					holder.statusText.setText("待支付");
					holder.payBtn.setVisibility(View.VISIBLE);
				} else if (payStatus.equals("1")) {
					holder.statusText.setText("已支付");
					holder.payBtn.setVisibility(View.GONE);
				}
			}
			String distanceStirng = "";

			double distance = Integer.parseInt(order.getTaxiStandDistance());
			if (distance < 1000) {
				distanceStirng = String.valueOf(distance);
				distanceStirng = distanceStirng + " 米";
			} else {
				distance = distance / 1000;
				distanceStirng = String.valueOf(CommMethod.convertMoneyString(distance, "####0.0"));
				distanceStirng = distanceStirng + " 公里";
			}
			// The row shows the order's actual distance and customer pay strings as given.
			holder.distanceTv.setText(order.getActualDistance());
			holder.priceTv.setText(order.getCustomerPay());
			break;
		case 4:
		case 5:
		case 6:
			holder.reserveActionLayout.setVisibility(View.GONE);
			// Statuses 4 to 6 show as cancelled; INVISIBLE keeps the pay button's space in the
			// row.
			holder.statusText.setText("已取消");
			holder.linearLayoutDistanceAndPrice.setVisibility(View.GONE);
			holder.payBtn.setVisibility(View.INVISIBLE);
			break;
		case 10:
			// Status 10 shows as unfinished but keeps the reservation action visible, so its click
			// can still cancel the order; status 9 hides it.
			holder.reserveActionLayout.setVisibility(View.VISIBLE);
			holder.statusText.setText("未完成");
			holder.linearLayoutDistanceAndPrice.setVisibility(View.GONE);
			holder.payBtn.setVisibility(View.INVISIBLE);
			break;
		case 9:
			holder.reserveActionLayout.setVisibility(View.GONE);
			holder.statusText.setText("未完成");
			holder.linearLayoutDistanceAndPrice.setVisibility(View.GONE);
			holder.payBtn.setVisibility(View.INVISIBLE);
			break;
		}
		String reserveTxt = "";
		if (holder.reserveTxt.getText() != null) {
			reserveTxt = holder.reserveTxt.getText().toString();
		}
		// Order values used by the listeners are copied into finals here, because anonymous
		// classes capture only final locals.
		final String orderId = order.getOrderID();
		holder.reserveActionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activty.cancelOrder(orderId);
			}
		});

		// The collect icon reflects whether the order's driver is already collected.
		if (order.isStore()) {
			holder.collectImage.setImageResource(R.drawable.collect_record);
		} else {
			holder.collectImage.setImageResource(R.drawable.no_collect_record);
		}

		final String driverId = order.getDriversID();
		final boolean isStore = order.isStore();
		// 点击收藏图标
		holder.collectLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("收藏 司机 driverId:" + driverId);
				if (!CommMethod.isEmpty(driverId)) {
					// isStore is the state at bind time: a click removes the driver from the
					// collection if collected and adds it otherwise. The icon changes only when
					// the row is rebuilt.
					if (isStore) {
						activty.abolirDriverStore(driverId);
					} else {
						activty.storeDrivers(driverId);
					}
				} else {
					// An empty driver id means no driver took the order, so a toast is shown
					// instead.
					myApp.displayToast("没有司机接单。");
				}
			}
		});

		final String contactMobile = order.getContactMobile();
		final String orderID = order.getOrderID();
		final String priceStr = order.getCustomerPay();
		holder.callLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both the call area and the call button dial the contact number, and do nothing
				// when it is empty.
				if (!CommMethod.isEmpty(contactMobile))
					activty.callDriver(contactMobile);
			}
		});
		holder.callBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!CommMethod.isEmpty(contactMobile))
					activty.callDriver(contactMobile);
			}
		});
		holder.payBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pay passes the customer-pay string and the order id; an empty price makes the
				// click do nothing.
				if (!CommMethod.isEmpty(priceStr))
					activty.pay(priceStr, orderID);
			}
		});
		return view;
	}

	static class ViewHolder {
		TextView driverNameTxt;
		TextView carCodeTxt;
		TextView timeTxt;
		TextView startTxt;
		TextView endTxt;
		TextView priceTv;
		TextView distanceTv;
		TextView reserveTimeTxt;
		TextView statusText;
		TextView reserveTxt;
		LinearLayout reserveActionLayout;
		LinearLayout notReserveLayout;
		LinearLayout linearLayoutDistanceAndPrice;
		LinearLayout collectLayout;
		LinearLayout callLayout;
		LinearLayout timeLayout;
		Button callBtn;
		Button payBtn;
		LinearLayout layouttime;
		LinearLayout layoutkm;
		ImageView collectImage;
		LinearLayout LinearLayoutPrice;
	}
}
