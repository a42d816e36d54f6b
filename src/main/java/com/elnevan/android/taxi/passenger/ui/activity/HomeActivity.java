/*
 * Runs the passenger home screen: a side drawer menu, a Baidu map that follows the device
 * location, nearby-car markers and a bottom order panel for either a taxi or a ride-hail car.
 * Moving the map writes the new centre into the engine's current order as the pickup point, asks
 * for nearby cars and reverse-geocodes the address, and the address text then triggers a fare
 * estimate for ride-hail orders. Child screens started for a result fill in the destination,
 * booking time, tip and contact phone. Two self-rescheduling handler messages poll the device
 * location and the nearby-car list. The call button checks login and car-type choice, then asks
 * the server about unfinished orders before opening the pre-order screen.
 */
package com.elnevan.android.taxi.passenger.ui.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.elnevan.android.taxi.passenger.BaseApplication;
import com.elnevan.android.taxi.passenger.Constants;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.engine.CallCarEngine;
import com.elnevan.android.taxi.passenger.engine.EngineUtils;
import com.elnevan.android.taxi.passenger.engine.api.remote.PlatformApi;
import com.elnevan.android.taxi.passenger.entity.AddressInfo;
import com.elnevan.android.taxi.passenger.entity.Order;
import com.elnevan.android.taxi.passenger.entity.api.ApiCommonResult;
import com.elnevan.android.taxi.passenger.entity.api.AreaDriverInfo;
import com.elnevan.android.taxi.passenger.ui.base.BaseActivity;
import com.elnevan.android.taxi.passenger.ui.view.InitView;
import com.elnevan.android.taxi.passenger.ui.weidget.CustomeLinearLayout;
import com.elnevan.android.taxi.passenger.utils.ActivityIntentUtils;
import com.elnevan.android.taxi.passenger.utils.AppConfig;
import com.elnevan.android.taxi.passenger.utils.ModuleUtils;
import com.elnevan.android.taxi.passenger.utils.UIHelper;
import com.mivarex.utils.data.GsonUtils;
import com.mivarex.utils.data.SpUtils;
import com.mivarex.utils.data.StringUtils;
import com.mivarex.utils.debug.LogUtil;
import com.mivarex.utils.system.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 首页的实现
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Its label switches between the taxi and ride-hail texts in checkTaxi and checkSpecar, and it
     * is forced visible once a destination has been chosen.
     */
    private Button bt_call;//打车 出租车呼叫 预约用车

    //跳转控件集合
    private LinearLayout ll_user,//用户信息点击
            ll_callcar, //打车
            ll_history, //订单记录
            ll_wallect, //用户钱包
            ll_setting, //软件设置
            ll_about, ll_callcenter;

    private LinearLayout ll_loginorout;//登录切换登出

    private TextView tv_loginout;//登出

    private RadioGroup rg_channels;//切换出租车 包车

    private RadioButton rb_taxi; //出租车默认
    private LinearLayout ll_channels_specar;

    private CheckBox cb_ssx, cb_swx, cb_hhx;

    /**
     * Request codes 100 to 104 go to startActivityForResult and are matched in onActivityResult;
     * they must stay distinct from each other and from WHAT_REFRESH_LOC, which goLoginPage reuses
     * as the login request code.
     */
    private static final int REQUEST_CODE_START = 100;//请求值是停靠点选择

    private static final int REQUEST_CODE_END = 101;//请求值是终点位置选择

    private static final int REQUEST_CHOOSE_DATE = 102;//用车时间选择

    private static final int REQUEST_CHOOSE_TIP = 103;//车内打赏

    private static final int REQUEST_CHOOSE_PHONE = 104;//选择手机号

    //包车开始
    private CustomeLinearLayout cll_order;//底部布局
    private LinearLayout ll_other, ll_specar_paycon;//包车价格显示
    private LinearLayout ll_pay;//计算价格

    //用车信息
    private LinearLayout ll_place, ll_start, ll_end, ll_date, ll_account, ll_tip;//包车地址集合 ll_start 出发地 ll_end 目的地址

    private TextView tv_account_desc,
            tv_tip_desc,
            tv_start_desc,
            tv_end_desc,
            tv_date_desc,
            tv_paydesc,//预计费用
            tv_cost_desc;//费用估算中


    //包车 结束

    private MapView bdMapView;
    private BaiduMap bdMap;
    private TextView tv_loc;

    private ImageView iv_locback;//地图定位
    private LinearLayout ll_loc;

    private TextView tv_user_name;

    private DrawerLayout dl_menu;
    private LatLng lastLatlngLoc;

    /**
     * Both icons are created once when the activity is constructed, shared by every car marker
     * that showCarListOnMap adds, and recycled in onDestroy.
     */
    private BitmapDescriptor taxiMarker = BitmapDescriptorFactory.fromResource(R.mipmap.icon_taxi_marker);

    private BitmapDescriptor specarMarker = BitmapDescriptorFactory.fromResource(R.mipmap.icon_specar_marker);

    /**
     * Holds the markers currently drawn so that clearCarMarker can remove them before each redraw;
     * it is created in init.
     */
    private List<Marker> carMarkerList;//地图上存储车的list

    /**
     * In MODE_MAP_LOC every location tick re-centres the map. Touching the map or picking a pickup
     * point switches to MODE_MAP_DIY so the user's view is not pulled back, and the locate button
     * returns to MODE_MAP_LOC.
     */
    private static final int MODE_MAP_LOC = 200;//手机定位跟随模式

    private static final int MODE_MAP_DIY = 201;//手机定位自定义模式

    private int currentMapMode = MODE_MAP_LOC;

    /**
     * Delay in milliseconds between two nearby-car requests once the car polling loop is running.
     */
    private static final int TIME_REFRESH_CARLIST = 5000;//五秒获取一次附近的车辆信息

    private static final int TIME_REFRESH_LOC = 5000;//五秒获取一次当前地址

    /**
     * Makes the GPS prompt in openGps appear only on the first onResume, not after every return
     * from another screen.
     */
    private boolean isFristIn = true;//是否是第一次进入

    /**
     * Handler message codes; handMsg also handles the codes 200, 202 and 203, which are not
     * declared as constants here.
     */
    private static final int WHAT_REFRESH_CARLIST = 400;//刷新车

    private static final int WHAT_REFRESH_LOC = 501;//刷新地址

    private TextView tv_title, tv_right;//顶部名字

    private ImageView iv_left;//顶部切换按钮

    /**
     * Null until a destination is picked; it is handed back to the place chooser so that screen
     * can show the earlier choice.
     */
    private AddressInfo endAddressInfo;

    @Override
    public int getLayoutId() {
        return R.layout.aty_index;
    }

    /**
     * Stops the pending location tick so the loop does not run after the activity is gone, and
     * releases the map view along with the two marker bitmaps.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (taxiMarker != null) {
            taxiMarker.recycle();
        }
        if (specarMarker != null) {
            specarMarker.recycle();
        }
        handler.removeMessages(WHAT_REFRESH_LOC);
        bdMapView.onDestroy();
    }

    /**
     * Starts the location loop one second after each resume. Removing any pending tick first keeps
     * a single loop running when the activity is resumed several times.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isFristIn) {
            isFristIn = false;
            openGps();
        }
        handler.removeMessages(WHAT_REFRESH_LOC);
        handler.sendEmptyMessageDelayed(WHAT_REFRESH_LOC, 1000);
        bdMapView.onResume();
    }

    /**
     * Closing the drawer means the map is shown on return; the map view is paused together with
     * the activity, as Baidu's MapView expects.
     */
    @Override
    protected void onPause() {
        super.onPause();
        dl_menu.closeDrawers();
        bdMapView.onPause();
    }

    /**
     * 初始化页面
     */
    @Override
    public void init() {
        // Order matters here: the handler and the engine with its currentLocAddr and currentOrder
        // must exist before the geocoder callback and the listeners that write into them, and
        // initViews must run before setListeners and refreshBdMap because it finds the views and
        // fetches bdMap.
        initHandler();
        engine = new CallCarEngine();
        registerEngineCallback(engine);

        engine.currentLocAddr = new AddressInfo();//当前位置的实现
        engine.currentOrder = new Order();
        carMarkerList = new ArrayList<>();

        initBdmapUtils();
        startMapGecoder();
        initViews();
        setListeners();
        //设置上次退出时的地址
        LatLng lastLatLng = AppConfig.getLastRemLocation(this);
        refreshBdMap(lastLatLng, bdMap.getMaxZoomLevel());

        // Checking the taxi button last fires the RadioGroup listener registered in setListeners,
        // which runs checkTaxi and starts the nearby-car polling loop.
        rb_taxi.setChecked(true);//代表checked为true 出租车的选择
    }


    /**
     * Single click dispatcher for every view registered in setListeners, keyed on the view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.carcall_call:
                if (checkLoginMain()) {
                    // For ride-hail orders at least one of the three car-class checkboxes must be
                    // ticked; otherwise a toast is shown and the call is not placed.
                    if (engine.currentOrder.getOrderCarType() == Constants.CARTYPE_SPECAR) {
                        if (!softSelected && !businessSelected && !luxurySelected) {//车类型是网约车 判断车型是否选择中
                            displayShort(getString(R.string.qingxuanzhongcheliangleixing));
                            break;
                        }
                    }
                    // Placing the order waits for the server's unfinished-order check;
                    // parseCheckCall decides whether to go on.
                    checkUserCall();//查询是否有未完成的订单
                }
                break;
            case R.id.indexcall_mapshow_location://重新定位
                currentMapMode = MODE_MAP_LOC;
                // Nothing moves until the location loop has stored at least one fix in
                // lastLatlngLoc; the mode change alone makes the next tick re-centre.
                if (lastLatlngLoc != null) {
                    refreshBdMapCenter(lastLatlngLoc);
                }
                break;
            case R.id.order_details_start://选择停靠点
                goChoosePlacePage(REQUEST_CODE_START, engine.currentLocAddr);
                break;
            case R.id.order_details_end: //选择目的地
                goChoosePlacePage(REQUEST_CODE_END, endAddressInfo);
                break;
            case R.id.order_details_pay: //预估费用
                // The cost details page opens only after the engine holds a fare estimate.
                if (engine.specarCost != null) {
                    Order info = engine.currentOrder;
                    String bookDate = info.getBookDate();
                    // With no booking date the engine formats one itself; otherwise the stored
                    // yyMMddHHmmss text is rewritten as yyyy-MM-dd HH:mm:ss, and if parsing fails
                    // the raw stored text is sent unchanged.
                    if (StringUtils.isEmpty(bookDate)) {
                        bookDate = engine.formatBookDate();
                    } else {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMddHHmmss");
                        try {
                            Date parse = simpleDateFormat.parse(bookDate);
                            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            bookDate = simpleDateFormat1.format(parse);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                    // The car class sent is the single value from getEastCostType, not the bitmask
                    // held in the order.
                    String url = ModuleUtils.getCostDetailsUrl(info.getStartAddr(), info.getStartLat(), info.getStartLng(), info.getEndAddr(), info.getEndLat(), info.getEndLng(),
                            "" + getEastCostType(), bookDate, BaseApplication.getInstance().user.getWorkNo());

                    LogUtil.log(HomeActivity.class, "预约详情的费用信息：" + url);
                    ActivityIntentUtils.showHtmlActivity(this, url, "", false);
                }
                break;
            case R.id.order_details_date: //用车时间
                Intent intent = new Intent(this, OrderDateSelectDialogActivity.class);
                // Passes the current booking date so the date dialog can start from it; null means
                // no time has been chosen.
                intent.putExtra("date", engine.currentOrder.getBookDate());
                startActivityForResult(intent, REQUEST_CHOOSE_DATE);
                break;
            case R.id.order_details_account: //选择联系手机号
                Intent intent1 = new Intent(this, OrderAccountChooseActivity.class);
                startActivityForResult(intent1, REQUEST_CHOOSE_PHONE);
                break;
            case R.id.order_details_tip://选择小费
                Intent intent2 = new Intent(this, OrderTipChooseActivity.class);
                startActivityForResult(intent2, REQUEST_CHOOSE_TIP);
                break;
            case R.id.indexcall_mapshow_desc: //停靠点的位置信息选择
                // Tapping the map's address line does the same as tapping the pickup row.
                goChoosePlacePage(REQUEST_CODE_START, engine.currentLocAddr);

                break;
            case R.id.title_left://左上角切换
                dl_menu.openDrawer(Gravity.START);
                break;
            case R.id.title_right_tv: //去登录
                goLoginPage();
                break;
            case R.id.indexmenu_user: //用户头像点击
                if (checkLoginMain()) {
                    Intent intent3 = new Intent(this, UserDetailActivity.class);
                    startActivity(intent3);
                }

                break;
            case R.id.indexmenu_callcar: //打车的点击
                dl_menu.closeDrawers();
                break;
            case R.id.indexmenu_history: //点击订单记录
                if (checkLoginMain()) {
                    Intent intent4 = new Intent(this, OrderHistoryActivity.class);
                    startActivity(intent4);
                }
                break;
            case R.id.indexmenu_wallect: //用户钱包
                if (checkLoginMain()) {
                    Intent intent5 = new Intent(this, UserWallectActivity.class);
                    startActivity(intent5);
                }
                break;
            case R.id.indexmenu_setting: //用户设置
                if (checkLoginMain()) {
                    Intent intent6 = new Intent(this, AppSettingActivity.class);
                    startActivity(intent6);
                }
                break;
            case R.id.indexmenu_about: //点击关于
                Intent intent7 = new Intent(this, AppAboutActivity.class);
                startActivity(intent7);
                break;
            case R.id.indexmenu_loginorout_con: //点击登录或登出
                // A logged-in user gets a confirmation dialog before logging out; a logged-out
                // user is sent to the login page instead.
                if (checkLogin()) {
                    UIHelper.getAlertDialog(this, getString(R.string.querendengchu), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            EngineUtils.getInstance().loginOut();
                            refreshViewAfterLogin(false);
                            dialogInterface.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
                } else {
                    goLoginPage();
                }
                break;
            case R.id.indexmenu_callcenter: //点击拨打客服电话
                showCallDialog("123456");
                break;
        }
    }

    /**
     * 查询当前是否有在服务中的订单状态
     */
    private void checkUserCall() {
        // Both the success and the error listener go through parseCheckCall; a network error
        // passes null, so it is handled the same way as an empty or unreadable reply.
        PlatformApi.checkUserCall(BaseApplication.getInstance().user.getWorkNo(), new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                parseCheckCall(o.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                parseCheckCall(null);
            }
        });
    }

    /**
     * A reply with code 0 and data offers to open the status page of that order, using the data as
     * its serial; code 0 without data only shows the description. In both cases the method returns
     * early. Any other reply, including null or unparsable text, falls through to
     * engine.checkSendOrder and, if that passes, opens the pre-order screen with the current
     * order.
     */
    private void parseCheckCall(String str) {
        if (!StringUtils.isEmpty(str)) {
            final ApiCommonResult commonResult = GsonUtils.getObj(str, ApiCommonResult.class);
            if (commonResult != null && commonResult.getCode() == 0) {
                if (!StringUtils.isEmpty(commonResult.getData())) {
                    UIHelper.getAlertDialog(HomeActivity.this, commonResult.getDesc(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(HomeActivity.this, OrderStatusActivity.class);
                            intent.putExtra("orderserno", commonResult.getData());
                            startActivity(intent);
                            dialogInterface.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
                } else {
                    displayShort(commonResult.getDesc());
                }
                return;
            }
        }
        if (engine.checkSendOrder()) {
            Intent intent = new Intent(HomeActivity.this, OrderPreStatusActivity.class);
            // Taxi orders always go out with car type 0, whatever the ride-hail checkboxes last
            // set.
            if (engine.currentOrder.getOrderCarType() == Constants.CARTYPE_TAXI) {
                engine.currentOrder.setCarType(0);//判断当前的车类型是出租车的时候设置为0
            }
            intent.putExtra("order", engine.currentOrder);
            startActivity(intent);
        }
    }


    /**
     * 去登录
     */
    private void goLoginPage() {
        // The login screen is started with WHAT_REFRESH_LOC as its request code, and the matching
        // branch in onActivityResult refreshes the drawer on success.
        Intent intent = new Intent(this, UserLoginRegActivity.class);
        startActivityForResult(intent, WHAT_REFRESH_LOC);
    }

    /**
     * 判断是否开启gps
     */
    private void openGps() {
        // The gps_switch preference defaults to true; the dialog appears only when it is on and
        // GPS is off, and its positive button opens the system GPS settings.
        boolean isUseGps = ((boolean) SpUtils.getParam(this, "gps_switch", true));
        if (isUseGps) {
            if (!AppUtils.isGPSLaunched(this)) {
                UIHelper.getAlertDialog(this, getString(R.string.shifoukaiqigps), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.openGpsSetting(HomeActivity.this);
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        }
    }

    /**
     * 订单什么类型的车 判断并拼接
     */
    private int getSpecarType() {
        // Builds a bitmask with soft as 1, business as 2 and luxury as 4; for example soft plus
        // luxury gives 1 | 4 = 5, and nothing ticked gives 0.
        int type = 0;
        if (softSelected) {
            type |= 1;
        }
        if (businessSelected) {
            type |= 2;
        }
        if (luxurySelected) {
            type |= 4;
        }
        return type;
    }

    /**
     * Every branch acts only on RESULT_OK, so a cancelled child screen leaves the order and the
     * labels as they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_START:
                if (resultCode == RESULT_OK) {
                    AddressInfo info = (AddressInfo) data.getExtras().get(PlaceChooseActivity.INTENT_DATA_ADDR);
                    if (!StringUtils.isEmpty(info.getName())) {
                        tv_start_desc.setText(info.getName());
                    }
                    // Only the map is moved here. When the animation finishes, the map listener
                    // stores the coordinates in the order and reverse-geocodes them, and that
                    // callback then rewrites tv_start_desc with the geocoded name.
                    refreshBdMapCenter(info.getLatLng());
                    // Switching to MODE_MAP_DIY after moving stops the next location tick from
                    // pulling the map back to the device position.
                    currentMapMode = MODE_MAP_DIY;
                }
                break;
            case REQUEST_CODE_END:
                if (resultCode == RESULT_OK) {
                    AddressInfo info = (AddressInfo) data.getExtras().get(PlaceChooseActivity.INTENT_DATA_ADDR);
                    endAddressInfo = info;
                    engine.currentOrder.setEndLat(info.getLati());
                    engine.currentOrder.setEndLng(info.getLongi());
                    // The stored end address joins the address and the place name with no
                    // separator, while the label shows only the name; changing the label fires the
                    // text watcher, which re-estimates the fare.
                    engine.currentOrder.setEndAddr(info.getAddr() + info.getName());
                    tv_end_desc.setText(info.getName());
                    if (bt_call.getVisibility() == View.GONE || bt_call.getVisibility() == View.INVISIBLE) {
                        bt_call.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case REQUEST_CHOOSE_DATE:
                if (resultCode == RESULT_OK) {
                    String dateStr = data.getStringExtra("date");
                    // An empty date result means "go now": the booking date is cleared and the
                    // default label restored. Otherwise the date is parsed and shown in a friendly
                    // form.
                    if (!StringUtils.isEmpty(dateStr)) {
                        Date orderGoDate = ModuleUtils.getTimpikerDate(dateStr);
                        if (orderGoDate != null) {
                            engine.currentOrder.setBookDate(orderGoDate);
                        }
                        String friendly_time = ModuleUtils.getFridenlyTime(orderGoDate);
                        if (!StringUtils.isEmpty(friendly_time)) {
                            tv_date_desc.setText(friendly_time);
                        }
                    } else {
                        engine.currentOrder.setBookDate(null);
                        tv_date_desc.setText(getString(R.string.go_now));
                    }
                }
                break;
            case REQUEST_CHOOSE_TIP:
                if (resultCode == RESULT_OK) {
                    String tip = data.getStringExtra(OrderTipChooseActivity.RETURN_VALUE);
                    if (!StringUtils.isEmpty(tip)) {
                        engine.currentOrder.setOrderTip(tip);
                        // Stores the tip text as returned and shows it followed by the currency
                        // unit string.
                        tv_tip_desc.setText(tip + getString(R.string.yuan));
                    }
                }
                break;
            case REQUEST_CHOOSE_PHONE:
                if (resultCode == RESULT_OK) {
                    String phone = data.getStringExtra(OrderAccountChooseActivity.RETURN_VALUE);
                    if (!StringUtils.isEmpty(phone)) {
                        engine.currentOrder.setPassgerPhone(phone);
                        // Only the last five characters of the phone number are shown; an empty
                        // result clears the contact phone and restores the default label.
                        tv_account_desc.setText(phone.substring(phone.length() - 5));
                    } else {
                        engine.currentOrder.setPassgerPhone(null);
                        tv_account_desc.setText(R.string.lianxiwo);
                    }
                }
                break;
            case 500:
                if (resultCode == RESULT_OK) {
                    AddressInfo info = (AddressInfo) data.getExtras().get(PlaceChooseActivity.INTENT_DATA_ADDR);
                }
                break;
            case WHAT_REFRESH_LOC://登录页面返回
                if (resultCode == RESULT_OK) {
                    refreshViewAfterLogin(true);
                }
                break;
        }


    }

    /**
     * Handles the two polling loops and the engine's result codes.
     */
    @Override
    protected void handMsg(Message msg) {
        super.handMsg(msg);
        switch (msg.what) {
            case WHAT_REFRESH_LOC: //重新定位
                // Removing the message before rescheduling keeps only one tick pending, even when
                // a tick was also posted from onResume.
                handler.removeMessages(WHAT_REFRESH_LOC);
                BDLocation currentLocation = BaseApplication.getInstance().currentLocation;
                if (currentLocation != null) {
                    lastLatlngLoc = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                    if (currentMapMode == MODE_MAP_LOC) {
                        refreshBdMapCenter(lastLatlngLoc);
                    }
                    LogUtil.log(HomeActivity.class, "当前定位的位置：" + lastLatlngLoc.latitude + "," + lastLatlngLoc.longitude);
                    handler.sendEmptyMessageDelayed(WHAT_REFRESH_LOC, TIME_REFRESH_LOC);
                } else {
                    handler.sendEmptyMessageDelayed(WHAT_REFRESH_LOC, 500);
                }
                break;
            case WHAT_REFRESH_CARLIST://重新获取五秒一次
                engine.getAreaCarList();
                // Each tick fetches the car list and posts the next one, so the loop runs until
                // WHAT_REFRESH_CARLIST is removed.
                handler.sendEmptyMessageDelayed(WHAT_REFRESH_CARLIST, TIME_REFRESH_CARLIST);
                break;
            case 200://周边车辆数据已刷新
                showCarListOnMap(engine.currentAreaDriverList);
                break;
            case 202://周边没有车辆
                clearCarMarker();
                break;
            case 203://包车费用已估算
                // Opens the price row only if it is hidden, because showSpecarPayView(true) adds
                // the row height to the panel each time it is called; then the price replaces the
                // "estimating" text that eCost showed.
                if (ll_specar_paycon.getVisibility() != View.VISIBLE) {
                    showSpecarPayView(true);
                }
                ll_pay.setVisibility(View.VISIBLE);
                tv_cost_desc.setVisibility(View.INVISIBLE);
                tv_paydesc.setText("" + engine.specarCost.getReturnList().getTotalPrice());
                break;
        }
    }

    /**
     * 判断当前的用户是否登录
     * true登录
     */
    private boolean checkLoginMain() {
        // Same as checkLogin, but also shows a "please log in first" toast when the user is not
        // logged in.
        boolean isLogin = false;
        if (checkLogin()) {
            isLogin = true;
        } else {
            displayShort(getString(R.string.qingxiandenglu));
        }
        return isLogin;
    }

    /**
     * 跳转到选择地点页面
     */
    private void goChoosePlacePage(int requestCode, AddressInfo addressInfo) {
        // A null address is simply left out of the intent; the chooser is always asked to show
        // used places.
        Intent intent = new Intent(this, PlaceChooseActivity.class);
        if (addressInfo != null) {
            intent.putExtra(PlaceChooseActivity.EXTRA_ADDR, addressInfo);
        }
        intent.putExtra(PlaceChooseActivity.EXTRA_SHOWUSED, true);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 将小车展现到地图上
     */
    private void showCarListOnMap(List<AreaDriverInfo> list) {
        // The icon follows the order's car type. The map is cleared first, then one MarkerOptions
        // is reused with a new position for each driver, and every added overlay is kept in
        // carMarkerList for the next clear.
        BitmapDescriptor marker = null;
        if (engine.currentOrder.getOrderCarType() == Constants.CARTYPE_TAXI) {
            marker = taxiMarker;
        } else {
            marker = specarMarker;
        }
        clearCarMarker();
        MarkerOptions option = new MarkerOptions().icon(marker).draggable(false);
        LatLng target = null;
        for (AreaDriverInfo info : list) {
            target = new LatLng(Double.parseDouble(info.getLatitude()), Double.parseDouble(info.getLongitude()));
            option.position(target);
            carMarkerList.add((Marker) bdMap.addOverlay(option));
        }
    }

    /**
     * 清除之前地图上展现的marker对象
     */
    private void clearCarMarker() {
        // Removes each marker from the map, then empties the list so the same markers are not
        // removed twice.
        if (carMarkerList != null) {
            for (Marker m : carMarkerList) {
                m.remove();
            }
            carMarkerList.clear();
        }
    }

    /**
     * 刷新控件状态
     */
    private void refreshViewAfterLogin(boolean isLogin) {
        // The title's login link is shown only when logged out; the drawer shows the user's phone
        // or a login prompt, and the menu entry switches between login and logout text.
        if (isLogin) {
            tv_right.setVisibility(View.GONE);
            tv_user_name.setText(BaseApplication.getInstance().user.getPhone());
            tv_loginout.setText(R.string.loginout);
        } else {
            tv_right.setVisibility(View.VISIBLE);
            tv_user_name.setText(getString(R.string.qingxiandenglu));
            tv_loginout.setText(R.string.login);
        }
    }

    /**
     * 初始化地理编码监听
     */
    private void startMapGecoder() {
        // Only reverse-geocode results are used; a successful one becomes the pickup name in both
        // currentLocAddr and the order and updates both labels. A failed or null result leaves the
        // earlier address in place.
        bdMapUtils.initGeocoder(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    String showLoc = ModuleUtils.getMapShowLocMsgByRr(result);
                    engine.currentLocAddr.setName(showLoc);
                    engine.currentOrder.setStartAddr(showLoc);
                    tv_loc.setText(showLoc);
                    tv_start_desc.setText(showLoc);
                }
            }
        });
    }

    /**
     * 当地图中心点移动的时候 获取对应中心点的周边的车单
     */
    private void BdMapCentHasChanged(LatLng target) {
        // Runs when any map movement finishes, programmatic or by touch. The centre becomes the
        // pickup point, stored in the order as decimal strings, then nearby cars are requested and
        // the address is looked up asynchronously.
        engine.currentLocAddr.setLatLng(target);
        engine.currentOrder.setStartLat("" + target.latitude);
        engine.currentOrder.setStartLng("" + target.longitude);
        engine.getAreaCarList();
        bdMapUtils.reverseGeoCode(target);
    }

    /**
     * 刷新地图中心点位置 和 zoom大小
     */
    private void refreshBdMap(LatLng ll, float zoom) {
        // A zoom of zero or less keeps the current zoom and moves only the centre; the change is
        // animated, so the move-finished listener fires afterwards.
        MapStatus.Builder builder = new MapStatus.Builder().target(ll);
        if (zoom > 0) {
            builder.zoom(zoom);
        }
        MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(builder.build());
        bdMap.animateMapStatus(msu);
    }

    /**
     * 刷新地图中心点位置
     */
    private void refreshBdMapCenter(LatLng ll) {
        // Passes -1 so refreshBdMap keeps the current zoom.
        refreshBdMap(ll, -1);
    }


    /**
     * 选择出租车进入的页面中控件状态的操作
     */
    private void checkTaxi() {
        // Taxi mode hides the ride-hail classes and price row and resets the car type to 0.
        // Re-sending the car tick at once redraws the markers with the taxi icon without waiting
        // five seconds.
        engine.currentOrder.setOrderCarType(Constants.CARTYPE_TAXI);
        engine.currentOrder.setCarType(0);
        showSpecarPayView(false);
        ll_channels_specar.setVisibility(View.GONE);
        bt_call.setText(R.string.hujiaochuzuche);
        handler.removeMessages(WHAT_REFRESH_CARLIST);
        handler.sendEmptyMessage(WHAT_REFRESH_CARLIST);
    }

    /**
     * 选择网约车进入的页面中控件状态的操作
     */
    private void checkSpecar() {
        // If soft is already ticked, setChecked(true) would not fire the checkbox listener, so the
        // car type and estimate are set directly here; otherwise ticking soft fires the listener,
        // which does both.
        engine.currentOrder.setOrderCarType(Constants.CARTYPE_SPECAR);
        ll_channels_specar.setVisibility(View.VISIBLE);
        if (cb_ssx.isChecked()) {
            engine.currentOrder.setCarType(getSpecarType());
            eCost();
        } else {
            cb_ssx.setChecked(true);
        }
        bt_call.setText(R.string.hujiaoyuezuche);
        // The price row is opened only when both a start and an end address are known.
        if (!StringUtils.isEmpty(engine.currentOrder.getStartAddr()) && !StringUtils.isEmpty(engine.currentOrder.getEndAddr())) {
            showSpecarPayView(true);
        }
        handler.removeMessages(WHAT_REFRESH_CARLIST);
        handler.sendEmptyMessage(WHAT_REFRESH_CARLIST);
    }

    /**
     * 判断上车地点和下车地点有没有，如果有则计算包车价格
     */
    private void eCost() {
        // Runs only for ride-hail orders with both addresses set. It hides the price and shows the
        // "estimating" text until message 203 reports the engine's result.
        if (engine.currentOrder.getOrderCarType() == Constants.CARTYPE_SPECAR) {
            if (!StringUtils.isEmpty(engine.currentOrder.getStartAddr()) && !StringUtils.isEmpty(engine.currentOrder.getEndAddr())) {
                ll_pay.setVisibility(View.INVISIBLE);
                tv_cost_desc.setVisibility(View.VISIBLE);
                engine.ygSpecarCost("" + getEastCostType());
            }
        }
    }

    /**
     * 获取包车类型用来网络请求的
     */
    private int getEastCostType() {
        // Picks one class for the fare request, in the order soft, business, luxury; with nothing
        // ticked it falls back to soft. For example business plus luxury gives the business value.
        return softSelected ? Constants.CARTYPE_SPECAR_SOFT : (businessSelected ? Constants.CARTYPE_SPECAR_BUSINESS : (luxurySelected ? Constants.CARTYPE_SPECAR_HAOHUA : Constants.CARTYPE_SPECAR_SOFT));
    }

    /**
     * 控制界面布局
     */
    private void startOrderViewAnim(boolean isOpen) {
        // Animates the panel height as a fraction of its current height. The closed target is the
        // place block plus vertical padding plus the price row when it is visible; the open target
        // also adds ll_other. For example, a 600 px panel with a 200 px place block, 20 px padding
        // top and bottom and no price row closes to 240 / 600 = 0.4, so it ends at 240 px.
        final float height = cll_order.getHeight();
        float end = 0;
        int payheight = 0;
        if (ll_specar_paycon.getVisibility() == View.VISIBLE) {
            payheight = ll_specar_paycon.getLayoutParams().height;
        }
        if (isOpen) {
            end = ((float) ll_other.getHeight() + ll_place.getMeasuredHeight() + cll_order.getPaddingTop() + cll_order.getPaddingBottom() + payheight) / height;
        } else {
            end = ((float) ll_place.getHeight() + cll_order.getPaddingTop() + cll_order.getPaddingBottom() + payheight) / height;
        }
        // The animated value on the custom layout's wdl property is read back in the update
        // listener, which multiplies the starting height by it and writes it to the layout params.
        ObjectAnimator scr = ObjectAnimator.ofFloat(cll_order, "wdl", 1f, end);
        scr.start();
        scr.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                ViewGroup.LayoutParams layoutParams = cll_order.getLayoutParams();
                layoutParams.height = (int) (height * (float) valueAnimator.getAnimatedValue());
                cll_order.setLayoutParams(layoutParams);
            }
        });
    }


    /**
     * Created in init; holds the current order, the pickup address, the nearby-driver list and the
     * fare estimate that this screen reads and fills.
     */
    private CallCarEngine engine;

    /**
     * Adds or subtracts the price row's fixed layout height from the panel's current height.
     * Hiding returns early when the row is already gone so its height is not taken away twice;
     * showing has no such guard.
     */
    private void showSpecarPayView(boolean isShow) {
        int height = 0;
        if (isShow) {
            ll_specar_paycon.setVisibility(View.VISIBLE);
            height += cll_order.getHeight();
            height += ll_specar_paycon.getLayoutParams().height;
        } else {
            if (ll_specar_paycon.getVisibility() == View.GONE) {
                return;
            }
            height = cll_order.getHeight();
            height -= ll_specar_paycon.getLayoutParams().height;
            ll_specar_paycon.setVisibility(View.GONE);

        }
        ViewGroup.LayoutParams layoutParams = cll_order.getLayoutParams();
        layoutParams.height = height;
        cll_order.setLayoutParams(layoutParams);
    }

    /**
     * 初始化findview
     */
    private void initViews() {
        // Finds all views; login-dependent labels are set once here, and bdMap is fetched so later
        // setup can use it.
        ll_user = (LinearLayout) findViewById(R.id.indexmenu_user);
        tv_user_name = (TextView) findViewById(R.id.indexmenu_user_name);

        ll_callcar = (LinearLayout) findViewById(R.id.indexmenu_callcar);
        ll_history = (LinearLayout) findViewById(R.id.indexmenu_history);
        ll_wallect = (LinearLayout) findViewById(R.id.indexmenu_wallect);
        ll_setting = (LinearLayout) findViewById(R.id.indexmenu_setting);
        ll_about = (LinearLayout) findViewById(R.id.indexmenu_about);
        ll_callcenter = (LinearLayout) findViewById(R.id.indexmenu_callcenter);

        ll_loginorout = (LinearLayout) findViewById(R.id.indexmenu_loginorout_con);
        tv_loginout = (TextView) findViewById(R.id.indexmenu_loginorout);

        iv_left = (ImageView) findViewById(R.id.title_left);
        tv_title = (TextView) findViewById(R.id.title);
        tv_right = (TextView) findViewById(R.id.title_right_tv);

        dl_menu = (DrawerLayout) findViewById(R.id.home_menu);
        bt_call = (Button) findViewById(R.id.carcall_call);
        cll_order = (CustomeLinearLayout) findViewById(R.id.orderdetails_conn);
        ll_other = (LinearLayout) findViewById(R.id.orderdetails_other);
        ll_place = (LinearLayout) findViewById(R.id.orderdetails_place);
        ll_start = (LinearLayout) findViewById(R.id.order_details_start);
        tv_start_desc = (TextView) findViewById(R.id.order_details_start_desc);

        ll_end = (LinearLayout) findViewById(R.id.order_details_end);
        tv_end_desc = (TextView) findViewById(R.id.order_details_end_desc);

        ll_date = (LinearLayout) findViewById(R.id.order_details_date);
        tv_date_desc = (TextView) findViewById(R.id.order_details_date_desc);

        ll_account = (LinearLayout) findViewById(R.id.order_details_account);
        tv_account_desc = (TextView) findViewById(R.id.order_details_account_desc);

        ll_tip = (LinearLayout) findViewById(R.id.order_details_tip);
        tv_tip_desc = (TextView) findViewById(R.id.order_details_tip_desc);
        ll_specar_paycon = (LinearLayout) findViewById(R.id.order_details_pay_con);//底部价格视图
        ll_pay = (LinearLayout) findViewById(R.id.order_details_pay);
        tv_paydesc = (TextView) findViewById(R.id.order_details_pay_desc);
        tv_cost_desc = (TextView) findViewById(R.id.order_details_fygsz);

        rg_channels = (RadioGroup) findViewById(R.id.channel_cons);
        rb_taxi = (RadioButton) findViewById(R.id.channel_taxi);
        ll_channels_specar = (LinearLayout) findViewById(R.id.channel_specar_channels);
        cb_ssx = (CheckBox) findViewById(R.id.channel_specar_soft);
        cb_swx = (CheckBox) findViewById(R.id.channel_specar_business);
        cb_hhx = (CheckBox) findViewById(R.id.channel_specar_haohua);

        bdMapView = (MapView) findViewById(R.id.indexcall_mapshow_map);
        tv_loc = (TextView) findViewById(R.id.indexcall_mapshow_loc);
        iv_locback = (ImageView) findViewById(R.id.indexcall_mapshow_location);
        ll_loc = (LinearLayout) findViewById(R.id.indexcall_mapshow_desc);
        refreshViewAfterLogin(checkLogin());
        bdMap = bdMapView.getMap();

        InitView.initBdmapView(bdMapView);//初始化地图控件
    }

    /**
     * Mirror the three ride-hail checkboxes and are written only by the shared checkbox listener
     * in setListeners.
     */
    private boolean softSelected = false, businessSelected = false, luxurySelected = false;

    /**
     * Registers the click, radio, checkbox, sliding, map and text listeners; it needs initViews to
     * have run first.
     */
    private void setListeners() {
        //侧滑栏的跳转
        ll_user.setOnClickListener(this);
        ll_callcar.setOnClickListener(this);
        ll_history.setOnClickListener(this);
        ll_wallect.setOnClickListener(this);
        ll_setting.setOnClickListener(this);
        ll_about.setOnClickListener(this);
        ll_loginorout.setOnClickListener(this);
        ll_callcenter.setOnClickListener(this);


        //底部区域的事件
        ll_pay.setOnClickListener(this);

        //顶部相关事件
        iv_left.setOnClickListener(this);
        tv_right.setOnClickListener(this);

        //地图相关跳转,
        ll_loc.setOnClickListener(this);
        iv_locback.setOnClickListener(this);

        //时间
        ll_date.setOnClickListener(this);

        //联系方式
        ll_account.setOnClickListener(this);

        //打赏
        ll_tip.setOnClickListener(this);

        ll_start.setOnClickListener(this);
        ll_end.setOnClickListener(this);
        bt_call.setOnClickListener(this);
        //切换出租车和网约车
        rg_channels.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Switching radio buttons swaps between the taxi and ride-hail modes of the panel.
                if (i == R.id.channel_taxi) {
                    checkTaxi();
                } else if (i == R.id.channel_specar) {
                    checkSpecar();
                }
            }
        });
        CompoundButton.OnCheckedChangeListener cbSpecarChangelistener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                switch (compoundButton.getId()) {
                    case R.id.channel_specar_soft:
                        softSelected = b;
                        break;
                    case R.id.channel_specar_business:
                        businessSelected = b;
                        break;
                    case R.id.channel_specar_haohua:
                        luxurySelected = b;
                        break;
                }
                engine.currentOrder.setCarType(getSpecarType());
                eCost();
            }
        };
        cb_hhx.setOnCheckedChangeListener(cbSpecarChangelistener);
        cb_swx.setOnCheckedChangeListener(cbSpecarChangelistener);
        cb_ssx.setOnCheckedChangeListener(cbSpecarChangelistener);

        cll_order.setListener(new CustomeLinearLayout.SlidingListener() {
            @Override
            public void silding(int dri) {
                // A direction of 1 collapses the panel and any other value expands it.
                if (dri == 1) {
                    startOrderViewAnim(false);
                } else {
                    startOrderViewAnim(true);
                }
            }
        });
        bdMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Only the finish event is used, so dragging the map sends no car or address
                // requests until it stops.
                BdMapCentHasChanged(mapStatus.target);
            }
        });
        bdMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Any touch on the map leaves follow mode, so location ticks stop re-centring it.
                if (currentMapMode == MODE_MAP_LOC) {
                    currentMapMode = MODE_MAP_DIY;
                }
            }
        });

        // A change to the start or end label calls eCost again; the start label changes after
        // every reverse-geocode, so each map move can lead to a new fare estimate.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                eCost();
            }
        };
        tv_start_desc.addTextChangedListener(textWatcher);
        tv_end_desc.addTextChangedListener(textWatcher);
    }
}
