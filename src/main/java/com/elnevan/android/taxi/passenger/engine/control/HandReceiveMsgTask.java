/*
 * Handles one raw message string from the control center on whatever thread runs it.
 * ReceiveControlCmd parses the string, the check code carried in the message is compared with the
 * computed one, and the message id picks the parser for the content. Every handled center push
 * except the generic reply (9001) is answered through sendResponseToCenter with RESULT_SUCCESS,
 * and some kinds also add or delete an order row through OrderDao. The parsed response is then
 * sent as a local broadcast, so listeners get at most one event per message.
 */
package com.elnevan.android.taxi.passenger.engine.control;

import com.elnevan.android.taxi.passenger.BaseApplication;
import com.elnevan.android.taxi.passenger.db.dao.OrderDao;
import com.elnevan.android.taxi.passenger.engine.EngineUtils;
import com.elnevan.android.taxi.passenger.engine.control.cmd.ControlCmd;
import com.elnevan.android.taxi.passenger.engine.control.cmd.ReceiveControlCmd;
import com.elnevan.android.taxi.passenger.entity.protocl.BaseResponse;
import com.elnevan.android.taxi.passenger.entity.protocl.CommonResponse;
import com.elnevan.android.taxi.passenger.entity.protocl.OrderAcceptResponse;
import com.elnevan.android.taxi.passenger.entity.protocl.OrderAmountResponse;
import com.elnevan.android.taxi.passenger.entity.protocl.OrderDispatchResponse;
import com.elnevan.android.taxi.passenger.entity.protocl.OrderDriverCancleResponse;
import com.elnevan.android.taxi.passenger.entity.protocl.OrderDriverIncomeResponse;
import com.elnevan.android.taxi.passenger.entity.protocl.OrderFilterResponse;
import com.elnevan.android.taxi.passenger.entity.protocl.OrderPassgerIncarResponse;
import com.elnevan.android.taxi.passenger.entity.protocl.ReceiveConCmd;
import com.mivarex.utils.debug.LogUtil;

public class HandReceiveMsgTask implements Runnable{

    /**
     * Set by the constructor and read only in run.
     */
    String receiveCmd;

    public HandReceiveMsgTask(String receiveCmd) {
        this.receiveCmd = receiveCmd;
    }

