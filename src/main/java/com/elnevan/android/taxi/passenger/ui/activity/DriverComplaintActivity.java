/*
 * Runs the complaint screen for one order. On start it asks the server for the order's existing
 * complaint. If one comes back, it shows a conversation panel: the original complaint first, then
 * the server's replies, and any reply the user types. Otherwise it shows a form with predefined
 * reasons, loaded by a separate request, and a free-text box. A successful new complaint fetches
 * the complaint record again, so the screen moves to the conversation panel. replyList is filled
 * in parseComDetails before showHaveComed binds it to its adapter, and addComplaint reads the
 * chosen reason from sugList by the suggestion adapter's selectItem index.
 */
package com.elnevan.android.taxi.passenger.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnevan.android.taxi.passenger.BaseApplication;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.engine.api.remote.PlatformApi;
import com.elnevan.android.taxi.passenger.entity.api.Complaint;
import com.elnevan.android.taxi.passenger.entity.api.ComplaintList;
import com.elnevan.android.taxi.passenger.entity.api.Result;
import com.elnevan.android.taxi.passenger.ui.adapter.CompaintReplayAdapter;
import com.elnevan.android.taxi.passenger.ui.adapter.CompaintSugAdapter;
import com.elnevan.android.taxi.passenger.ui.base.BaseActivity;
import com.elnevan.android.taxi.passenger.ui.view.InitView;
import com.elnevan.android.taxi.passenger.utils.ModuleUtils;
import com.mivarex.utils.data.GsonUtils;
import com.mivarex.utils.data.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 投诉司机页面
 *
 */
