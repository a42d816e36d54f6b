// Stand-in for the taxi platform's control centre: the commands the newer client (engine/control/cmd/ControlCmd)
// sends on the 7E socket: 0002 heartbeat, 8F00 upload order, 8F09 cancel order, 8F20 pay result; 9002 acks are logged.
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class NewerControl {

    static void register() {
        ControlServer.register("0002", (s, f) -> s.ack(f, 0, 0));
        ControlServer.register("9002", (s, f) -> { });
        ControlServer.register("8F00", NewerControl::uploadOrder);
        ControlServer.register("8F09", NewerControl::cancelOrder);
        ControlServer.register("8F20", NewerControl::payResult);
    }

    /** 8F00: type, car type, create time, start, plate, vehicle class bits, booking time, audio id, end, strings. */
    static void uploadOrder(ControlServer.Session s, Frame f) throws Exception {
        Frame.In in = new Frame.In(f.content);
        Store.Order o = new Store.Order();
        o.type = in.u8();
        o.orderCarType = Integer.parseInt(String.format("%02X", in.u8())); // written as decimal digits
        in.skip(6); // create time: the server keeps its own
        o.startLng = in.coord();
        o.startLat = in.coord();
        in.skip(10);
        o.carType = in.u8();
        o.booked = time(in.hex(6));
        in.skip(9);
        o.endLng = in.coord();
        o.endLat = in.coord();
        o.passengerPhone = in.str();
        double tip = Store.desAmount(in.str());
        o.tip = Double.isNaN(tip) ? 0 : tip;
        o.startAddr = in.str();
        o.endAddr = in.str();
        o.remark = in.str();
        o.account = s.account;
        o.session = s;
        Store.User u = Store.userByPhone(s.account);
        if (u == null) u = Store.userByPhone(o.passengerPhone);
        if (u != null) o.workNo = u.workNo;
        o.id = Store.nextOrder++;
        Store.orders.put(o.id, o);
        TaxiServer.log("order " + o.id + " from " + o.account + " (user " + o.workNo + "): " + o.startAddr + " -> " + o.endAddr
                + ", car type " + o.orderCarType + "/" + o.carType + ", tip " + o.tip + (o.booked != null ? ", booked " + o.booked : ""));
        s.ack(f, 0, o.id);
        DriverSim.dispatch(o);
    }

    static java.util.Date time(String bcd) throws ParseException {
        return bcd.matches("0+") ? null : new SimpleDateFormat("yyMMddHHmmss").parse(bcd);
    }

    /** 8F09: order serial, reason. Allowed until the passenger is in the car. */
    static void cancelOrder(ControlServer.Session s, Frame f) {
        Frame.In in = new Frame.In(f.content);
        Store.Order o = Store.orders.get(in.i32());
        int reason = in.more() ? in.u8() : 0;
        if (o == null || (o.status != DriverSim.DISPATCHING && o.status != DriverSim.ACCEPTED && o.status != DriverSim.COMING)) {
            s.ack(f, 1, o == null ? 0 : o.id);
            return;
        }
        o.status = o.driver != null ? DriverSim.CANCELLED_ACCEPTED : DriverSim.CANCELLED;
        o.cancelReason = reason;
        DriverSim.release(o);
        TaxiServer.log("order " + o.id + " cancelled by passenger, reason " + reason);
        s.ack(f, 0, o.id);
    }

    /** 8F20: order serial, 01 paid / 00 not, amount (DES text or empty). */
    static void payResult(ControlServer.Session s, Frame f) {
        Frame.In in = new Frame.In(f.content);
        Store.Order o = Store.orders.get(in.i32());
        boolean paid = in.u8() == 1;
        double money = Store.desAmount(in.str());
        if (o == null) {
            s.ack(f, 1, 0);
            return;
        }
        if (paid && o.payStatus == 0) {
            Store.PayOrder pending = null;
            for (Store.PayOrder p : Store.payOrders.values()) if (p.orderId == o.id && p.status == 0) pending = p;
            if (pending != null) {
                pending.status = 1;
                Store.markPaid(o, pending.amount, pending.payMode, pending.couponId);
            } else {
                Store.markPaid(o, Double.isNaN(money) ? o.fare + o.tip : money, -1, "");
            }
            TaxiServer.log("order " + o.id + " paid " + o.customerPay);
        }
        s.ack(f, 0, o.id);
    }
}
