/*
 * Loads the user's recharge records into a pull-to-refresh list and shows a no-content panel when
 * nothing usable comes back. initViews reads the user from BaseApplication once and sets up the
 * refresh layout, list and adapter. It then registers the listeners and sends the first request.
 * getChargeHistory runs on start and again on every pull-to-refresh. Both its callbacks end in
 * getChargeListResult, which closes the waiting dialog, stops the refresh spinner and gives the
 * adapter the rows parsed from RechargeList.
 */
package com.elnevan.android.taxi.passenger.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnevan.android.taxi.passenger.BaseApplication;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.engine.api.remote.PlatformApi;
import com.elnevan.android.taxi.passenger.entity.User;
import com.elnevan.android.taxi.passenger.entity.api.ChargeDetails;
import com.elnevan.android.taxi.passenger.ui.adapter.ChargeHistoryAdapter;
import com.elnevan.android.taxi.passenger.ui.base.BaseFragment;
import com.elnevan.android.taxi.passenger.ui.view.InitView;
import com.elnevan.android.taxi.passenger.ui.view.SpaceItemDecoration;
import com.elnevan.android.taxi.passenger.ui.weidget.AutoLoadRecyclerView;
import com.mivarex.utils.data.GsonUtils;
import com.mivarex.utils.data.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 钱包充值历史
 */
public class WallectRechargeHistoryFragment extends BaseFragment {

    private SwipeRefreshLayout swp_refresh;
    private AutoLoadRecyclerView rcy_list;
    private ChargeHistoryAdapter adapter;
    private User user;
    private LinearLayout ll_nocontent;

    @Override
    public int getLayoutId() {
        return R.layout.frg_user_recharge_history;
    }

    @Override
    protected void initViews(View view) {
        // The user is read once here, so every later refresh sends the work number of the user
        // present when the views were built.
        user = BaseApplication.getInstance().user;
        swp_refresh = (SwipeRefreshLayout) view.findViewById(R.id.wallect_recharge_history_refresh);
        rcy_list = (AutoLoadRecyclerView) view.findViewById(R.id.wallect_recharge_history_list);
        ll_nocontent = (LinearLayout) view.findViewById(R.id.nocontent);

        InitView.initSwipeRefreshLayout(swp_refresh);
        InitView.initVritalReclyView(getActivity(), rcy_list);
        rcy_list.addItemDecoration(new SpaceItemDecoration(0, 0, 5, 0));
        adapter = new ChargeHistoryAdapter(getActivity());
        rcy_list.setAdapter(adapter);

        setListeners();
        getChargeHistory();
    }

    private void setListeners() {
        swp_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getChargeHistory();
            }
        });
        rcy_list.setLoadMoreListener(new AutoLoadRecyclerView.LoadMoreListener() {
            @Override
            public void loadMore() {

            }
        });
    }

    private void getChargeHistory() {
        showWaittingDialog(null, true);
        // Runs on start and on each pull-to-refresh. Every response, success or error, ends in
        // getChargeListResult, so the dialog and spinner are cleared on each path.
        PlatformApi.getChargeHistory(user.getWorkNo(),
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        getChargeListResult(response.toString());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure passes null, and the empty check below treats it like a blank
                        // body by showing the no-content panel.
                        getChargeListResult(null);
                    }
                });
    }

    private void getChargeListResult(String jsonResult) {
        dismissWaittingDialog();
        // The spinner is stopped on every outcome, so a failed refresh does not leave it running.
        // The isRefreshing check skips the call on the first load, which no pull started.
        if (swp_refresh.isRefreshing())
            swp_refresh.setRefreshing(false);

        if (StringUtils.isEmpty(jsonResult)) {
            ll_nocontent.setVisibility(View.VISIBLE);
        } else {
            // Only the no-content panel's visibility changes in this method; the list view keeps
            // whatever visibility it has. The panel is shown again below if parsing finds no rows.
            ll_nocontent.setVisibility(View.GONE);
            try {
                JSONObject obj = new JSONObject(jsonResult);
                // getJSONArray throws when RechargeList is missing or is not an array. The catch
                // logs and shows the no-content view, and the adapter keeps its
                // previous rows.
                JSONArray array = obj.getJSONArray("RechargeList");
                if (array != null && array.length() > 0) {
                    // The array is read again as raw JSON text for GsonUtils, which maps each
                    // element onto ChargeDetails, and the resulting list is passed to the
                    // adapter's replace.
                    List<ChargeDetails> rechargeList = GsonUtils.fromJsonArray(obj.getString("RechargeList"), ChargeDetails.class);
                    adapter.replace(rechargeList);
                } else {
                    ll_nocontent.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ll_nocontent.setVisibility(View.VISIBLE);
            }
        }
    }
}