public class DriverComplaintActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys the caller sets: the order number selects which complaint record is
     * loaded, and the driver ID is sent only when a new complaint is added.
     */
    public static final String EXTRAS_ORDERNO = "orderno";
    public static final String EXTRAS_DRIVERID = "driverid";
    /**
     * The form panel and the conversation panel; showFristComp and showHaveComed each make one of
     * them visible and hide the other.
     */
    private LinearLayout ll_frist, ll_second;
    // 调用这个Activity对应的订单
    private String orderSerno;
    // 调用这个Activity对应的司机ID
    private String driverID;

    // 第一次投诉页面参数
    private RecyclerView rcy_coms;
    private EditText et_reason;
    private Button bt_commit;

    // 投诉过，再投诉的页面ui参数
    private RecyclerView rcy_history;
    private EditText et_content;
    private Button bt_send;

    /**
     * Predefined reasons shown in the form; addComplaint looks up the picked reason in this list
     * by sugAdapter.selectItem.
     */
    private List<Complaint.DatalistEntity> sugList;
    private CompaintSugAdapter sugAdapter;

    private CompaintReplayAdapter replayAdapter;

    /**
     * Conversation items: the original complaint, then server replies, then replies sent from this
     * screen; created once in init and handed to replayAdapter.
     */
    private List<ComplaintList.ComplaintListEntity.ReplyListEntity> replyList;

    /**
     * 投诉信息
     */
    private ComplaintList complaintList;

    @Override
    public int getLayoutId() {
        return R.layout.aty_complaint;
    }

    @Override
    public void init() {
        orderSerno = getIntent().getStringExtra(EXTRAS_ORDERNO);
        driverID = getIntent().getStringExtra(EXTRAS_DRIVERID);
        replyList = new ArrayList<>();
        initViews();
        // Which panel appears is decided in parseComDetails once this request answers.
        getComplaintDetails();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.tousu));
        findViewById(R.id.title_left).setOnClickListener(this);
        // 第一次投诉
        ll_frist = (LinearLayout) findViewById(R.id.complaint_input);
        rcy_coms = (RecyclerView) findViewById(R.id.complaint_input_list);
        et_reason = (EditText) findViewById(R.id.complaint_input_reason);
        bt_commit = (Button) findViewById(R.id.complaint_input_commit);
        // 投诉过后页面
        ll_second = (LinearLayout) findViewById(R.id.complaint_history);
        rcy_history = (RecyclerView) findViewById(R.id.complaint_history_list);
        et_content = (EditText) findViewById(R.id.complaint_history_input);
        bt_send = (Button) findViewById(R.id.complaint_history_send);

        bt_commit.setOnClickListener(this);
        bt_send.setOnClickListener(this);
    }

    /**
     * 显示第一次投诉的view
     */
    private void showFristComp() {
        ll_frist.setVisibility(View.VISIBLE);
        ll_second.setVisibility(View.GONE);

        // Each call builds a new empty list and adapter; getComplaintSugList then fills them
        // asynchronously.
        InitView.initVritalReclyView(this, rcy_coms);
        sugList = new ArrayList<>();
        sugAdapter = new CompaintSugAdapter(this);
        sugAdapter.setList(sugList);
        rcy_coms.setAdapter(sugAdapter);

        getComplaintSugList();
    }

    /**
     * 显示已投诉状态的view
     */
    private void showHaveComed() {
        ll_frist.setVisibility(View.GONE);
        ll_second.setVisibility(View.VISIBLE);

        InitView.initVritalReclyView(this, rcy_history);
        replayAdapter = new CompaintReplayAdapter(this);
        replayAdapter.setList(replyList);
        rcy_history.setAdapter(replayAdapter);
    }

    /**
     * 发送回复
     */
    private void sendReplay() {
        // Trimmed, so input made only of whitespace counts as empty.
        final String replyContent = et_content.getText().toString().trim();
        if (StringUtils.isEmpty(replyContent)) {
            displayShort(getString(R.string.qingshurutousuneirong));
        } else {
            // The reply is shown at once, before the server answers; the field is cleared first
            // and the text kept in replyContent so the error listener can put it back.
            et_content.setText("");
            final ComplaintList.ComplaintListEntity.ReplyListEntity replyListEntity = fzReplayEntity(
                    ModuleUtils.formatNowDate(null), replyContent, "1");
            if (replayAdapter != null) {
                replayAdapter.add(replyListEntity);
            }
            // 执行网络
            if (complaintList != null) {
                // The request needs the complaint ID, so it goes out only once complaintList has
                // loaded; the success listener is empty because the entry is already on screen.
                PlatformApi.replayCompaint(complaintList.getComplaintList()
                        .getComplaintID(), replyContent, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Undoes the early display by removing the exact entity object added
                        // above, then restores the typed text.
                        if (replayAdapter != null) {
                            replayAdapter.getList().remove(replyListEntity);
                            replayAdapter.notifyDataSetChanged();
                        }
                        et_content.setText(replyContent);
                        displayShort("发送失败");
                    }
                });
            }
        }
    }

    /**
     * 添加投诉
     */
    private void addComplaint() {
        String content = et_reason.getText().toString().trim();
        Complaint.DatalistEntity info = null;
        // A selectItem above -1 means a suggested reason is picked; either a reason or typed text
        // is enough, and whichever is missing is sent as an empty string.
        if (sugAdapter.selectItem > -1) {
            info = sugList.get(sugAdapter.selectItem);
        }
        if (StringUtils.isEmpty(content) && info == null) {
            displayShort(getString(R.string.qingxuanzehuozheshuruneirong));
        } else {
            // 执行网络
            showWaittingDialog("正在提交", false);
            PlatformApi.addCompaint(orderSerno, BaseApplication.getInstance().user.getWorkNo(),
                    driverID, StringUtils.isEmpty(content) ? "" : content, info == null ? "" : info
                            .getCode(), new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            parseAddCom(response.toString());
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            parseAddCom(null);
                        }
                    });
        }
    }

    private void parseAddCom(String response) {
        // Success and error both end here, the error path with null, so the waiting dialog always
        // closes.
        dismissWaittingDialog();
        if (!StringUtils.isEmpty(response)) {
            Result result = GsonUtils.getObj(response.toString(), Result.class);
            // Only result code CP0001 counts as success; it reloads the complaint record, which
            // now exists and so brings up the conversation panel. Any other code, a body that
            // fails to parse, or a network error shows the failure toast.
            if (result != null && "CP0001".equals(result.getResult())) {
                getComplaintDetails();
                return;
            }
        }
        displayShort("提交失败");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.complaint_input_commit:
                addComplaint();
                break;
            case R.id.complaint_history_send:
                sendReplay();
                break;
            case R.id.title_left:
                finish();
                break;
        }
    }

    /**
     * 拿投诉建议列表
     */
    private void getComplaintSugList() {
        // Both listeners go to parseComSugList; the error path passes null, so nothing is
        // appended.
        PlatformApi.getCompainList(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                parseComSugList(response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                parseComSugList(null);
            }
        });
    }

    /**
     * 解析投诉建议列表
     *
     * @param jsonStr
     */
    private void parseComSugList(String jsonStr) {
        if (!StringUtils.isEmpty(jsonStr)) {
            Complaint complaint = GsonUtils.getObj(jsonStr, Complaint.class);
            List<Complaint.DatalistEntity> datalist = complaint.getDatalist();
            // A missing or empty list leaves the adapter as it is and shows no message.
            if (datalist != null && datalist.size() > 0) {
                sugAdapter.appendList(datalist);
            }
        }
    }

    /**
     * 拿投诉信息
     */
    private void getComplaintDetails() {
        PlatformApi.getCompaintByOrderID(orderSerno, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                parseComDetails(response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                parseComDetails(null);
            }
        });
    }

    /**
     * 解析投诉信息，显示对应的内容
     *
     * @param jsonStr
     */
    private void parseComDetails(String jsonStr) {
        // A null or empty body, as from the error listener, only shows a load-failure toast and
        // changes no panel.
        if (!StringUtils.isEmpty(jsonStr)) {
            try {
                // A null parse result, or any exception while reading the nested fields, shows the
                // first-complaint form instead.
                complaintList = GsonUtils.getObj(jsonStr, ComplaintList.class);
                // 根据结果显示对应的界面
                if (complaintList != null) {
                    // 将第一次的投诉拼接在一起显示
                    // 没有投诉原因就只写主原因，否则是主原因换行次要原因
                    String complaint = complaintList.getComplaintList().getComplaintContent();
                    String maincom = complaintList.getComplaintList().getMainComplaint();
                    // For example, main reason "Rude" with extra text "Late" gives "Rude\nLate";
                    // with empty extra text the entry is just "Rude".
                    String content = maincom + (StringUtils.isEmpty(complaint) ? "" : ("\n" + complaint));
                    String date = complaintList.getComplaintList().getComplaintTime();
                    ComplaintList.ComplaintListEntity.ReplyListEntity entity = fzReplayEntity(date, content, "1");
                    // Marks the entry as a main-reason item only when the main reason is
                    // non-empty.
                    entity.setMainReplay(!(StringUtils.isEmpty(maincom)));
                    replyList.add(entity);
                    // 跟踪回复信息
                    if (complaintList.getComplaintList().getReplyList() != null && complaintList
                            .getComplaintList().getReplyList().size() > 0) {
                        // Server replies are appended after the original complaint entry and keep
                        // their server order.
                        replyList.addAll(complaintList.getComplaintList().getReplyList());
                    }
                    showHaveComed();
                } else {
                    showFristComp();
                }
            } catch (Exception e) {
                showFristComp();
            }

        } else {
            displayShort("加载失败");
        }
    }

    /**
     * 模拟跟踪回复实体
     *
     * @param date
     * @param content
     * @param type
     * @return
     */
    private ComplaintList.ComplaintListEntity.ReplyListEntity fzReplayEntity(String date, String content, String type) {
        // Builds locally a reply item of the same type the server returns, so the original
        // complaint and newly typed replies share replyList with server replies.
        ComplaintList.ComplaintListEntity.ReplyListEntity entity = new ComplaintList.ComplaintListEntity.ReplyListEntity();
        entity.setReplyContent(content);
        entity.setReplyFrom(type);
        entity.setReplyTime(date);
        return entity;
    }
}
