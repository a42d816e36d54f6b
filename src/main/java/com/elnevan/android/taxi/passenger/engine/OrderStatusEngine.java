/*
 * Loads data for the order status screen: the order details by serial number, the driver's
 * distance to the passenger and the current fare, each through an asynchronous platform request.
 * Parsed results go into public fields, and each outcome is reported to the registered callback as
 * one of the paired success or error codes. getDriverToCustomer reads the driver id from
 * receiveOrderDetails, so getOrderDetails must have succeeded first. Codes 200 to 203 share values
 * with CallCarEngine's, so a callback must know which engine it registered with.
 */
package com.elnevan.android.taxi.passenger.engine;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.elnevan.android.taxi.passenger.engine.api.remote.PlatformApi;
import com.elnevan.android.taxi.passenger.entity.api.CurrentOrderCost;
import com.elnevan.android.taxi.passenger.entity.api.DriverToCustomer;
import com.elnevan.android.taxi.passenger.entity.api.OrderReceiveDetails;
import com.mivarex.utils.data.GsonUtils;
import com.mivarex.utils.data.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 辅助OrderStatus页面的引擎
 *
 */
public class OrderStatusEngine extends BaseEngine {
    public static final int MSG_GETORDER_SUCCESS = 200;
    public static final int MSG_GETORDER_ERROR = 201;
    public static final int MSG_GETDRIVER_SUCCESS = 202;
    public static final int MSG_GETDRIVER_ERROR = 203;
    public static final int MSG_GETCCOST_SUCCESS = 204;
    public static final int MSG_GETCCOST_ERROR = 205;

    /**
     * Must be set before getOrderDetails; when it is empty, the request is skipped and no message
     * is sent.
     */
    public String currentOrderSerNo;
    public OrderReceiveDetails receiveOrderDetails;
    public DriverToCustomer driverToCustomerDesc;
    public CurrentOrderCost currentOrderCost;
    public void getOrderDetails() {
        if (StringUtils.isEmpty(currentOrderSerNo)) return;
        PlatformApi.getOrderDetailByOrderSerNo(currentOrderSerNo, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String envelop = response.toString();
                if (StringUtils.isEmpty(envelop)) {
                    sendEmptyMsgToUser(MSG_GETORDER_ERROR);
                } else {
                    try {
                        JSONObject envelopObj = new JSONObject(envelop);
                        // Order details arrive wrapped in a "Msg" field that holds a JSON string,
                        // which is parsed a second time. A missing key, an empty string or a
                        // failed parse all send MSG_GETORDER_ERROR.
                        if (envelopObj.has("Msg")) {
                            String msgStr = envelopObj.getString("Msg");
                            if (StringUtils.isEmpty(msgStr)) {
                                sendEmptyMsgToUser(MSG_GETORDER_ERROR);
                            } else {
                                // The field is overwritten on every reply, so getDriverToCustomer
                                // uses whatever the latest reply produced.
                                receiveOrderDetails = GsonUtils.getObj(msgStr, OrderReceiveDetails.class);
                                if (receiveOrderDetails != null) {
                                    sendEmptyMsgToUser(MSG_GETORDER_SUCCESS);
                                } else {
                                    sendEmptyMsgToUser(MSG_GETORDER_ERROR);
                                }
                            }
                        } else {
                            sendEmptyMsgToUser(MSG_GETORDER_ERROR);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendEmptyMsgToUser(MSG_GETORDER_ERROR);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sendEmptyMsgToUser(MSG_GETORDER_ERROR);
            }
        });
    }

    public void getDriverToCustomer(LatLng clientPos){
        String workNo = receiveOrderDetails.getDriversID();
        // The coordinates become decimal strings by concatenation, so 31.2 is sent as "31.2". The
        // two middle arguments are sent empty.
        PlatformApi.getDriverPostion(workNo, "", "", clientPos.latitude + "", clientPos.longitude + "", new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                parseDriverDistance(response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Routes a network failure through the parser with null, so the empty check
                // reports MSG_GETDRIVER_ERROR.
                parseDriverDistance(null);
            }
        });
    }

    /**
     * Unlike the order details, this body is mapped straight to DriverToCustomer with no "Msg"
     * wrapper.
     */
    private void parseDriverDistance(String response) {
        if (StringUtils.isEmpty(response)) {
            sendEmptyMsgToUser(MSG_GETDRIVER_ERROR);
        } else {
            driverToCustomerDesc = GsonUtils.getObj(response, DriverToCustomer.class);
            if (driverToCustomerDesc != null) {
                sendEmptyMsgToUser(MSG_GETDRIVER_SUCCESS);
            } else {
                sendEmptyMsgToUser(MSG_GETDRIVER_ERROR);
            }
        }
    }

    /**
     * Takes the serial number as an argument instead of using currentOrderSerNo, and does not
     * check it for emptiness.
     */
    public void getOrderCost(String orderSerno) {
        PlatformApi.getOrderCurrCost(orderSerno, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                parseOrderCost(response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                parseOrderCost(null);
            }
        });
    }

    /**
     * Uses the same pattern as parseDriverDistance: empty or null input and a null parse result
     * both send MSG_GETCCOST_ERROR.
     */
    private void parseOrderCost(String response) {
        if (StringUtils.isEmpty(response)) {
            sendEmptyMsgToUser(MSG_GETCCOST_ERROR);
        } else {
            currentOrderCost = GsonUtils.getObj(response, CurrentOrderCost.class);
            if (currentOrderCost != null) {
                sendEmptyMsgToUser(MSG_GETCCOST_SUCCESS);
            } else {
                sendEmptyMsgToUser(MSG_GETCCOST_ERROR);
            }
        }
    }
}
