/*
 * Shows one ride order's live state on a map and in four status panels (driver coming, running,
 * finished, closed), of which one is visible at a time. init passes the order serial number from
 * the intent to an OrderStatusEngine and asks it for order details. The engine's results and the
 * order events pushed to this screen both arrive as handler messages in handMsg, which picks a
 * panel through the show* methods. Each show* method calls clearOrderStatus first, which hides
 * every panel and stops the driver and cost polling loops, and then shows its own panel,
 * restarting a loop where needed. Three self-rescheduling five-second handler loops fetch the
 * driver position, fetch the running cost and redraw the map. Buttons open call, complaint,
 * rating, cancel and payment screens, whose results return in onActivityResult.
 */
package com.elnevan.android.taxi.passenger.ui.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.elnevan.android.taxi.passenger.BaseApplication;
import com.elnevan.android.taxi.passenger.Constants;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.engine.EngineUtils;
import com.elnevan.android.taxi.passenger.engine.OrderStatusEngine;
import com.elnevan.android.taxi.passenger.engine.control.cmd.ControlCmd;
import com.elnevan.android.taxi.passenger.entity.PayInfo;
import com.elnevan.android.taxi.passenger.entity.api.CurrentOrderCost;
import com.elnevan.android.taxi.passenger.entity.api.DriverToCustomer;
import com.elnevan.android.taxi.passenger.entity.api.OrderReceiveDetails;
import com.elnevan.android.taxi.passenger.entity.protocl.CommonResponse;
import com.elnevan.android.taxi.passenger.entity.protocl.OrderAmountResponse;
import com.elnevan.android.taxi.passenger.entity.protocl.OrderDriverCancleResponse;
import com.elnevan.android.taxi.passenger.entity.protocl.OrderDriverIncomeResponse;
import com.elnevan.android.taxi.passenger.entity.protocl.OrderPassgerIncarResponse;
import com.elnevan.android.taxi.passenger.ui.base.BaseActivity;
import com.elnevan.android.taxi.passenger.ui.view.InitView;
import com.elnevan.android.taxi.passenger.ui.weidget.CustomFiveStars;
import com.elnevan.android.taxi.passenger.utils.ActivityIntentUtils;
import com.elnevan.android.taxi.passenger.utils.AppConfig;
import com.elnevan.android.taxi.passenger.utils.BdMapMarkerManger;
import com.elnevan.android.taxi.passenger.utils.EngineAdapter;
import com.elnevan.android.taxi.passenger.utils.ModuleUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivarex.utils.data.StringUtils;
import com.mivarex.utils.debug.LogUtil;
import com.mivarex.utils.widget.Image.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance handles clicks for every button wired in setListeners, and it also overrides
 * handMsg to act on the handler messages it posts and receives.
 */
