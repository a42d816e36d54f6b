/*
 * Supports app startup by counting launches in shared preferences, so a first start can be told
 * from later ones, and by asking the platform for the newest app version. The version check is
 * asynchronous: Volley listeners parse the reply into the public version field and report the
 * outcome through the inherited BaseEngine callback. A success message carries the version
 * comparison in msg.obj, and every failure path sends CODE_CHECK_ERR.
 */
package com.elnevan.android.taxi.passenger.engine;

import android.content.Context;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnevan.android.taxi.passenger.engine.api.remote.PlatformApi;
import com.elnevan.android.taxi.passenger.entity.api.AppVersion;
import com.mivarex.utils.data.GsonUtils;
import com.mivarex.utils.data.SpUtils;
import com.mivarex.utils.data.StringUtils;
import com.mivarex.utils.system.AppUtils;

/**
 * 辅助APP主启动流程的引擎
 */
public class AppInitEngine extends BaseEngine {
    public static final int CODE_CHECK_SUCCESS = 100;
    public static final int CODE_CHECK_ERR = 101;
    public AppVersion version;

    public AppInitEngine(Context context) {
        super(context);
    }

    /**
     * Increments and saves the stored count on every call, then returns false only when the new
     * count is 1. On a fresh install 0 becomes 1 and the result is false, so a second call in the
     * same run returns true.
     */
    public boolean checkhasLauched() {
        int i = (int) SpUtils.getParam(context, "lauch_count", 0);
        i++;
        SpUtils.setParam(context, "lauch_count", i);


        return i != 1;
    }

    public void checkAppVersion() {
        PlatformApi.checkNewVersion(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // An empty body and a body that Gson cannot map to AppVersion both end as
                // CODE_CHECK_ERR, the same as a network failure.
                if (StringUtils.isEmpty(response.toString())) {
                    sendEmptyMsgToUser(CODE_CHECK_ERR);
                } else {
                    version = GsonUtils.getObj(response.toString(), AppVersion.class);
                    if (version == null) {
                        sendEmptyMsgToUser(CODE_CHECK_ERR);
                    } else {
                        int compare = version.compareVersion(AppUtils.getVersionName(context));
                        Message msg = Message.obtain();
                        msg.what = CODE_CHECK_SUCCESS;
                        // The int result is autoboxed to an Integer, so receivers must cast
                        // msg.obj back to Integer.
                        msg.obj = compare;
                        sendMsgToUser(msg);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sendEmptyMsgToUser(CODE_CHECK_ERR);
            }
        });
    }

}