    @Override
    public void run() {
        // When parsing yields null, the task ends with no reply, no database change and no
        // broadcast.
        ReceiveConCmd receiveConCmd = ReceiveControlCmd.parseReceiveCmd(receiveCmd);
        if(receiveConCmd != null) {
            // A message whose carried check code differs from the computed one is dropped without
            // any reply, log or broadcast. The comparison ignores letter case, so "3A" matches
            // "3a".
            if(receiveConCmd.getCheckCode().equalsIgnoreCase(receiveConCmd.getCheckCodeCalc())) {
                String msg_id = receiveConCmd.getMsg_id();
                String content = receiveConCmd.getContent();
                // The center's own serial number, which every reply below echoes together with
                // msg_id.
                String center_msgserno = receiveConCmd.getSerialNo();
                // Stays null when msg_id matches none of the handled ids, and that skips the
                // broadcast at the end.
                BaseResponse baseResponse = null;
                LogUtil.log_d("control_center", "处理回复消息:" + receiveConCmd.toString());
                // A generic reply from the center gets no reply of its own. Only a reply whose
                // command id is the order cancel (8F09) has a side effect.
                if(Protocl.MSG_ID_CENTER_RESPONSE.equals(msg_id)) {
                    CommonResponse commonResponse = ReceiveControlCmd.parseCommonResponse(content);
                    baseResponse = commonResponse;
                    if(Protocl.MSG_ID_ORDERCANCLE.equals(commonResponse.getCmdId())) {//订单取消回复
                        OrderDao  dao = new OrderDao(BaseApplication.getInstance());
                        // The local order row is deleted only once this reply for the cancel
                        // arrives.
                        dao.delOrder(commonResponse.getOrderSerialID());
                    }
                    LogUtil.log_d("control_center", "处理通用回复:" + commonResponse.toString());

                } else if(Protocl.MSG_ID_CENTER_ORDER_DISPATCH.equals(msg_id)) {
                    OrderDispatchResponse dispatchResponse = ReceiveControlCmd.parseOrderDispatchResponse(content);
                    baseResponse = dispatchResponse;
                    // In each push branch the reply to the center is made before any database step
                    // and before the broadcast.
                    sendResponseToCenter(center_msgserno, msg_id, Protocl.RESULT_SUCCESS, dispatchResponse.getOrderSerilNo());
                    LogUtil.log_d("control_center", "处理订单分发情况:" + dispatchResponse.toString());

                } else if(Protocl.MSG_ID_CENTER_ORDER_FILTER.equals(msg_id)) {
                    OrderFilterResponse filterResponse = ReceiveControlCmd.parseOrderFilterResponse(content);
                    baseResponse = filterResponse;
                    sendResponseToCenter(center_msgserno, msg_id, Protocl.RESULT_SUCCESS, filterResponse.getOrderSeriNo());
                    LogUtil.log_d("control_center", "处理订单正在筛选:" + filterResponse.toString());

                }else if(Protocl.MSG_ID_CENTER_ORDER_ACCEPT.equals(msg_id)) {
                    OrderAcceptResponse acceptResponse = ReceiveControlCmd.parseOrderAccepctResponse(content);
                    baseResponse = acceptResponse;
                    sendResponseToCenter(center_msgserno, msg_id, Protocl.RESULT_SUCCESS, acceptResponse.getOrderSerialNo());
                    // Only a result of exactly 1 records the order through addNewOrder. Any other
                    // result still gets the reply and the broadcast.
                    if(acceptResponse.getResult() == 1) {
                        OrderDao  dao = new OrderDao(BaseApplication.getInstance());
                        dao.addNewOrder(acceptResponse.getOrderSerialNo(), 9);
                    }
                    LogUtil.log_d("control_center", "处理订单接收情况:" + acceptResponse.toString());

                } else if(Protocl.MSG_ID_CENTER_ORDER_DRIVER_INCOME.equals(msg_id)) {
                    OrderDriverIncomeResponse driverIncomeResponse = ReceiveControlCmd.parseOrderDriverIncomResponse(content);
                    baseResponse = driverIncomeResponse;
                    sendResponseToCenter(center_msgserno, msg_id, Protocl.RESULT_SUCCESS, driverIncomeResponse.getOrderSerialNo());
                    LogUtil.log_d("control_center", "处理司机正在接驾:" + driverIncomeResponse.toString());

                } else if(Protocl.MSG_ID_CENTER_ORDER_PASSGER_INCAR.equals(msg_id)) {
                    OrderPassgerIncarResponse passgerIncarResponse = ReceiveControlCmd.parseOrderPassgerIncarResponse(content);
                    baseResponse = passgerIncarResponse;
                    sendResponseToCenter(center_msgserno, msg_id, Protocl.RESULT_SUCCESS, passgerIncarResponse.getOrderSerialNo());
                    LogUtil.log_d("control_center", "处理乘客上车确认:" + passgerIncarResponse.toString());

                }else if(Protocl.MSG_ID_CENTER_ORDER_DRIVER_CANCLE.equals(msg_id)) {
                    OrderDriverCancleResponse driverCancleResponse = ReceiveControlCmd.parseOrderDriverCancleResponse(content);
                    baseResponse = driverCancleResponse;
                    sendResponseToCenter(center_msgserno, msg_id, Protocl.RESULT_SUCCESS, driverCancleResponse.getOrderSerialNo());
                    OrderDao dao = new OrderDao(BaseApplication.getInstance());
                    // A driver cancel always removes the local order, with no check of any result
                    // field.
                    dao.delOrder(driverCancleResponse.getOrderSerialNo());
                    LogUtil.log_d("control_center", "处理司机取消订单:" + driverCancleResponse.toString());

                } else if(Protocl.MSG_ID_CENTER_ORDER_AMOUNT.equals(msg_id)) {
                    OrderAmountResponse amountResponse = ReceiveControlCmd.parseOrderAmountResponse(content);
                    baseResponse = amountResponse;
                    sendResponseToCenter(center_msgserno, msg_id, Protocl.RESULT_SUCCESS, amountResponse.getOrderSerialNo());
                    // Only pay status 2 removes the local order. Other statuses leave it in place
                    // and are only broadcast.
                    if(amountResponse.getPayStatus() == 2) {
                        OrderDao dao = new OrderDao(BaseApplication.getInstance());
                        dao.delOrder(amountResponse.getOrderSerialNo());
                    }
                    LogUtil.log_d("control_center", "处理订单车费信息:" + amountResponse.toString());

                }
                // Listeners receive the parsed object itself, under the action that its
                // getBrocastAction returns.
                if(baseResponse != null) {
                    EngineUtils.getInstance().sendLocalBrocast(baseResponse.getBrocastAction(), baseResponse);
                }
            }
        }
    }

    /**
     * Passes the center's serial number and message id so the reply refers to the message being
     * answered, plus the result code and the order serial number.
     */
    private void sendResponseToCenter(String center_msgserno, String centermsgId, int result, String orderSerno) {
        ControlCmd.getCommnResponseCmd(center_msgserno, centermsgId, result, orderSerno);
    }
}
