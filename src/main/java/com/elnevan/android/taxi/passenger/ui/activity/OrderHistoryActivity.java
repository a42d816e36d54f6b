/*
 * Shows the passenger's order history as a paged list filtered by car type, with pull-to-refresh,
 * load-more on scroll, and a tap that opens the order's status screen. getOrderHistory asks
 * PlatformApi for page page_index + 1 of page_size items for current_type. getDataComplete parses
 * the reply, then either replaces or appends the adapter's list depending on isRefreshing, and
 * advances page_index. Changing the radio filter points the adapter at one of three per-type lists
 * and derives page_index from that list's length, fetching only when the list is empty. onResume
 * reloads the first page on every return except the first.
 */
package com.elnevan.android.taxi.passenger.ui.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnevan.android.taxi.passenger.BaseApplication;
import com.elnevan.android.taxi.passenger.Constants;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.engine.api.remote.PlatformApi;
import com.elnevan.android.taxi.passenger.entity.api.ApiHistoryItem;
import com.elnevan.android.taxi.passenger.ui.adapter.OrderHistoryAdapter;
import com.elnevan.android.taxi.passenger.ui.base.BaseActivity;
import com.elnevan.android.taxi.passenger.ui.view.InitView;
import com.elnevan.android.taxi.passenger.ui.view.SpaceItemDecoration;
import com.elnevan.android.taxi.passenger.ui.weidget.AutoLoadRecyclerView;
import com.mivarex.utils.data.GsonUtils;
import com.mivarex.utils.data.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderHistoryActivity extends BaseActivity implements View.OnClickListener {


    private RadioGroup rg_con;
    private RadioButton rb_all;
    private SwipeRefreshLayout swp_refresh;
    private AutoLoadRecyclerView rcy_list;
    private LinearLayout ll_nonecontent;

    private OrderHistoryAdapter adapter;
    /**
     * Number of orders asked for per request; also the divisor used to turn a list length back
     * into a page count.
     */
    private int page_size = 8;
    /**
     * Passed as-is to the API as the car type; -1 means no type filter.
     */
    private int current_type = -1; // -1 查询全部
    /**
     * Count of pages already shown; the request asks for page_index + 1, so 0 fetches the first
     * page.
     */
    private int page_index = 0;
    /**
     * When true, the next non-empty reply replaces the adapter contents instead of appending, and
     * the flag is then cleared.
     */
    private boolean isRefreshing = false;
    private List<ApiHistoryItem.DataEntity> orderList_all;
    private List<ApiHistoryItem.DataEntity> orderList_specar;
    private List<ApiHistoryItem.DataEntity> orderList_taxi;

    /**
     * Lets the first onResume skip its reload, because checking rb_all in initViews already
     * triggers the first fetch.
     */
    private boolean isFristIN = true; // 首次进入


    @Override
    public int getLayoutId() {
        return R.layout.aty_order_history;
    }

    @Override
    public void init() {
        orderList_all = new ArrayList<>();
        orderList_specar = new ArrayList<>();
        orderList_taxi = new ArrayList<>();
        initViews();
    }

    private void initViews() {
        findViewById(R.id.title_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.wodedingdan);

        rg_con = (RadioGroup) findViewById(R.id.order_histroy_rg);
        rb_all = (RadioButton) findViewById(R.id.order_histroy_rb_all);
        swp_refresh = (SwipeRefreshLayout) findViewById(R.id.order_history_refresh);
        rcy_list = (AutoLoadRecyclerView) findViewById(R.id.order_history_list);
        ll_nonecontent = (LinearLayout) findViewById(R.id.nocontent);

        InitView.initSwipeRefreshLayout(swp_refresh);
        InitView.initVritalReclyView(this, rcy_list);
        rcy_list.addItemDecoration(new SpaceItemDecoration(0, 0 , 5, 0));
        adapter = new OrderHistoryAdapter(this);
        rcy_list.setAdapter(adapter);
        setListeners();
        // Checked only after setListeners, so the filter listener fires for "all", finds the empty
        // list and loads the first page with a waiting dialog.
        rb_all.setChecked(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFristIN){
            // Returning to the screen restarts from page one and replaces whatever is listed, so
            // changes made elsewhere show up.
            isRefreshing = true;
            page_index = 0;
            getOrderHistory(true);
        }else
            isFristIN = false;
    }

    private void setListeners() {
        rcy_list.setLoadMoreListener(new AutoLoadRecyclerView.LoadMoreListener() {
            @Override
            public void loadMore() {
                loadMoreData();
            }
        });

        swp_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                page_index = 0;
                getOrderHistory(false);
            }
        });

        rg_con.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Starts from orderList_all so that an unmatched id still gives the adapter a
                // list.
                List<ApiHistoryItem.DataEntity> tmpList = orderList_all;
                switch (checkedId) {
                    case R.id.order_histroy_rb_all:
                        current_type = -1;
                        tmpList = orderList_all;
                        break;
                    case R.id.order_histroy_rb_taxi:
                        current_type = Constants.CARTYPE_TAXI;
                        tmpList = orderList_taxi;
                        break;
                    case R.id.order_histroy_rb_specar:
                        current_type = Constants.CARTYPE_SPECAR;
                        tmpList = orderList_specar;
                        break;
                }
                adapter.setList(tmpList);
                // Cleared so a fetch started here appends onto the (empty) list rather than
                // replacing.
                isRefreshing = false;
                // The page count is rounded up. For example, 17 items gives 17 % 8 = 1, so 17 / 8
                // + 1 = 3 pages; 16 items gives exactly 2. Load-more then asks for the next page.
                int length = tmpList.size();
                if (length == 0) {
                    page_index = 0;
                    getOrderHistory(true);
                } else
                    page_index = length % page_size == 0 ? (length / page_size) : (length / page_size + 1);
            }
        });

        adapter.setListener(new OrderHistoryAdapter.itemClickListener() {
            @Override
            public void itemClick(ApiHistoryItem.DataEntity details) {
                Intent intent = new Intent(OrderHistoryActivity.this, OrderStatusActivity.class);
                intent.putExtra("orderserno", details.getID());
                startActivity(intent);
            }
        });
    }

    private void loadMoreData() {
        getOrderHistory(false);
    }

    private void getOrderHistory(boolean isShowWaitingDialog) {
        if (isShowWaitingDialog)
            showWaittingDialog(null, true);
        // The filter at send time. A reply whose type no longer matches current_type is passed on
        // as null, so it is treated as empty and never mixed into another filter's list.
        final int requestType = current_type;
        PlatformApi.getOrderHistory_M(BaseApplication.getInstance().user.getWorkNo()
                , page_size, page_index + 1, current_type, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        getDataComplete(requestType == current_type ? response.toString() : null);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getDataComplete(null);
                    }
                });
    }

    private void getDataComplete(String jsonResult) {
        // Both spinners are stopped on every completion, including errors and dropped replies.
        if (swp_refresh.isRefreshing()) {
            swp_refresh.setRefreshing(false);
        }
        if (rcy_list.isLoadingMore())
            rcy_list.loadFinish(true);

        if (!StringUtils.isEmpty(jsonResult)) {
            ApiHistoryItem obj = GsonUtils.getObj(jsonResult, ApiHistoryItem.class);
            List<ApiHistoryItem.DataEntity> data = obj.getData();
            if (data != null && data.size() > 0) {
                if (ll_nonecontent.getVisibility() == View.VISIBLE)
                    ll_nonecontent.setVisibility(View.GONE);
                if (isRefreshing) {
                    isRefreshing = false;
                    adapter.replace(data);
                } else {
                    adapter.appendList(data);
                }
                // Advanced only for a non-empty page. An empty or failed page leaves it unchanged,
                // so the next load-more asks for the same page again.
                page_index++;
                dismissWaittingDialog();
                return;
            }
        }
        getDataNoData();
        dismissWaittingDialog();
    }

    /**
     * The empty-state view appears only when nothing has been loaded yet. A failed later page
     * keeps the existing list visible.
     */
    private void getDataNoData() {
        if (page_index == 0) {
            ll_nonecontent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case  R.id.title_left:
                finish();
                break;

        }
    }
}
