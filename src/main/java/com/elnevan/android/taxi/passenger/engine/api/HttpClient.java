/*
 * Sends every API call as a form POST to one fixed endpoint through a shared Volley queue, so the
 * params map alone decides what the server does. initHttpClient must run before any doStringPost,
 * since requestQueue stays null until then.
 */
package com.elnevan.android.taxi.passenger.engine.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnevan.android.taxi.passenger.utils.ModuleUtils;

import java.util.Map;

public class HttpClient {
    private static String api_url = "http://api.taxi-service.example:8061/BKingAPI.ashx?__from=android";
    private static RequestQueue requestQueue;

    public static void initHttpClient(Context ct) {
        requestQueue = Volley.newRequestQueue(ct);
    }

    public static void doStringPost(final Map<String, String> params, Response.Listener sccessListener, Response.ErrorListener errorListener) {
        // The short overload always asks for the module check.
        doStringPost(params, true, sccessListener, errorListener);
    }

    public static void doStringPost(final Map<String, String> params, boolean checkControlCode, Response.Listener sccessListener, Response.ErrorListener errorListener) {
        // When the check is requested and ModuleUtils.doCheckBeforeConnApi returns false, nothing
        // is queued and neither listener ever runs.
        if (!checkControlCode || ModuleUtils.doCheckBeforeConnApi() ) {
            // Null listeners are replaced with no-ops, so callers may pass null when they don't
            // need a reply.
            if (sccessListener == null) {
                sccessListener = new Response.Listener() {
                    @Override
                    public void onResponse(Object o) {
                    }
                };
            }
            if (errorListener == null) {
                errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                };
            }
            StringRequest stringRequest = new StringRequest(Request.Method.POST, api_url, sccessListener, errorListener) {
                //在这里设置需要post的参数
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Volley sends these pairs as the form-encoded POST body.
                    return params;
                }
            };
            // The call returns at once; the reply arrives later through the listeners.
            requestQueue.add(stringRequest);
        }
    }

}
