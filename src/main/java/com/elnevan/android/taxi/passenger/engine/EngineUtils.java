/*
 * Process-wide singleton that ties login state to the main service held on BaseApplication. Login
 * saves the work number in preferences, prefers the user record stored in the database, and then,
 * once mainService exists, starts the control center and sends command 0 a single time per login.
 * A remembered user id is replayed through the same path at startup. Service actions go out as int
 * commands through doServiceCommond, which returns false while no service is bound. The class also
 * sends local broadcasts and posts an order-status notification that opens the order screen on top
 * of the home screen.
 */
package com.elnevan.android.taxi.passenger.engine;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;

import com.elnevan.android.taxi.passenger.BaseApplication;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.db.dao.UserDao;
import com.elnevan.android.taxi.passenger.entity.User;
import com.elnevan.android.taxi.passenger.ui.activity.HomeActivity;
import com.elnevan.android.taxi.passenger.ui.activity.OrderStatusActivity;
import com.mivarex.utils.data.SpUtils;
import com.mivarex.utils.data.StringUtils;

import java.io.Serializable;

/**
 * 引擎帮助类
 */
public class EngineUtils {
    /**
     * init and getInstance both create this single instance on first use.
     */
    private static EngineUtils instance;

    private BaseApplication baseApplication;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Stays true until post-login service setup has run. loginSuccess sets it again so that each
     * login repeats the setup once.
     */
    private boolean needDoAfterMainServiceBind = true;

    private EngineUtils() {
        baseApplication = BaseApplication.getInstance();
    }
    public static void init() {
        if (instance == null) {
            instance = new EngineUtils();
        }
    }

    public static EngineUtils getInstance() {
        if (instance == null) {
            instance = new EngineUtils();
        }
        return instance;
    }

    public boolean isUserLogin() {
        return baseApplication.user != null;
    }

    public void doAfterMainServiceLoginSuccess() {
        // If the service is not bound yet, the flag stays set, so a later call made once
        // mainService exists still runs the setup.
        if (baseApplication.mainService == null || !needDoAfterMainServiceBind) return;
        if (isUserLogin()) {
            //开启推送服务,开启订单状态
            startControlCenter();
            doServiceCommond(0, null);
            // Cleared only after both commands are sent, and only for a logged-in user.
            needDoAfterMainServiceBind = false;
        }
    }

    public void loginSuccess(User user) {
        if (user == null) return;
        // Saves the work number under "user_id" so checkRemberUser can restore the session on the
        // next start.
        SpUtils.setParam(baseApplication.getApplicationContext(), "user_id", user.getWorkNo());
        UserDao userDao = new UserDao(baseApplication.getApplicationContext());
        User dbUser = userDao.getUserByID(user.getWorkNo());
        // A stored database record replaces the passed user, so values carried only by the
        // argument are dropped when a record exists.
        if (dbUser != null) {
            user = dbUser;
        }
        baseApplication.user = user;
        needDoAfterMainServiceBind = true;
        doAfterMainServiceLoginSuccess();
    }

    /**
     * Clears the saved id, deletes the database record and clears the in-memory user. It reads
     * user.getWorkNo, so a user must be logged in. It sends no stop command to the service.
     */
    public void loginOut() {
        SpUtils.setParam(baseApplication.getApplicationContext(), "user_id", "");
        UserDao userDao = new UserDao(baseApplication.getApplicationContext());
        userDao.delUserByID(baseApplication.user.getWorkNo());
        baseApplication.user = null;
    }

    /**
     * Rebuilds a session from the saved work number alone; loginSuccess then swaps in the database
     * record when one exists.
     */
    public void checkRemberUser() {
        String userID = (String) SpUtils.getParam(baseApplication.getApplicationContext(), "user_id", "");
        if (!StringUtils.isEmpty(userID)) {
            User u = new User();
            u.setWorkNo(userID);
            loginSuccess(u);
        }
    }

    /**
     * The start, stop and request wrappers send fixed command codes and discard the result; only
     * sendControlCmd returns it.
     */
    public void startLocClient() {
        doServiceCommond(30, null);
    }

    public void stopLocClient() {
        doServiceCommond(31, null);
    }

    public void requestLoc() {
        doServiceCommond(32, null);
    }

    public void startControlCenter() {
        doServiceCommond(20, null);
    }

    public void stopControlCenter() {
        doServiceCommond(21, null);
    }

    public boolean sendControlCmd(String cmd) {
        return doServiceCommond(22, cmd);
    }
    /**
     * Returns the service's result, or false when mainService is null, in which case the command
     * is lost.
     */
    public boolean doServiceCommond(int cmd, String object) {
        if (baseApplication.mainService != null) {
            return baseApplication.mainService.doCommond(cmd, object);
        }
        return false;
    }

    public void sendLocalBrocast(String action, Serializable object) {
        // The broadcast manager is fetched on the first send and reused afterwards.
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(baseApplication.getApplicationContext());
        }
        Intent intent = new Intent();
        intent.setAction(action);
        // The "value" extra is added only for non-null objects, so receivers must handle it being
        // absent. There are two overloads because Intent has separate putExtra methods for String
        // and Serializable.
        if (object != null) {
            intent.putExtra("value", object);
        }
        localBroadcastManager.sendBroadcast(intent);
    }
    public void sendLocalBrocast(String action, String object) {
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(baseApplication.getApplicationContext());
        }
        Intent intent = new Intent();
        intent.setAction(action);
        if (object != null) {
            intent.putExtra("value", object);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    public void sendOrderStatusNotifyCation(String tiltle, String msg, String order) {
        // Notification id 2 is fixed, so each new order-status notification replaces the previous
        // one.
        NotificationManager nm = (NotificationManager) baseApplication.getSystemService(baseApplication.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(baseApplication.getApplicationContext());
        mBuilder.setTicker(tiltle);
        mBuilder.setContentTitle(tiltle);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentText(msg);
        mBuilder.setAutoCancel(true);

        Intent resultIntent = new Intent(baseApplication.getApplicationContext(), OrderStatusActivity.class);
        resultIntent.putExtra("orderserno", order);
        // Builds the back stack as HomeActivity's declared parents, then HomeActivity, then
        // OrderStatusActivity, so Back from the opened order returns to home.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(baseApplication.getApplicationContext());
        stackBuilder.addParentStack(HomeActivity.class);
        stackBuilder.addNextIntent(new Intent(baseApplication.getApplicationContext(), HomeActivity.class));
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes a pending PendingIntent take the newest
        // order number in its extras.
        PendingIntent pIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pIntent);
        nm.notify(2, mBuilder.build());
    }

}
