/*
 * Shows the user's credits and a list of redeemable items fetched from the platform. The credit
 * count comes from the application-wide user as last stored (WallectFragment writes it there), not
 * from a request of its own. getMaterialList shows a waiting dialog and routes both the response
 * and errors into getDataComplete, which closes the dialog and calls isNotDataShow to switch
 * between the list and an empty-state layout. History taps forward 204 to the host activity; the
 * description opens an HTML page.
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
import com.elnevan.android.taxi.passenger.entity.api.Material;
import com.elnevan.android.taxi.passenger.ui.adapter.MaterialListAdapter;
import com.elnevan.android.taxi.passenger.ui.base.BaseFragment;
import com.elnevan.android.taxi.passenger.ui.view.InitView;
import com.elnevan.android.taxi.passenger.ui.weidget.AutoLoadRecyclerView;
import com.elnevan.android.taxi.passenger.utils.ActivityIntentUtils;
import com.mivarex.utils.data.GsonUtils;
import com.mivarex.utils.data.StringUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 我的钱包--->金豆
 */

public class WallectJinDouFragment extends BaseFragment implements View.OnClickListener {

    private TextView tv_jindou;//获取总金豆
    private TextView tv_history;//金豆兑换历史
    private TextView tv_desc;//金豆说明详情

    private LinearLayout ll_noncontent;
    private AutoLoadRecyclerView rcy_list;//兑奖物品列表
    private MaterialListAdapter materialListAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.frg_wallect_jindou;
    }

    @Override
    protected void initViews(View view) {
        tv_jindou = (TextView) view.findViewById(R.id.wallect_jindou_count);
        tv_history = (TextView) view.findViewById(R.id.wallect_jindou_history);
        tv_desc = (TextView) view.findViewById(R.id.wallect_jindou_desc);
        rcy_list  = (AutoLoadRecyclerView) view.findViewById(R.id.wallect_jindou_matrallist);//兑奖列表
        ll_noncontent = (LinearLayout) view.findViewById(R.id.nocontent);

        // The count is read once at view creation and is not refreshed when the stored user
        // changes later.
        tv_jindou.setText(BaseApplication.getInstance().user.getCredits());

        InitView.initVritalReclyView(getActivity(),rcy_list);
        materialListAdapter=new MaterialListAdapter(getActivity());
        rcy_list.setAdapter(materialListAdapter);

        setListeners();
        getMaterialList();
    }
    private void setListeners(){
        tv_desc.setOnClickListener(this);
        tv_history.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.wallect_jindou_history://金豆兑换历史
                sendMsgToActivity(204);
                break;
            case R.id.wallect_jindou_desc://金豆使用说明
                // The page is opened with the huoqujindou string as title and a true flag for
                // showHtmlActivity.
                ActivityIntentUtils.showHtmlActivity(getActivity(),"http://api.taxi.example:8061/web/KongtouDetail.html",getActivity().getString(R.string.huoqujindou),true);
                break;
        }
    }

    private void getDataComplete(String result){
        dismissWaittingDialog();
       // The error path passes null here, so a network failure and an empty body both show the
       // empty state.
       if(StringUtils.isEmpty(result)){
           isNotDataShow(true);
       }else{
           try {
               JSONObject object=new JSONObject(result);
               // The has() check sends an absent key to the empty state without an exception;
               // {"MaterialList":[]} also ends there.
               if(object.has("MaterialList")&&object.getJSONArray("MaterialList").length()>0){
                   isNotDataShow(false);
                   // The entities are built by GsonUtils from the array's JSON text, not from the
                   // JSONArray already read.
                   List<Material> materialList= GsonUtils.fromJsonArray(object.getString("MaterialList"),Material.class);
                   materialListAdapter.replace(materialList);
               }else{
                   isNotDataShow(true);
               }
           } catch (Exception e) {
               // Any parse or mapping failure shows the empty state and logs the stack trace.
               isNotDataShow(true);
               e.printStackTrace();
           }
       }
    }

    /**
     * Exactly one of the two views is visible: true shows the placeholder and hides the list,
     * false does the reverse.
     */
    private void isNotDataShow(boolean isNodata){
        if(isNodata){
            ll_noncontent.setVisibility(View.VISIBLE);
            rcy_list.setVisibility(View.GONE);
        }else{
            ll_noncontent.setVisibility(View.GONE);
            rcy_list.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取兑奖物品
     */
    private void getMaterialList(){
        showWaittingDialog(null,true);
        PlatformApi.getMaterialList(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                getDataComplete(response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors become null so they share the empty-state handling in getDataComplete.
                getDataComplete(null);
            }
        });
    }
}
