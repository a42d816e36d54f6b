/*
 * Loads the current user's record list from PlatformApi and shows it either in a recycler list or
 * in a no-content panel. initViews sets up the list and adapter, then calls getJindouHistory,
 * which sends the user's work number under a waiting dialog. The success callback and the error
 * callback both end in doGetDataComplete. That method closes the dialog, parses the RecordList
 * array and decides which of the two views is visible. getJindouHistory is only called from
 * initViews, so this fragment has no refresh or paging of its own.
 */
package com.elnevan.android.taxi.passenger.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnevan.android.taxi.passenger.BaseApplication;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.engine.api.remote.PlatformApi;
import com.elnevan.android.taxi.passenger.entity.api.JindouRecord;
import com.elnevan.android.taxi.passenger.ui.adapter.JindouHistoryAdapter;
import com.elnevan.android.taxi.passenger.ui.base.BaseFragment;
import com.elnevan.android.taxi.passenger.ui.view.DividerItemDecoration;
import com.elnevan.android.taxi.passenger.ui.view.InitView;
import com.elnevan.android.taxi.passenger.ui.weidget.AutoLoadRecyclerView;
import com.mivarex.utils.data.GsonUtils;
import com.mivarex.utils.data.StringUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 金豆历史记录
 */
public class WallectJinDouHistoryFragment extends BaseFragment {

    private JindouHistoryAdapter jindouHistoryAdapter;
    private AutoLoadRecyclerView rcy_list;
    private LinearLayout ll_nocontent;

    @Override
    public int getLayoutId() {
        return R.layout.frg_wallect_jindouhistory;
    }

    @Override
    protected void initViews(View view) {
        rcy_list = (AutoLoadRecyclerView) view.findViewById(R.id.wallect_jindou_history_list);
        ll_nocontent = (LinearLayout) view.findViewById(R.id.nocontent);

        InitView.initVritalReclyView(getActivity(), rcy_list);
        rcy_list.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        jindouHistoryAdapter = new JindouHistoryAdapter(getActivity());
        rcy_list.setAdapter(jindouHistoryAdapter);

        // Called last so that the adapter and both views already exist when a callback reaches
        // doGetDataComplete.
        getJindouHistory();
    }

    // 获取金豆历史
    private void getJindouHistory() {
        showWaittingDialog(null, false);
        PlatformApi.getJinDouHistory(BaseApplication.getInstance().user.getWorkNo(),
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        doGetDataComplete(response.toString());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Passing null sends every network failure through the same empty check as
                        // a blank body, so a failure ends in the no-content panel.
                        doGetDataComplete(null);
                    }
                });
    }

    private void doGetDataComplete(String result) {
        dismissWaittingDialog();

        if (StringUtils.isEmpty(result)) {
            showNoDataView(true);
        } else {
            try {
                JSONObject object = new JSONObject(result);
                // The key must exist and hold at least one element. A missing key or an empty
                // array shows the no-content panel, and so does a non-array value, because
                // getJSONArray throws and the catch below handles it. When the panel shows, the
                // adapter keeps any earlier rows, but the list is hidden.
                if (object.has("RecordList") && object.getJSONArray("RecordList").length() > 0) {
                    showNoDataView(false);
                    // The array is read again as raw JSON text and passed to GsonUtils to map each
                    // element onto JindouRecord. The org.json object above is used only for the
                    // check.
                    List<JindouRecord> jindouRecords = GsonUtils.fromJsonArray(object.getString("RecordList"), JindouRecord.class);
                    jindouHistoryAdapter.replace(jindouRecords);
                } else {
                    showNoDataView(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                showNoDataView(true);
            }
        }
    }

    /**
     * Keeps exactly one of the two views visible. Passing true shows the panel and takes the list
     * out of layout with GONE.
     */
    private void showNoDataView(boolean isNodata) {
        if (isNodata) {
            ll_nocontent.setVisibility(View.VISIBLE);
            rcy_list.setVisibility(View.GONE);
        } else {
            ll_nocontent.setVisibility(View.GONE);
            rcy_list.setVisibility(View.VISIBLE);
        }
    }
}
