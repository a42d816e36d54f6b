/*
 * Wallet home screen: three rows forward codes 201, 202 and 203 to the host activity, and on
 * creation one platform request fills in four counters. The first dataList entry supplies Money,
 * CardCounts, Kingtou and CoupoCounts. Each value is shown in its label and also written into the
 * application-wide User object. WallectBalanceFragment later reads the balance from that object
 * and WallectJinDouFragment the credits, so those screens show fresh values only after this
 * request has succeeded. Any failure leaves the labels as the layout defines them.
 */
package com.elnevan.android.taxi.passenger.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnevan.android.taxi.passenger.BaseApplication;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.engine.api.remote.PlatformApi;
import com.elnevan.android.taxi.passenger.entity.User;
import com.elnevan.android.taxi.passenger.ui.base.BaseFragment;
import com.mivarex.utils.data.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钱包主页
 */

public class WallectFragment extends BaseFragment implements View.OnClickListener {

    private TextView tv_cardnum;//消费卡总张数
    private TextView tv_balance;//我的余额
    private TextView tv_jindou;//我的金豆
    private TextView tv_coupons;//我的优惠券

    private LinearLayout ll_balance;//余额包含---》消费卡
    private LinearLayout ll_jindou;//我的金豆---》个人资料 金豆
    private LinearLayout ll_coupons;//优惠券----》乘车券

    private User currentUser;

    @Override
    public int getLayoutId() {
        return R.layout.frg_wallect_main;
    }

    @Override
    protected void initViews(View view) {
        // This is the shared user object itself, so the setters in getWallectDetails change what
        // other screens read from it.
        currentUser= BaseApplication.getInstance().user;
        ll_balance = (LinearLayout) view.findViewById(R.id.wallect_balance);//包含消费卡
        ll_jindou = (LinearLayout) view.findViewById(R.id.wallect_myjindou);
        ll_coupons = (LinearLayout) view.findViewById(R.id.wallect_coupons);
        tv_balance = (TextView) view.findViewById(R.id.wallect_balance_desc);//我的余额
        tv_cardnum = (TextView) view.findViewById(R.id.wallect_cardnum_desc);//消费卡总张数
        tv_coupons = (TextView) view.findViewById(R.id.wallect_coupons_desc);//优惠券
        tv_jindou = (TextView) view.findViewById(R.id.wallect_jindou_desc);//我的金豆

        setListeners();
        // The request runs on each view creation, so returning to this screen refreshes the
        // counters.
        getWallectDetails();
    }
    private void setListeners(){
        ll_balance.setOnClickListener(this);
        ll_jindou.setOnClickListener(this);
        ll_coupons.setOnClickListener(this);

    }

    /**
     * 点击
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.wallect_balance:
                sendMsgToActivity(201);
                break;
            case R.id.wallect_myjindou:
                sendMsgToActivity(202);
                break;
            case R.id.wallect_coupons: //打开优惠券页面
                sendMsgToActivity(203);
                break;
        }
    }

    /**
     * 获取我的钱包
     */
    private void getWallectDetails(){
        // The details are looked up by the user's work number.
        PlatformApi.getUserAmountDetails(currentUser.getWorkNo(), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // An empty body returns early and leaves both the labels and the user unchanged.
                if(StringUtils.isEmpty(response.toString()))
                    return;
                try {
                    JSONObject object=new JSONObject(response.toString());
                    JSONArray dataList=object.getJSONArray("dataList");
                    // Only the first entry is used; an empty array leaves everything as it was.
                    if(dataList.length()>0){
                        JSONObject data=dataList.getJSONObject(0);
                        //余额
                        String money=data.getString("Money");
                        //消费卡
                        String CardCounts=data.getString("CardCounts");
                        //金豆
                        String Kingtou=data.getString("Kingtou");
                        //优惠券
                        String CoupoCounts=data.getString("CoupoCounts");

                        // All four values are read before any label is set, so a missing key
                        // throws before the screen or the user changes.
                        tv_balance.setText(money);
                        tv_cardnum.setText(CardCounts);
                        tv_jindou.setText(Kingtou);
                        tv_coupons.setText(CoupoCounts);

                        //初始化到currentUser中
                        currentUser.setCredits(Kingtou);
                        currentUser.setRMBMoney(money);
                        currentUser.setCardNum(CardCounts);
                        currentUser.setCouponsNum(CoupoCounts);
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged, and the screen keeps its earlier values.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network errors are ignored, so no message is shown and the counters stay as they
            // are.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }
}
