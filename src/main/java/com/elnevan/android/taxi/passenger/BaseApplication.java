/*
 * Sets up process-wide state in a fixed order: onCreate stores the instance, initialises the HTTP
 * client, the engine and the image loader, and only then binds MainService. Binding completes
 * later through mainServiceConnection, which stores the service and starts location and the
 * dispatch connection. The public fields are shared state that other classes read and write
 * through getInstance(), so they carry no locking of their own.
 */
package com.elnevan.android.taxi.passenger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.elnevan.android.taxi.passenger.engine.EngineUtils;
import com.elnevan.android.taxi.passenger.engine.api.HttpClient;
import com.elnevan.android.taxi.passenger.entity.User;
import com.elnevan.android.taxi.passenger.entity.api.CurrentOrderCost;
import com.elnevan.android.taxi.passenger.service.MainService;
import com.elnevan.android.taxi.passenger.ui.view.InitView;
import com.elnevan.android.taxi.passenger.util.MyApp;
import com.mivarex.utils.debug.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：初始化网络请求、引擎、图片加载，绑定后台服务 MainService。
 * 服务绑定后开始百度定位，并为已登录的用户开启调度连接(EngineUtils.doAfterMainServiceLoginSuccess)。
 */
public class BaseApplication extends MyApp {

    /**
     * Assigned at the start of onCreate, so getInstance() returns null only before the application
     * object has been created.
     */
    private static BaseApplication instance;

    /**
     * 当前登录用户，未登录为null
     */
    public User user;
    /**
     * 绑定后的后台服务，未绑定为null
     */
    public MainService mainService;
    /**
     * 最近一次百度定位结果(MainService 写入)
     */
    public BDLocation currentLocation;
    /**
     * 当前城市(第一次定位得到)
     */
    public String current_city;
    /**
     * 发给调度中心的消息流水号
     */
    public int serial_no;
    /**
     * 行驶中订单最近一次的实时计费
     */
    public CurrentOrderCost.DataListEntity currentRunningInfo;
    /**
     * 本次微信支付的结果是否已处理
     */
    public boolean isReceiveWxPayResult;

    private final ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A binder of any other type is ignored: mainService stays null and neither location
            // nor the dispatch connection is started.
            if (!(service instanceof MainService.localBinder)) {
                return;
            }
            LogUtil.log_d("application", "MainService 已绑定");
            mainService = ((MainService.localBinder) service).getService();
            // Location and the dispatch connection start only here, after a successful bind, not
            // in onCreate; they run after mainService is assigned.
            EngineUtils.getInstance().startLocClient();
            EngineUtils.getInstance().doAfterMainServiceLoginSuccess();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the service reference is cleared; user, location and the other fields keep
            // their last values.
            mainService = null;
        }
    };

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate and the init calls, so any of them that call getInstance()
        // already get this object.
        instance = this;
        super.onCreate();
        HttpClient.initHttpClient(this);
        EngineUtils.init();
        initImageLoader();
        // bindService returns before the connection exists, so mainService is still null right
        // after onCreate until onServiceConnected runs.
        bindService(new Intent(this, MainService.class), mainServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(InitView.getDisplayOptions())
                .build();
        ImageLoader.getInstance().init(config);
    }
}