public class OrderStatusActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra key for the order serial number. init copies it into engine.currentOrderSerNo,
	 * and pushed order events are compared against that value.
	 */
	public static final String EXTRA_ORDERSERNO = "orderserno";
	private static final int TIME_REFRESH_DRIVERPOS = 5000; // 五秒刷新一次
	private static final int TIME_REFRESH_LOC = 5000; // 五秒刷新一次
	private static final int TIME_REFRESH_COST = 5000; // 五秒刷新一次
	/**
	 * Handler codes for the three polling loops. They share handMsg's switch with the result and
	 * event codes (200, 202, 204, 600 to 607), so they must stay distinct from those.
	 */
	private static final int WHAT_REFRESH_DRIVER = 700;
	private static final int WHAT_REFRESH_COST = 701;
	private static final int WHAT_REFRESH_LOC = 501;
	/**
	 * Request codes for startActivityForResult, read back in onActivityResult. They are not
	 * handler codes, so the 200 here does not interact with case 200 in handMsg.
	 */
	private static final int CODE_PAY = 200;

	private static final int CODE_PJ = 201;
	private static final int CODE_CANCLEORDER = 202;

	private BaiduMap bdMap; // 百度地图控制器
	private MapView bdMapView; // 百度地图

	private OrderStatusEngine engine;

	private TextView tv_title; // 标题栏
	private LinearLayout ll_driverinfo; // 司机信息
	private TextView tv_showGetData; // 获取司机信息提示
	private CircleImageView driverIcon; // 司机图像
	private TextView driver_name; // 司机名字
	private CustomFiveStars driver_level; // 服务等级
	private TextView carcode; // 车牌
	private TextView acceptNo; // 接单号
	private Button bt_calldriver; // 呼叫司机
	private Button bt_calldriver2; // 接驾中呼叫司机
	private Button bt_callkf; // 呼叫客服
	private Button bt_tousu; // 投诉
	private LinearLayout ll_details; // 订单详情
	private LinearLayout ll_details_bookcon; // 预约时间容器
	private TextView tv_details_start; // 起点
	private TextView tv_details_end; // 终点
	private TextView tv_details_book; // 预约时间
	private TextView tv_details_bz; // 收费标准

	private LinearLayout ll_drivercoming; // 接驾中
	private TextView tv_driver_desc; // 接驾距离等描述
	private Button bt_cancleorder; // 接驾中取消订单
	private LinearLayout ll_running; // 行驶中
	private TextView tv_incartime; // 上车时间
	private LinearLayout ll_ssjf; // 实时计费容器
	private TextView tv_dis; // 距离
	private TextView tv_discost; // 距离费用
	private TextView tv_time; // 时间
	private TextView tv_timecost; // 时间费用
	private TextView tv_costzs; // 总费用整数部分
	private TextView tv_costxs; // 总费用小数部分

	private LinearLayout ll_finished; // 订单完成
	private TextView tv_disdesc; // 里程及用时描述
	private TextView tv_costdesc; // 费用描述
	private Button bt_pj; // 评价
	private Button bt_pay; // 支付
	private LinearLayout ll_pj; // 评价内容容器
	private TextView tv_pjnr; // 评价内容
	private CustomFiveStars levelpj; // 满意度
	private TextView tv_pjleveldesc; // 满意度描述

	private LinearLayout ll_closed; // 订单关闭
	private TextView tv_reasonc; // 关闭原因

	/**
	 * Marker bitmaps are created with the activity and recycled in onDestroy.
	 */
	private BitmapDescriptor startMarkerDes = BitmapDescriptorFactory.fromResource(R.mipmap.icon_tag_start);
	private BitmapDescriptor endMarkerDes = BitmapDescriptorFactory.fromResource(R.mipmap.icon_tag_end);
	private BitmapDescriptor locMarkerDes = BitmapDescriptorFactory.fromResource(R.mipmap.def_postion_orange);
	private BitmapDescriptor driverMarkerDes = BitmapDescriptorFactory.fromResource(R.mipmap.icon_taxi_marker);

	/**
	 * startOption and endOption are built in setCommonTitleView only when start coordinates are
	 * present, so they stay null until order details arrive.
	 */
	private OverlayOptions startOption;
	private OverlayOptions endOption;
	private OverlayOptions locOption;
	private OverlayOptions driverOption;
	/**
	 * Case 202 sets this to the driver marker and showRunning sets it to endOption. The finished
	 * and closed views set it back to null, and while it is null the redraw loop draws nothing.
	 */
	private OverlayOptions currentOption; // 当前需要显示在地图上的车辆

	private BdMapMarkerManger markerManger;
	/**
	 * Reused buffer for showMarkerSpan. It is cleared on each call, so the marker manager receives
	 * only the latest set of options.
	 */
	private List<OverlayOptions> optionsList = new ArrayList<OverlayOptions>();

	/**
	 * Releases the marker bitmaps and removes any pending map redraw, so no delayed redraw reaches
	 * a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		startMarkerDes.recycle();
		endMarkerDes.recycle();
		locMarkerDes.recycle();
		driverMarkerDes.recycle();

		handler.removeMessages(WHAT_REFRESH_LOC);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Removing before sending leaves at most one pending WHAT_REFRESH_LOC, so repeated resumes
		// do not stack several redraw loops.
		handler.removeMessages(WHAT_REFRESH_LOC);
		handler.sendEmptyMessage(WHAT_REFRESH_LOC);
	}

	@Override
	public int getLayoutId() {
		return R.layout.aty_order_stauts;
	}

	@Override
	public void init() {
		// Views are bound before the handler and engine are set up, because engine results land in
		// handMsg and write to these fields.
		initViews();
		registerControlCenterBrocastReceiver(); //注册广播接收者
		initHandler();
		engine = new OrderStatusEngine();
		registerEngineCallback(engine);
		// The serial number must be set before getOrderDetails. The details are then handled under
		// message 200.
		engine.currentOrderSerNo = getIntent().getStringExtra(EXTRA_ORDERSERNO);
		engine.getOrderDetails();
		// Centres the map on the last remembered location at the maximum zoom until showMarkerSpan
		// reframes it on the order's start and end.
		refreshBdMap(AppConfig.getLastRemLocation(OrderStatusActivity.this), bdMap.getMaxZoomLevel());
	}

	/********************
	 * 订单状态显示区 start
	 ******************/

	private void showDriverComing() { // 司机接驾

		clearOrderStatus();
		ll_drivercoming.setVisibility(View.VISIBLE);
		tv_title.setText(R.string.jiejiazhong);
		// Starts the driver-position loop. clearOrderStatus has just removed any pending one, so
		// only one loop runs.
		handler.sendEmptyMessage(WHAT_REFRESH_DRIVER);

	}

	private void showRunning() { // 订单行驶中
		clearOrderStatus();
		ll_running.setVisibility(View.VISIBLE);
		tv_title.setText(R.string.xingshizhong);

		// ---------------计费区---------------
		if (Integer.parseInt(engine.receiveOrderDetails.getOrderType()) == Constants.CARTYPE_SPECAR) {
			// The real-time cost panel and its polling loop are used only for special-car orders.
			ll_ssjf.setVisibility(View.VISIBLE);
			handler.sendEmptyMessage(WHAT_REFRESH_COST);

			// Shows the cached cost info at once, so the panel is not blank until the first poll
			// answers. refreshRunning ignores null entries and entries for another order.
			refreshRunning(BaseApplication.getInstance().currentRunningInfo);

		} else {
			ll_ssjf.setVisibility(View.GONE);
		}

		// From here the redraw loop draws the destination marker next to the user's location
		// instead of the driver.
		currentOption = endOption;
	}

	@Override
	protected void handMsg(Message msg) {
		super.handMsg(msg);
		switch (msg.what) {
		case 600: // 订单已取消
			CommonResponse commonResponse = (CommonResponse) msg.obj;
			// The closed view is shown only when the serial number matches and the response
			// carries the command id compared here. A passenger cancellation gets no complaint
			// button.
			if (engine.currentOrderSerNo.equals(commonResponse.getOrderSerialID())
					&& "8F09".equals(commonResponse.getCmdId())) {
				showOrderClosed(getString(R.string.chengkequxiao), false);
			}

			break;
		case 604: // 司机取消
			OrderDriverCancleResponse driverCancleResponse = (OrderDriverCancleResponse) msg.obj;
			if (engine.currentOrderSerNo.equals(driverCancleResponse.getOrderSerialNo())) {
				// A driver cancellation passes true, so the closed view offers a complaint button.
				showOrderClosed(getString(R.string.sijiquxiao), true);
			}
			break;
		case 607: // 司机接驾
			OrderDriverIncomeResponse orderDriverIncomeResponse = (OrderDriverIncomeResponse) msg.obj;
			if (engine.currentOrderSerNo.equals(orderDriverIncomeResponse.getOrderSerialNo())) {
				showDriverComing();
			}
			break;
		case 606: // 乘客上车
			OrderPassgerIncarResponse passgerIncarResponse = (OrderPassgerIncarResponse) msg.obj;
			if (engine.currentOrderSerNo.equals(passgerIncarResponse.getOrderSerialNo())) {
				showRunning();
			}
			break;
		case 602: // 订单金额
			OrderAmountResponse amountResponse = (OrderAmountResponse) msg.obj;
			if (engine.currentOrderSerNo.equals(amountResponse.getOrderSerialNo())) {
				// The amount shown is tip plus pay amount, with each one counted as 0 when empty.
				// For example, tip "5" and pay "30.5" store amount "35.5" and tipsTotal "5.0".
				String tipsTotal = amountResponse.getTipAmount();
				String total = amountResponse.getPayAmount();
				double price = 0;
				if (!StringUtils.isEmpty(tipsTotal)) {
					price += Double.parseDouble(tipsTotal);
				}
				if (!StringUtils.isEmpty(total)) {
					price += Double.parseDouble(total);
				}
				engine.receiveOrderDetails.setTipsTotal((StringUtils.isEmpty(tipsTotal) ? 0.0 : Double.parseDouble(tipsTotal)) + "");
				engine.receiveOrderDetails.setAmount(price + "");
				// Use time and total distance are parsed without an empty check, so they must be
				// numeric. Parsing them appends ".0" to whole numbers, so "12" is stored as
				// "12.0".
				engine.receiveOrderDetails.setUsedTime(Double.parseDouble(amountResponse.getUseTime()) + "");
				engine.receiveOrderDetails.setTaxiStandDistance(Double.parseDouble(amountResponse.getTotalDistance())
						+ "");
				// Evaluation status is reset to "0" so the finished view offers the rating button.
				// Pay status 2 is stored as "1", which hides the pay button, and any other value
				// becomes "0", which shows it.
				engine.receiveOrderDetails.setEvaluationstatus("0");
				engine.receiveOrderDetails.setPayStatus(amountResponse.getPayStatus() == 2 ? "1" : "0");
				// The prepay number is kept for the PayInfo built when the pay button is tapped.
				engine.receiveOrderDetails.setCustomerPayId(amountResponse.getPrePayNo());
				showOrderFinishView();
			}

			break;
		case 200: // 订单详情已获取
			handReceiveOrderDetails(engine.receiveOrderDetails);
			break;

		case 204: // 实时费用
			// Only the first entry of the cost list is used. An empty list leaves the running
			// panel unchanged.
			if (engine.currentOrderCost.getDataList().size() >= 1) {
				CurrentOrderCost.DataListEntity entity = engine.currentOrderCost.getDataList().get(0);
				refreshRunning(entity);

			}

			break;
		case 202: // 司机到乘客的距离

			// Only the first result is used. When coordinates are missing, the previous driver
			// marker and description stay in place. Otherwise the new marker appears on the next
			// map redraw.
			DriverToCustomer.ResultEntity resultEntity = engine.driverToCustomerDesc.getResult().get(0);
			if (!StringUtils.isEmpty(resultEntity.getLat()) && !StringUtils.isEmpty(resultEntity.getLog())) {
				LatLng driverLL = new LatLng(Double.parseDouble(resultEntity.getLat()), Double.parseDouble(resultEntity.getLog()));
				currentOption = new MarkerOptions().position(driverLL).icon(driverMarkerDes);
				tv_driver_desc.setText(resultEntity.getTimelongs());
			}

			break;
		case WHAT_REFRESH_DRIVER:
			// 更新司机定位
			if (BaseApplication.getInstance().currentLocation != null) {
				// The position sent is the passenger's current location. The result is handled in
				// case 202.
				LatLng latLng = new LatLng(BaseApplication.getInstance().currentLocation.getLatitude(), BaseApplication.getInstance().currentLocation
						.getLongitude());
				engine.getDriverToCustomer(latLng);
			}
			// The loop reschedules itself whether or not a location was available, and
			// remove-then-send keeps one pending message. clearOrderStatus ends it.
			handler.removeMessages(WHAT_REFRESH_DRIVER);
			handler.sendEmptyMessageDelayed(WHAT_REFRESH_DRIVER, TIME_REFRESH_DRIVERPOS);
			break;

		case WHAT_REFRESH_COST:
			// Polls the current order's cost. The result is handled in case 204.
			engine.getOrderCost(engine.currentOrderSerNo);
			handler.removeMessages(WHAT_REFRESH_COST);
			handler.sendEmptyMessageDelayed(WHAT_REFRESH_COST, TIME_REFRESH_COST);
			break;
		case WHAT_REFRESH_LOC:
			// Rescheduling happens before drawing, so the loop continues even when there is
			// nothing to draw this cycle.
			handler.removeMessages(WHAT_REFRESH_LOC);
			handler.sendEmptyMessageDelayed(WHAT_REFRESH_LOC, TIME_REFRESH_LOC);
			BDLocation currentLocation = BaseApplication.getInstance().currentLocation;

			// 刷新地图
			if (currentOption != null && currentLocation != null) {
				LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
				OverlayOptions loc = new MarkerOptions().position(latLng).icon(locMarkerDes);
				// clear removes every overlay, including start and end markers placed by
				// showMarkerSpan. Each cycle therefore leaves exactly two markers: the user's
				// location and currentOption.
				bdMap.clear();
				bdMap.addOverlay(loc);
				bdMap.addOverlay(currentOption);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fills the running panel from one cost entry and caches it app-wide so showRunning can
	 * display it at once later. Entries whose order ID differs from the loaded details are
	 * ignored. ModuleUtils.getCostDetails splits the total into the strings for the integer and
	 * decimal views.
	 */
	private void refreshRunning(CurrentOrderCost.DataListEntity entity) {
		if (null == entity) {
			return;
		}
		if (!entity.getOrderID().equals(engine.receiveOrderDetails.getOrderID())) {
			return;
		}
		BaseApplication.getInstance().currentRunningInfo = entity;
		tv_incartime.setText(entity.getStartOrderTime());
		tv_dis.setText(entity.getDistance() + "");
		tv_discost.setText(entity.getDistanceMoney() + "");
		tv_time.setText(entity.getTimeLong() + "");
		tv_timecost.setText(entity.getTimeLongMoney() + "");
		String[] costDetails = ModuleUtils.getCostDetails(entity.getTotalMoney() + "");
		tv_costzs.setText(costDetails[0]);
		tv_costxs.setText(costDetails[1]);
	}

	private void handReceiveOrderDetails(OrderReceiveDetails receiveOrderDetails) {
		// The header runs first so the start and end markers exist before a show* method draws
		// them. The status must be a numeric string. Values not listed below change no panel.
		setCommonTitleView(receiveOrderDetails);
		int status = Integer.parseInt(receiveOrderDetails.getStatus());
		switch (status) {
		case 0:
		case 1:

		case 9:
		case 10:
			showDriverComing(); // 司机接驾中
			break;
		case 2:

			showRunning(); // 行驶中
			break;
		case 3:
		case 7:
		case 11:
			// 订单完成
			showOrderFinishView();
			break;
		case 4:
		case 5:
			showOrderClosed(getString(R.string.dingdanquxiao), false);
			break;

		case 6:
			showOrderClosed(getString(R.string.sijiquxiao), true);
			break;
		case 8:
		case 12:
			showOrderClosed(getString(R.string.pingtaiguanbi), false);
			break;
		default:
			break;
		}
	}

	/**
	 * Swaps the loading hint for the driver card and fills in driver, address and booking data.
	 * The service level must be numeric. When start coordinates exist, the end coordinates are
	 * parsed as well, so both pairs are needed.
	 */
	private void setCommonTitleView(OrderReceiveDetails info) {
		tv_showGetData.setVisibility(View.GONE);
		ll_driverinfo.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(info.getHeadImg(), driverIcon, InitView.getDisplayOptions());
		driver_name.setText(info.getDriverName());
		carcode.setText(info.getCarNum());
		acceptNo.setText(info.getSuccess()); // 接单号
		driver_level.show(Integer.parseInt(info.getServiceLevel()));

		tv_details_start.setText(engine.receiveOrderDetails.getStartAddr());
		tv_details_end.setText(engine.receiveOrderDetails.getEndAddr());
		if (!StringUtils.isEmpty(engine.receiveOrderDetails.getBookingTime())) {
			ll_details_bookcon.setVisibility(View.VISIBLE);
			tv_details_book.setText(engine.receiveOrderDetails.getBookingTime());
		} else {
			ll_details_bookcon.setVisibility(View.GONE);
		}

		if (!StringUtils.isEmpty(info.getStartLat()) && !StringUtils.isEmpty(info.getStartLng())) {
			LatLng startLL = new LatLng(Double.parseDouble(info.getStartLat()), Double.parseDouble(info.getStartLng()));
			LatLng endLL = new LatLng(Double.parseDouble(info.getEndLat()), Double.parseDouble(info.getEndLng()));
			startOption = new MarkerOptions().position(startLL).icon(this.startMarkerDes);
			endOption = new MarkerOptions().position(endLL).icon(this.endMarkerDes);

			// Draws start and end and zooms the map to fit both.
			showMarkerSpan(startOption, endOption); // 显示起点和终点
		}

		if (Integer.parseInt(engine.receiveOrderDetails.getOrderType()) == Constants.CARTYPE_SPECAR) {
			// Special-car orders switch the driver icon before any driver marker is built in case
			// 202, and show the fare-standard link.
			driverMarkerDes = BitmapDescriptorFactory.fromResource(R.mipmap.icon_specar_marker);
			tv_details_bz.setVisibility(View.VISIBLE);
		} else {
			tv_details_bz.setVisibility(View.GONE);
		}
	}

	private void clearOrderStatus() {
		// Resets the title and hides all four status panels. Each caller then shows exactly one of
		// them.
		tv_title.setText(getString(R.string.rrcx));
		ll_drivercoming.setVisibility(View.GONE);
		// Stopping driver polling here means that leaving the driver-coming state by any show*
		// method ends it. Cost polling is stopped the same way.
		handler.removeMessages(WHAT_REFRESH_DRIVER);
		handler.removeMessages(WHAT_REFRESH_COST);
		ll_closed.setVisibility(View.GONE);

		ll_running.setVisibility(View.GONE);

		ll_finished.setVisibility(View.GONE);
	}

	private void showOrderFinishView() { // 显示订单完成界面
		// Stopping the location loop keeps the start/end span drawn below from being cleared by
		// the next redraw; with no current marker, a resumed loop draws nothing. The cached running
		// info is dropped because the trip is over.
		handler.removeMessages(WHAT_REFRESH_LOC);
		// The redraw loop draws nothing while currentOption is null, even after onResume restarts
		// it.
		currentOption = null;
		BaseApplication.getInstance().currentRunningInfo = null;
		clearOrderStatus();
		ll_finished.setVisibility(View.VISIBLE);
		tv_title.setText(R.string.dingdanwancheng);
		if (Integer.parseInt(engine.receiveOrderDetails.getOrderType()) == Constants.CARTYPE_TAXI) {
			tv_disdesc.setVisibility(View.GONE); // 里程描述
			tv_costdesc.setVisibility(View.GONE); // 费用描述
		} else {
			tv_disdesc.setVisibility(View.VISIBLE); // 里程描述
			tv_costdesc.setVisibility(View.VISIBLE); // 费用描述
		}

		// Values are inserted as stored. After a 602 event they carry a trailing ".0", for example
		// a distance of 12.0.
		String disdesc = getString(R.string.xingshilicheng) + engine.receiveOrderDetails.getTaxiStandDistance() + getString(R.string.gongli) + " "
				+ getString(R.string.yongshi) + engine.receiveOrderDetails.getUsedTime() + getString(R.string.fenzhong);
		String moneydesc = getString(R.string.dachefeiyong) + engine.receiveOrderDetails.getAmount() + getString(R.string.yuan) + " "
				+ getString(R.string.hanxiaofei) + engine.receiveOrderDetails.getTipsTotal() + getString(R.string.yuan);

		tv_disdesc.setText(disdesc);
		tv_costdesc.setText(moneydesc);

		// An empty evaluation status counts as 0, meaning not yet rated, and shows the rating
		// button. Any other value hides the button and shows the stored rating level and text.
		int pjstatus = Integer.parseInt(StringUtils.isEmpty(engine.receiveOrderDetails.getEvaluationstatus()) ? "0" : engine.receiveOrderDetails
				.getEvaluationstatus());
		if (pjstatus == 0) {
			bt_pj.setVisibility(View.VISIBLE);
		} else {
			bt_pj.setVisibility(View.GONE);
			showPJ(engine.receiveOrderDetails.getLevel(), engine.receiveOrderDetails.getContents());
		}

		// An empty pay status counts as unpaid and shows the pay button.
		int paystatus = Integer.parseInt(StringUtils.isEmpty(engine.receiveOrderDetails.getPayStatus()) ? "0" : engine.receiveOrderDetails.getPayStatus());
		if (paystatus == 0) {
			bt_pay.setVisibility(View.VISIBLE);
		} else {
			bt_pay.setVisibility(View.GONE);
		}

		// Redraws and refits start and end, because earlier redraw cycles cleared them from the
		// map.
		showMarkerSpan(startOption, endOption);

	}

	/**
	 * Same teardown as the finished view, then shows the close reason. canTousu is true only for
	 * driver cancellations, through case 604 or status 6.
	 */
	private void showOrderClosed(String closeRaeson, boolean canTousu) { // 显示订单关闭
		handler.removeMessages(WHAT_REFRESH_LOC);
		currentOption = null;
		clearOrderStatus();
		ll_closed.setVisibility(View.VISIBLE);
		tv_title.setText(R.string.dingdanguanbi);
		tv_reasonc.setText(closeRaeson);
		if (canTousu) {
			bt_tousu.setVisibility(View.VISIBLE);
		} else {
			bt_tousu.setVisibility(View.GONE);
		}
		showMarkerSpan(startOption, endOption);
	}

	private void showPJ(String level, String content) {
		ll_pj.setVisibility(View.VISIBLE);
		tv_pjnr.setText(StringUtils.isEmpty(content) ? "" : content);
		// An empty level counts as 0. EngineAdapter converts the level to the local star value
		// used for both the stars and the description. onActivityResult passes the rating screen's
		// level through the same conversion.
		int leveli = EngineAdapter.changeevServiceLevelToLocL(Integer.parseInt(StringUtils.isEmpty(level) ? "0" : level));

		levelpj.show(leveli);
		tv_pjleveldesc.setText(EngineAdapter.getLevelDesc(leveli));
	}

	/**
	 * Replaces the manager's markers with exactly the given options, adds them to the map and
	 * zooms so that all of them fit.
	 */
	private void showMarkerSpan(OverlayOptions... options) {
		optionsList.clear();
		for (OverlayOptions option : options) {
			optionsList.add(option);
		}
		markerManger.setOptionsList(optionsList);
		markerManger.addToMap();
		markerManger.zoomToSpan();
	}
	/********************
	 * 订单状态显示区 end
	 ******************/

	/********************
	 * 地图操作区 start
	 ******************/
	/**
	 * 刷新地图
	 * 
	 * @param ll 地图中心点
	 * @param defLevel 缩放级别，大于0时生效
	 */
	private void refreshBdMap(LatLng ll, float defLevel) {
		// A zero or negative level keeps the current zoom and only moves the centre. The change is
		// animated.
		MapStatus.Builder builder = new MapStatus.Builder().target(ll);
		if (defLevel > 0) {
			builder.zoom(defLevel);
		}
		MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(builder.build());
		bdMap.animateMapStatus(msu);
	}

	/********************
	 * 地图操作区 end
	 ******************/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.order_status_details_sfbz: // 收费标准
			// The fare-standard page URL is built from the order's start coordinates and car type.
			String url = ModuleUtils.getSfBzUrl(engine.receiveOrderDetails.getStartLat(), engine.receiveOrderDetails.getStartLng(),
					engine.receiveOrderDetails.getCarType());
			ActivityIntentUtils.showHtmlActivity(OrderStatusActivity.this, url, "收费标准", true);
			break;
		case R.id.specar_orderstatus_comming_bt_cancle: // 取消订单
			// This only opens the reason screen. The cancel command is sent in onActivityResult
			// once a reason is confirmed.
			Intent data = new Intent(this, OrderCancleReasonActivity.class);
			startActivityForResult(data, CODE_CANCLEORDER);
			break;
		case R.id.specar_orderstatus_comming_bt_calldriver: // 呼叫司机
			
			showCallDialog(engine.receiveOrderDetails.getMobilePhone());
			
			break;
		case R.id.order_status_driver_icon: // 查看司机基本信息
			Intent intent = new Intent(this, DriverInfoActivity.class);
			// If details have not loaded yet, the driver screen opens without a driver_id extra.
			if (null != engine.receiveOrderDetails)
				intent.putExtra("driver_id", engine.receiveOrderDetails.getDriversID());
			startActivity(intent);
			break;
		case R.id.order_status_call_kf: // 呼叫客服
			showCallDialog("5550100");

			break;
		case R.id.order_status_call_driver: // 呼叫司机
			showCallDialog(engine.receiveOrderDetails.getMobilePhone());
			break;
		case R.id.order_status_complain: // 司机投诉
			Intent intent2 = new Intent(this, DriverComplaintActivity.class);
			intent2.putExtra("orderno", engine.currentOrderSerNo);
			intent2.putExtra("driverid", engine.receiveOrderDetails.getDriversID());
			startActivity(intent2);
			break;
		case R.id.order_status_finish_pj: // 评价司机
			Intent pjIntent = new Intent(OrderStatusActivity.this, DriverEvaluationActivity.class);
			pjIntent.putExtra("orderid", engine.currentOrderSerNo);
			pjIntent.putExtra("driverid", engine.receiveOrderDetails.getDriversID());
			startActivityForResult(pjIntent, CODE_PJ);
			break;
		case R.id.order_status_finish_paynow: // 立即支付
			// Pay type is set to 0, and the price is the stored amount string, which after a 602
			// event is tip plus pay amount. An empty order type or tip becomes 0.
			PayInfo payInfo = new PayInfo();
			payInfo.setPay_type(0);
			payInfo.setCustomerPayId(engine.receiveOrderDetails.getCustomerPayId());
			payInfo.setPay_price(engine.receiveOrderDetails.getAmount());
			LogUtil.log_d(OrderStatusActivity.class,"收到金额："+payInfo.getPay_price());
			payInfo.setOrderSerno(engine.currentOrderSerNo);
			String orderType = StringUtils.isEmpty(engine.receiveOrderDetails.getOrderType()) ? "0" : engine.receiveOrderDetails.getOrderType();
			payInfo.setOrderType(Integer.parseInt(orderType));
			payInfo.setTip(Double.parseDouble(StringUtils.isEmpty(engine.receiveOrderDetails.getTipsTotal()) ? "0" : engine.receiveOrderDetails
					.getTipsTotal()));
			Intent pay_intent = new Intent(this, PayActivity.class);
			pay_intent.putExtra("pay_info", payInfo);
			// The result arrives under CODE_PAY, and on success only the pay button is hidden.
			startActivityForResult(pay_intent, CODE_PAY);

			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK changes anything. A screen closed without confirming leaves this view as
		// it was.
		switch (requestCode) {
		case CODE_PAY:
			if (resultCode == RESULT_OK) {
				// The pay button is hidden locally, without fetching the order details again.
				bt_pay.setVisibility(View.GONE);
			}
			break;
		case CODE_CANCLEORDER:
			// The cancel command is sent only when the reason screen was confirmed. Without a chosen
			// reason, it carries 0.
			int reason = 0;
			if (resultCode == RESULT_OK) {
				reason = data.getIntExtra("result_data", 0);
				String cmd = ControlCmd.getCancleOrderCmd(engine.currentOrderSerNo, reason);
				EngineUtils.getInstance().sendControlCmd(cmd);
			}
			break;
		case CODE_PJ:
			if (resultCode == RESULT_OK) {
				// The rating just given is shown at once, without a new details request. Without a
				// pj_level extra, the level defaults to 2.
				bt_pj.setVisibility(View.GONE);
				String content = data.getStringExtra("pj_content");
				int level = data.getIntExtra("pj_level", 2);

				showPJ(level + "", content);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Binds every view field once, and this must run before any other code touches them. The
	 * marker manager wraps the same map controller used by the redraw loop, so both act on one
	 * map.
	 */
	private void initViews() {
		tv_title = (TextView) findViewById(R.id.title);
		findViewById(R.id.title_left).setOnClickListener(this);
		ll_driverinfo = (LinearLayout) findViewById(R.id.order_status_driverinfo);
		tv_showGetData = (TextView) findViewById(R.id.order_status_getdriverinfo);
		driverIcon = (CircleImageView) findViewById(R.id.order_status_driver_icon);
		driver_name = (TextView) findViewById(R.id.order_status_driver_name);
		driver_level = (CustomFiveStars) findViewById(R.id.order_status_driver_fwlevel);
		carcode = (TextView) findViewById(R.id.order_status_driver_carcode); // 车牌
		acceptNo = (TextView) findViewById(R.id.order_status_driver_ordernum);
		bt_calldriver = (Button) findViewById(R.id.order_status_call_driver); // 呼叫司机
		bt_callkf = (Button) findViewById(R.id.order_status_call_kf);
		bt_tousu = (Button) findViewById(R.id.order_status_complain);
		ll_details = (LinearLayout) findViewById(R.id.order_status_details);
		ll_details_bookcon = (LinearLayout) findViewById(R.id.order_status_details_bookcon);
		tv_details_start = (TextView) findViewById(R.id.order_status_details_startaddr);
		tv_details_end = (TextView) findViewById(R.id.order_status_details_endaddr);
		tv_details_book = (TextView) findViewById(R.id.order_status_details_booktime);
		tv_details_bz = (TextView) findViewById(R.id.order_status_details_sfbz);

		ll_drivercoming = (LinearLayout) findViewById(R.id.order_status_drivercoming);
		tv_driver_desc = (TextView) findViewById(R.id.order_status_drivercomming_desc);
		bt_cancleorder = (Button) findViewById(R.id.specar_orderstatus_comming_bt_cancle); // 取消订单
		bt_calldriver2 = (Button) findViewById(R.id.specar_orderstatus_comming_bt_calldriver); // 呼叫司机

		ll_running = (LinearLayout) findViewById(R.id.order_status_running);
		tv_incartime = (TextView) findViewById(R.id.order_status_running_incartime);
		ll_ssjf = (LinearLayout) findViewById(R.id.order_status_running_ssjfcon);
		tv_dis = (TextView) findViewById(R.id.order_status_running_distance);
		tv_discost = (TextView) findViewById(R.id.order_status_running_distance_cost);
		tv_time = (TextView) findViewById(R.id.order_status_running_timetotal);
		tv_timecost = (TextView) findViewById(R.id.order_status_running_time_cost);
		tv_costzs = (TextView) findViewById(R.id.order_status_running_costzs);
		tv_costxs = (TextView) findViewById(R.id.order_status_running_costxs);

		ll_finished = (LinearLayout) findViewById(R.id.order_status_finish);
		tv_disdesc = (TextView) findViewById(R.id.order_status_finish_disdesc);
		tv_costdesc = (TextView) findViewById(R.id.order_status_finish_costdesc);
		bt_pj = (Button) findViewById(R.id.order_status_finish_pj);
		bt_pay = (Button) findViewById(R.id.order_status_finish_paynow);
		ll_pj = (LinearLayout) findViewById(R.id.order_status_finish_pjcontent);
		tv_pjnr = (TextView) findViewById(R.id.order_status_finish_pjcontent_nr);
		levelpj = (CustomFiveStars) findViewById(R.id.order_status_finish_pjcontent_level);
		tv_pjleveldesc = (TextView) findViewById(R.id.order_status_finish_pjcontent_leveldesc);

		ll_closed = (LinearLayout) findViewById(R.id.order_status_closed);
		tv_reasonc = (TextView) findViewById(R.id.order_status_closed_reason);

		bdMapView = (MapView) findViewById(R.id.order_status_map);
		bdMap = bdMapView.getMap();
		markerManger = new BdMapMarkerManger(bdMap);
		InitView.initBdmapView(bdMapView);
		setListeners();
	}

	/**
	 * Every clickable view routes to onClick by its ID. The two call-driver buttons reach the same
	 * call action.
	 */
	private void setListeners() {
		driverIcon.setOnClickListener(this);
		bt_tousu.setOnClickListener(this);
		bt_callkf.setOnClickListener(this);
		bt_calldriver.setOnClickListener(this);
		bt_cancleorder.setOnClickListener(this);
		bt_calldriver2.setOnClickListener(this);
		bt_pay.setOnClickListener(this);
		bt_pj.setOnClickListener(this);
		tv_details_bz.setOnClickListener(this);
	}
}
