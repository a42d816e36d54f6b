/*
 * Fills order history rows from ApiHistoryItem.DataEntity records. It turns each order's type,
 * attribute and status codes into a badge, an optional booking-time line, a status label, and the
 * visibility of the cancel-booking text, the finished-order panel and the pay button. Click
 * handlers are wired once per holder and read the record at the holder's current adapter position
 * when tapped. Row and pay-button taps go to the optional itemClickListener, while the call-driver
 * button confirms in a dialog and dials the number itself.
 */
package com.elnevan.android.taxi.passenger.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.Constants;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.api.ApiHistoryItem;
import com.elnevan.android.taxi.passenger.ui.base.BaseRcyAdapter;
import com.elnevan.android.taxi.passenger.utils.UIHelper;
import com.mivarex.utils.data.StringUtils;
import com.mivarex.utils.system.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 个人历史订单适配器
 */
public class OrderHistoryAdapter extends BaseRcyAdapter<ApiHistoryItem.DataEntity> {

    /**
     * May stay null; taps on the row and on the pay button are then ignored.
     */
    private itemClickListener listener;

    public void setListener(itemClickListener listener) {
        this.listener = listener;
    }

    public OrderHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_order_history, parent, false);
        return new OrderHistoryItemHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Views that vary by record are set in both branches of each test, because holders are
        // reused and a row would otherwise keep the previous order's badge, booking line or
        // buttons.
        OrderHistoryItemHolder historyItemHolder = (OrderHistoryItemHolder) holder;
        ApiHistoryItem.DataEntity info = list.get(position);
        //司机+车牌
        historyItemHolder.tv_drivername.setText(info.getDriverName());
        historyItemHolder.tv_carcode.setText(info.getCarNum());
        //订单日期
        historyItemHolder.tv_date.setText(info.getCreateDate());
        //订单起点
        historyItemHolder.tv_start.setText(info.getStartAddr());
        //订单终点
        historyItemHolder.tv_end.setText(info.getEndAddr());

        // orderType must be a decimal integer string. Only a value equal to
        // Constants.CARTYPE_SPECAR gets the filled badge and the yuezuche text; any other value
        // falls back to the taxi badge.
        int orderCar = Integer.parseInt(info.getOrderType());
        if (orderCar == Constants.CARTYPE_SPECAR) {
            //根据订单不同类型显示不同图标
            historyItemHolder.tv_cartype.setBackgroundResource(R.drawable.shape_corner_emphasizemid_emphasizemid);
            historyItemHolder.tv_cartype.setText(context.getString(R.string.yuezuche));
            historyItemHolder.tv_cartype.setTextColor(context.getResources().getColor(R.color.label_white));
        } else {
            historyItemHolder.tv_cartype.setBackgroundResource(R.drawable.shape_corner_emphasizemid_trans);
            historyItemHolder.tv_cartype.setText(context.getString(R.string.taxi));
            historyItemHolder.tv_cartype.setTextColor(context.getResources().getColor(R.color.label_normal));
        }

        //判断预约单显示信息
        int resourcType = Integer.parseInt(info.getOrderAttritute());

        // An order attribute of 2 marks a booking. Only then is the booking-time line shown, and
        // the same value later decides whether the cancel-booking text can appear.
        if (resourcType == 2) {
            historyItemHolder.ll_record.setVisibility(View.VISIBLE);
            //显示租车时间
            historyItemHolder.tv_record.setText(info.getBookingTime());
        } else {
            //将租车时间view隐藏
            historyItemHolder.ll_record.setVisibility(View.GONE);
        }

        // An empty status becomes 100, which matches no case, so the status views other than the
        // cancel-booking button are left untouched for that row.
        int status = Integer.parseInt(StringUtils.isEmpty(info.getStatus()) ? "100" : info.getStatus());
        // Hidden first on every bind so that only the booking branch below can make it visible
        // again; otherwise a recycled row could keep a cancel option from another order.
        historyItemHolder.tv_cancelrecord.setVisibility(View.GONE);
        // Status codes fall into four groups: 0, 1, 2, 9 and 10 are unfinished; 3, 7 and 11 are
        // finished; 4, 5 and 6 are cancelled; 8 and 12 are closed.
        switch (status) {
            case 0:
            case 1:
            case 2:
            case 9:
            case 10:
                //未完成
                historyItemHolder.tv_status.setText("未完成");
                if (resourcType == 2) {
                    //预约单才需要显示提前取消预约按钮
                    historyItemHolder.tv_cancelrecord.setVisibility(View.VISIBLE);
                    //预约时间过期之后不显示按钮
                    if(!StringUtils.isEmpty(info.getBookingTime())) {
                        // The booking time is parsed as yyyy/MM/dd HH:mm:ss. A time already
                        // earlier than the device clock removes the cancel option and relabels the
                        // row 已过期, while a later time keeps both.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        Date date;
                        try {
                            date = format.parse(info.getBookingTime());
                            Date now = new Date();
                            if(date != null && date.before(now)){
                                historyItemHolder.tv_cancelrecord.setVisibility(View.GONE);
                                historyItemHolder.tv_status.setText("已过期");
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                historyItemHolder.finish_con.setVisibility(View.GONE);
                historyItemHolder.bt_paynow.setVisibility(View.GONE);
                break;
            // A finished order counts as paid only when payStatus is exactly 1. An empty payStatus
            // becomes 0, so it and any other number show 未支付 with the pay button visible.
            case 3:
            case 7:
            case 11:
                //已完成
                int paySauts = Integer.parseInt(StringUtils.isEmpty(info.getPayStatus())? "0" : info.getPayStatus());
                //已支付
                if (paySauts == 1) {
                    historyItemHolder.bt_paynow.setVisibility(View.GONE);
                    historyItemHolder.tv_status.setText("已完成");
                } else {
                    //已完成但未支付
                    historyItemHolder.bt_paynow.setVisibility(View.VISIBLE);
                    historyItemHolder.tv_status.setText("未支付");
                }
                // The distance and payment panel is shown for finished orders whether or not they
                // are paid; both values are displayed as received.
                historyItemHolder.finish_con.setVisibility(View.VISIBLE);
                //设置里程
                historyItemHolder.tv_millege.setText(info.getActualDistance());
                //设置支付款项
                historyItemHolder.tv_pay.setText(info.getCustomerPay());
                break;
            // Cancelled and closed orders hide the same two views as unfinished ones, and they
            // never show the cancel option because it was hidden before the switch.
            case 4:
            case 5:
            case 6:
                //已取消的订单
                historyItemHolder.tv_status.setText("已取消");
                historyItemHolder.finish_con.setVisibility(View.GONE);
                historyItemHolder.bt_paynow.setVisibility(View.GONE);
                break;
            case 8:
            case 12:
                //已关闭的订单
                historyItemHolder.tv_status.setText("已关闭");
                historyItemHolder.finish_con.setVisibility(View.GONE);
                historyItemHolder.bt_paynow.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public class OrderHistoryItemHolder extends RecyclerView.ViewHolder {

        TextView tv_drivername;
        TextView tv_carcode;
        TextView tv_date;
        TextView tv_start;
        TextView tv_end;
        TextView tv_record;
        TextView tv_millege;
        TextView tv_pay;
        TextView tv_cancelrecord;
        TextView tv_status;
        TextView tv_cartype;
        Button bt_calldriver;
        Button bt_paynow;

        /**
         * Holds the distance and payment views; shown only for finished statuses.
         */
        LinearLayout finish_con;
        /**
         * Wraps the booking-time text; shown only when the order attribute is 2.
         */
        LinearLayout ll_record;

        public OrderHistoryItemHolder(View itemView) {
            super(itemView);
            initViews();
        }

        private void initViews() {
            tv_drivername = (TextView) itemView.findViewById(R.id.order_history_item_drivername);
            tv_carcode = (TextView) itemView.findViewById(R.id.order_history_item_carcode);
            tv_date = (TextView) itemView.findViewById(R.id.order_history_item_date);
            tv_start = (TextView) itemView.findViewById(R.id.order_history_item_start);
            tv_end = (TextView) itemView.findViewById(R.id.order_history_item_end);
            tv_record = (TextView) itemView.findViewById(R.id.order_history_item_record);
            tv_millege = (TextView) itemView.findViewById(R.id.order_history_item_milege);
            tv_pay = (TextView) itemView.findViewById(R.id.order_history_item_pay);
            tv_cancelrecord = (TextView) itemView.findViewById(R.id.order_history_item_canclerecord);
            tv_status = (TextView) itemView.findViewById(R.id.order_history_item_orderstutus);
            tv_cartype = (TextView) itemView.findViewById(R.id.order_history_item_cartype);
            bt_calldriver = (Button) itemView.findViewById(R.id.order_history_item_calldriver);
            bt_paynow = (Button) itemView.findViewById(R.id.order_history_item_paynow);

            finish_con = (LinearLayout) itemView.findViewById(R.id.order_history_item_orderfinishcon);
            ll_record = (LinearLayout) itemView.findViewById(R.id.order_history_item_record_con);
            //点击事件
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition is read at tap time, so the record passed is the one
                        // this row currently shows, not the one it held when the listener was
                        // attached.
                        listener.itemClick(list.get(getAdapterPosition()));
                    }
                }
            });

            bt_calldriver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The number is read at tap time and kept in a final local for the dialog
                    // callback; an empty number makes the tap do nothing.
                    final String phoneNo = list.get(getAdapterPosition()).getContactMobile();
                    if (!StringUtils.isEmpty(phoneNo)) {
                        // The confirm button dismisses the dialog before dialing; the cancel
                        // button only dismisses it.
                        UIHelper.getCustomeDialog(context, null, "是否呼叫司机?"
                                , "呼叫", "取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The adapter's context is cast to Activity here, so the
                                        // adapter must be created with an Activity for this call
                                        // to succeed.
                                        AppUtils.callPhone((Activity) context, phoneNo);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                }
            });

            bt_paynow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Makes the same itemClick call as a row tap, with the same record, so the
                        // listener cannot tell a pay tap from a row tap by the call alone.
                        listener.itemClick(list.get(getAdapterPosition()));
                    }
                }
            });
        }
    }

    //item点击事件
    public interface itemClickListener {
        //item点击事件
        void itemClick(ApiHistoryItem.DataEntity info);
    }
}
