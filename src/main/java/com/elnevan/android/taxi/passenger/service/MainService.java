/*
 * Bound Android service that does background work on numeric commands: downloading an update
 * package, Baidu location tracking, refreshing user details, and a TCP connection used to send
 * messages. Callers bind, take the service from localBinder, and call doCommond. A download runs
 * on a worker thread, and its finish is passed through handler to post a notification. Tapping
 * that notification sends a package-restricted broadcast, which the receiver installs only if its
 * path equals downloadedApkPath. Location fixes are written into the BaseApplication singleton.
 * The TCP listener callbacks set and clear nsession, which sendMessageToControlCen needs to be
 * non-null.
 */
package com.elnevan.android.taxi.passenger.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.elnevan.android.taxi.passenger.BaseApplication;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.db.dao.UserDao;
import com.elnevan.android.taxi.passenger.engine.api.remote.PlatformApi;
import com.elnevan.android.taxi.passenger.engine.control.TcpClient;
import com.elnevan.android.taxi.passenger.entity.User;
import com.elnevan.android.taxi.passenger.utils.DownLoadUtils;
import com.elnevan.android.taxi.passenger.utils.ThreadManger;
import com.mivarex.utils.data.GsonUtils;
import com.mivarex.utils.data.StringUtils;
import com.mivarex.utils.debug.LogUtil;
import com.mivarex.utils.system.AppUtils;

import java.io.File;

import org.apache.mina.core.session.IoSession;

/**
 * 后台服务：下载更新、百度定位、调度连接
 */
