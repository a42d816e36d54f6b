/*
 * Backs the main-screen car-hailing flow. The caller sets currentLocAddr and currentOrder, then
 * fetches nearby cars, fills order defaults before sending, and requests a fare estimate. Platform
 * replies arrive through Volley listeners, are parsed into the public fields currentAreaDriverList
 * and specarCost, and are announced to the registered callback with the MSG_ codes. With no
 * explicit constructor, BaseEngine's no-arg constructor runs and context stays null.
 */
package com.elnevan.android.taxi.passenger.engine;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnevan.android.taxi.passenger.BaseApplication;
import com.elnevan.android.taxi.passenger.engine.api.remote.PlatformApi;
import com.elnevan.android.taxi.passenger.entity.AddressInfo;
import com.elnevan.android.taxi.passenger.entity.Order;
import com.elnevan.android.taxi.passenger.entity.api.AreaDriverInfo;
import com.elnevan.android.taxi.passenger.entity.api.ESpecarCost;
import com.mivarex.utils.data.GsonUtils;
import com.mivarex.utils.data.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 辅助主页面叫车的引擎
 */
public class CallCarEngine extends BaseEngine {

    public static final int MSG_GETAREACAR_SUCCESS = 200;
    public static final int MSG_GETAREACAR_ERROR = 201;
    public static final int MSG_GETAREACAR_NODATA = 202;
    public static final int MSG_GETCOST_SUCCESS = 203;
    /**
     * Shared state: the caller sets currentLocAddr and currentOrder before calling getAreaCarList
     * or ygSpecarCost, which read them directly, and the callbacks write the list and the cost for
     * the caller to read after a message arrives.
     */
    public List<AreaDriverInfo> currentAreaDriverList;
    public AddressInfo currentLocAddr;
    public Order currentOrder;
    public ESpecarCost specarCost;
    /**
     * 获得周围车辆列表
     */
    public void getAreaCarList() {
        String lat = currentLocAddr.getLati();
        String lon = currentLocAddr.getLongi();
        int carType = currentOrder.getOrderCarType();
        // With a missing coordinate the method returns without sending any message, so the caller
        // gets no reply at all.
        if (StringUtils.isEmpty(lat) || StringUtils.isEmpty(lon)) return;
        PlatformApi.getAreaCarList(lat, lon, carType, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String result = response.toString();
                if (StringUtils.isEmpty(result)) {
                    sendEmptyMsgToUser(MSG_GETAREACAR_ERROR);
                } else {
                    try {
                        JSONObject object = new JSONObject(result);
                        // getJSONArray throws when "CarList" is absent; the catch below turns that
                        // into MSG_GETAREACAR_ERROR.
                        JSONArray array = object.getJSONArray("CarList");
                        // An empty array sends NODATA and leaves currentAreaDriverList holding the
                        // previous result.
                        if (array.length() > 0) {
                            currentAreaDriverList = GsonUtils.fromJsonArray(array.toString(), AreaDriverInfo.class);
                            sendEmptyMsgToUser(MSG_GETAREACAR_SUCCESS);
                        } else {
                            sendEmptyMsgToUser(MSG_GETAREACAR_NODATA);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendEmptyMsgToUser(MSG_GETAREACAR_ERROR);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sendEmptyMsgToUser(MSG_GETAREACAR_ERROR);
            }
        });
    }

    /**
     * 检测订单的有效性
     * @return
     */
    public boolean checkSendOrder() {
        // Stamps the creation time and, when the order has no passenger phone, copies the
        // logged-in user's phone; that branch needs a logged-in user. The method returns true in
        // every case.
        currentOrder.setCreateDate(new Date());
        if (StringUtils.isEmpty(currentOrder.getPassgerPhone())) {
            currentOrder.setPassgerPhone(BaseApplication.getInstance().user.getPhone());
        }
        return true;
    }



    public void ygSpecarCost(String carLevel) {
        Date takeDate;
        // An empty book date means a ride now. A book date that fails to parse against
        // yyMMddHHmmss also falls back to the current time.
        if (StringUtils.isEmpty(currentOrder.getBookDate())) {
            takeDate = new Date();
        } else {
            SimpleDateFormat bDateFormat = new SimpleDateFormat("yyMMddHHmmss");
            try {
                takeDate = bDateFormat.parse(currentOrder.getBookDate());
            } catch (ParseException e) {
                e.printStackTrace();
                takeDate = new Date();
            }
        }
        // The estimate request takes the time in yyyy-MM-dd HH:mm:ss form, so the parsed book date
        // is reformatted here.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String takeDateStr = format.format(takeDate);
        PlatformApi.estimateSpecarCost(currentOrder.getStartAddr(), currentOrder.getStartLat(), currentOrder.getStartLng(),
                currentOrder.getEndAddr(), currentOrder.getEndLat(), currentOrder.getEndLng(), carLevel,
                takeDateStr, BaseApplication.getInstance().user == null ? "" : BaseApplication.getInstance().user.getWorkNo(), new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        parseCostJson(response.toString());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error goes through parseCostJson with null, which sends no
                        // message.
                        parseCostJson(null);
                    }
                });
    }

    /**
     * Sends MSG_GETCOST_SUCCESS only when the reply parses to a non-null ESpecarCost. Empty or
     * null input, a null parse result and exceptions send nothing, because there is no cost error
     * code.
     */
    private void parseCostJson(String response) {
        if (!StringUtils.isEmpty(response)) {
            try {
                specarCost = GsonUtils.getObj(response, ESpecarCost.class);
                if (specarCost != null) {
                    sendEmptyMsgToUser(MSG_GETCOST_SUCCESS);
                }
            } catch (Exception e) {

            }

        }
    }

    /**
     * Returns the current time in the same format ygSpecarCost sends and does not read the order's
     * book date.
     */
    public String formatBookDate() {
        Date takeDate = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(takeDate);
    }

}
