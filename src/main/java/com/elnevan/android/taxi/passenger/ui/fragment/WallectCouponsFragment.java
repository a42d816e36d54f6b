/*
 * Lists the current user's coupons, fetched from the platform by work number and coupons_type, and
 * switches between the list and an empty-state layout. The public fields coupons_type, isChoose
 * and selectCoupons are read in initViews, so a host must set them before the view is created.
 * With isChoose set, the adapter starts with selectCoupons marked. Tapping an item copies the
 * adapter's selection into selectCoupons and forwards 203 to the host activity.
 */
package com.elnevan.android.taxi.passenger.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnevan.android.taxi.passenger.BaseApplication;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.engine.api.remote.PlatformApi;
import com.elnevan.android.taxi.passenger.entity.User;
import com.elnevan.android.taxi.passenger.entity.api.Coupons;
import com.elnevan.android.taxi.passenger.ui.adapter.CouponsListAdapter;
import com.elnevan.android.taxi.passenger.ui.base.BaseFragment;
import com.elnevan.android.taxi.passenger.ui.view.InitView;
import com.elnevan.android.taxi.passenger.ui.weidget.AutoLoadRecyclerView;
import com.mivarex.utils.data.GsonUtils;
import com.mivarex.utils.data.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的钱包-》我的优惠券
 */

public class WallectCouponsFragment extends BaseFragment {

    private AutoLoadRecyclerView rcy_list;//优惠券列表
    private LinearLayout ll_nocontent;

    private CouponsListAdapter adapter;
    private User user;
    public int coupons_type=0;
    public boolean isChoose=false;
    public Coupons selectCoupons;

    @Override
    public int getLayoutId() {
        return R.layout.frg_wallect_coupons;
    }

    @Override
    protected void initViews(View view) {
        user= BaseApplication.getInstance().user;
        rcy_list = (AutoLoadRecyclerView) view.findViewById(R.id.coupons_list);//优惠券列表
        ll_nocontent = (LinearLayout) view.findViewById(R.id.nocontent);//无内容提示

        InitView.initVritalReclyView(getActivity(),rcy_list);
        // isChoose is passed to the adapter at construction, so changing the field later has no
        // effect on this adapter.
        adapter=new CouponsListAdapter(getActivity(),isChoose);
        rcy_list.setAdapter(adapter);

        if(isChoose){
            adapter.setSelectedCoupons(selectCoupons);
        }

        adapter.setItemClickListener(new CouponsListAdapter.ItemClickListener() {
            @Override
            public void itemClick(boolean isHeader) {
                // The selection is read back from the adapter rather than from the click, so
                // selectCoupons always reflects the adapter's current choice.
                selectCoupons=adapter.getSelectedCoupons();
                sendMsgToActivity(203);
            }
        });
        getCouponsList();
    }

    /**
     * 获取优惠券列表
     */
    private void getCouponsList(){
        // The waiting dialog opens before the request; both callbacks go through getDataComplete,
        // which closes it.
        showWaittingDialog(null,true);
        PlatformApi.getCouponList(user.getWorkNo(), coupons_type, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                getDataComplete(response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are mapped to null so they take the same empty-state path as an empty
                // body.
                getDataComplete(null);
            }
        });
    }

    /**
     * 获取结束
     * @param jsonResult
     */
    private void getDataComplete(String jsonResult){
        dismissWaittingDialog();
        if(StringUtils.isEmpty(jsonResult)){
            ll_nocontent.setVisibility(View.VISIBLE);
            rcy_list.setVisibility(View.GONE);
            return;
        }
        // The list is shown before parsing and then set again from the parsed result.
        ll_nocontent.setVisibility(View.GONE);
        rcy_list.setVisibility(View.VISIBLE);
        try {
            JSONObject object =new JSONObject(jsonResult);
            // getJSONArray throws if the key is missing or is not an array, and that lands in the
            // catch. {"dataList":[]} parses but falls into the empty-state branch.
            JSONArray dataList=object.getJSONArray("dataList");
            if(dataList!=null&&dataList.length()>0){
                ll_nocontent.setVisibility(View.GONE);
                rcy_list.setVisibility(View.VISIBLE);
                // The array is read twice: JSONArray is used only for the length check, while
                // GsonUtils builds the Coupons entities from the same text.
                List<Coupons> couponsList= GsonUtils.fromJsonArray(object.getString("dataList"),Coupons.class);
                adapter.replace(couponsList);}else{
                ll_nocontent.setVisibility(View.VISIBLE);
                rcy_list.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ll_nocontent.setVisibility(View.VISIBLE);
            rcy_list.setVisibility(View.GONE);
        }
    }
}