public class MainService extends Service {
    /**
     * Command codes for doCommond. A code with no matching case does nothing and still returns
     * true.
     */
    public static final int COMMOND_DOWN_APK = 0x01;
    public static final int COMMOND_CONTROL_START = 0x14;
    public static final int COMMOND_CONTROL_STOP = 0x15;
    public static final int COMMOND_CONTROL_SEND = 0x16;
    public static final int COMMOND_REFRESH_USERDETAILS = 0x00;
    public static final int COMMOND_LOC_START = 0x1e;
    public static final int COMMOND_LOC_STOP = 0x1f;
    public static final int COMMOND_LOC_REQUEST = 0x20;
    /**
     * 下载完成的
     */
    private static final int WHAT_DOWNAPK_FINISH = 100;
    /**
     * Created and configured on the first start only, then reused by later start, stop and request
     * calls.
     */
    private LocationClient locationClient;
    /**
     * 本服务下载完成的apk路径
     */
    private volatile String downloadedApkPath;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder, but every binder hands back this same service instance.
        return new localBinder();
    }

    public class localBinder extends Binder {
        public MainService getService() {
            return MainService.this;
        }
    }

    /**
     * value is used only by the download command (as the URL) and the send command (as the JSON
     * text), and the other commands ignore it. The return is false only when a send finds no open
     * session.
     */
    public boolean doCommond(int what, String value) {
        // 只有发送调度消息的命令会返回失败
        boolean sucess = true;
        switch (what) {
            case COMMOND_DOWN_APK:
                downNewApkBackGround(value);
                break;

            case COMMOND_LOC_REQUEST:
                requestLocation();
                break;

            case COMMOND_LOC_START:
                startLocationClient();
                break;

            case COMMOND_LOC_STOP:
                stopLocationClient();
                break;

            case COMMOND_CONTROL_START:
                startControlService();
                break;

            case COMMOND_CONTROL_STOP:
                stopConnClient();
                break;

            case COMMOND_REFRESH_USERDETAILS:
                refreshUserDetails();
                break;

            case COMMOND_CONTROL_SEND:
                sucess = sendMessageToControlCen(value);
                break;
        }
        return sucess;
    }

    /**
     * 刷新用户信息
     */
    public void refreshUserDetails() {
        // Needs BaseApplication's user to be non-null, because its work number is read before the
        // request. An empty response changes nothing. Otherwise the parsed User updates the
        // database row and replaces the in-memory user, in that order. Errors are dropped
        // silently.
        PlatformApi.getUserDetails(BaseApplication.getInstance().user.getWorkNo(), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                if (!StringUtils.isEmpty(response.toString())) {
                    User details = GsonUtils.getObj(response.toString(), User.class);
                    UserDao dao = new UserDao(BaseApplication.getInstance());
                    dao.upUser(details);
                    BaseApplication.getInstance().user = details;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * The install receiver is registered before the download starts, so it is already listening by
     * the time the notification can be tapped. The file is saved as update.apk under the rrcx/tmp
     * path given to DownLoadUtils. Progress and errors are only logged.
     */
    public void downNewApkBackGround(final String url) {
        registerInstallReciver();
        ThreadManger.getInstance().exec(new Runnable() {
            @Override
            public void run() {
                DownLoadUtils.downFile(url, "update.apk", "rrcx" + File.separator + "tmp", new DownLoadUtils.DownLoadListener() {
                    @Override
                    public void downLoad(int countSize, int currentSize) {
                        LogUtil.log_d("mainservice", "当前进度:" + currentSize + "/" + countSize);
                    }

                    @Override
                    public void downFinish(String apkpath) {
                        LogUtil.log_d("mainservice", "下载完成");
                        // The path is handed to handler instead of being used inside the callback,
                        // so the notification is built on the handler's thread rather than the
                        // download thread.
                        Message msg = Message.obtain();
                        msg.what = WHAT_DOWNAPK_FINISH;
                        msg.obj = apkpath;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void downError(String e) {
                        LogUtil.log_d("mainservice", "下载失败：" + e);
                    }
                });
            }
        });
    }

    /**
     * Created without an explicit Looper, so it binds to the looper of the thread that constructs
     * the service.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_DOWNAPK_FINISH:
                    LogUtil.log_d("mainservice", "下载完成:" + msg.obj);
                    sendNotifaticonDownFinish((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * downloadedApkPath is set before the intent is built, so the receiver's equality check
     * matches this download. The request code is the current time in seconds. For example,
     * 12345678 ms gives rqc 12345, so notifications from different seconds get separate
     * PendingIntents, while FLAG_UPDATE_CURRENT refreshes the path extra within the same second.
     * The fixed id 2 makes each new notification replace the previous one.
     */
    public void sendNotifaticonDownFinish(String apkpath) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplicationContext());
        mBuilder.setTicker(getString(R.string.gengxinwancheng));
        mBuilder.setContentTitle(getString(R.string.gengxinwancheng));
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentText(getString(R.string.dianjianzhuang));
        mBuilder.setAutoCancel(true);
        downloadedApkPath = apkpath;
        Intent clickIntent = new Intent("apk_hasdown");
        clickIntent.setPackage(getPackageName());
        clickIntent.putExtra("path", apkpath);
        int rqc = (int) (System.currentTimeMillis() / 1000);
        PendingIntent contentIntent = PendingIntent.getBroadcast(getApplicationContext(), rqc, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.notify(2, mBuilder.build());
    }

    /**
     * Every call registers another receiver for "apk_hasdown". A null or stale path returns early
     * before any install is attempted.
     */
    public void registerInstallReciver() {
        BroadcastReceiver br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent data) {
                String path_install = data.getStringExtra("path");
                if (path_install == null || !path_install.equals(downloadedApkPath)) {
                    return;
                }
                LogUtil.log_d("mainservice", "安装的apk目录：" + path_install);
                AppUtils.installApk(new File(path_install), getApplicationContext());
            }
        };
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("apk_hasdown");
        registerReceiver(br, iFilter);
    }


    /**
     * 开始百度定位
     */
    private void startLocationClient() {
        // The options apply only on the first start, with fixes requested every 3000 ms in bd09ll
        // coordinates and with address, description and POI data. Later calls skip them and just
        // restart the existing client.
        if (locationClient == null) {
            locationClient = new LocationClient(getApplicationContext());
            LocationClientOption mOption = new LocationClientOption();
            mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度
            mOption.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度,默认gcj02
            mOption.setScanSpan(3000); // 设置发起定位请求的时间间隔,单位ms
            mOption.setIsNeedAddress(true); // 返回的定位结果包含地址信息
            mOption.setIsNeedLocationDescribe(true); // 返回的定位结果包含地址描述
            mOption.setNeedDeviceDirect(false); // 设置返回的定位结果是否包含手机机头的方向
            mOption.setLocationNotify(false); // 设置是否当gps有效时按照1S/1次频率输出GPS结果
            mOption.setIgnoreKillProcess(true); // 定位SDK内部是一个SERVICE,并放到独立进程。设置是否在stop的时候杀死这个进程,默认杀死
            mOption.setIsNeedLocationDescribe(true); // 设置是否需要位置语义化结果,可以在BDLocation.getLocationDescribe里得到,结果类似于“在北京天安门附近”
            mOption.setIsNeedLocationPoiList(true); // 设置是否需要POI结果,可以在BDLocation.getPoi里得到
            mOption.SetIgnoreCacheException(false); // 设置是否收集CRASH信息,默认收集
            locationClient.setLocOption(mOption);
            locationClient.registerLocationListener(new myBdLocationListener());
        }
        locationClient.start();
    }

    /**
     * Does nothing if the client has never been started.
     */
    private void stopLocationClient() {
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    /**
     * Does nothing before the first start, because locationClient is still null.
     */
    private void requestLocation() {
        if (locationClient != null) {
            locationClient.requestLocation();
        }
    }

    private class myBdLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            LogUtil.log("mainservice", "百度定位结果:" + bdLocation.getLongitude() + "," + bdLocation.getLatitude());
            // The city is taken only while it is empty, so the first fix with a city fills it and
            // later fixes leave it alone. The location itself is overwritten on every fix.
            if (StringUtils.isEmpty(BaseApplication.getInstance().current_city)){
                BaseApplication.getInstance().current_city = bdLocation.getCity();
            }
            BaseApplication.getInstance().currentLocation = bdLocation;
        }
    }

    private TcpClient tcpClient;
    /**
     * Non-null only between the listener's connected and sessionClosed callbacks, and also cleared
     * by stopConnClient.
     */
    private IoSession nsession;

    /**
     * 开启调度连接
     */
    private void startControlService() {
        // A new client starts only when there is none or the old one is no longer alive, so
        // repeated starts while it is alive do nothing. It runs on its own new thread.
        if (tcpClient == null || !tcpClient.isAlive()) {
            tcpClient = new TcpClient();
            tcpClient.setListener(new TcpClient.SocketEngineListener() {
                @Override
                public void connected(IoSession session) {
                    nsession = session;
                }

                @Override
                public void sessionClosed() {
                    nsession = null;
                }
            });
            new Thread(tcpClient).start();
        }
    }

    /**
     * Returns false when no session is open. True means only that the write was issued, not that
     * the message arrived.
     */
    private boolean sendMessageToControlCen(String json) {
        boolean sucess = false;
        if (nsession == null) {
            sucess = false;
        } else {
            LogUtil.log_d("control_center", "向调度发送消息：" + json);
            nsession.write(json);
            sucess = true;
        }
        return sucess;
    }

    /**
     * 关闭调度
     */
    private void stopConnClient() {
        // Both fields are cleared even if no client existed, so the next start builds a fresh
        // client.
        if (tcpClient != null) {
            tcpClient.stop();
        }
        nsession = null;
        tcpClient = null;
    }
}
