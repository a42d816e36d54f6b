// Stand-in for the taxi platform's control centre, the older client generation's side of the 7E socket
// (com.elnevan.android.socket.RenrenSocket / ThreadManager): its 8F00 (same layout as the newer one, with
// order type 00 voice / 01 booked / 02 one car, the car's plate and the voice id filled in) and 8F07
// (passenger ends the trip). 0002, 8F09, 8F20 and 9002 are answered by NewerControl for both generations.
// The two generations read the fare push 8F05 differently (older: tenths of km, then 8F23), so each order
// remembers who placed it. Both send the same 8F00 layout; an 8F00 is the older one's when it is type 02 or
// names a car or a voice, when its connection already placed an older order or sent 8F07, or else when the
// account's last API call came from the older client (OlderStore.noteCaller); for an account the API has not
// seen, when the tip is empty (the newer always sends DES of its tip) or a text Public/DesEncrypt made.
package stubserver;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class OlderControl {
    static final Set<ControlServer.Session> olderSessions = ConcurrentHashMap.newKeySet();

    static void register() {
        ControlServer.register("8F00", OlderControl::uploadOrder);
        ControlServer.register("8F07", OlderControl::finishOrder);
    }

    /** 8F00: type, call type, create time, start, plate (10 bytes), 00, booking time, voice id, end, strings. */
    static void uploadOrder(ControlServer.Session s, Frame f) throws Exception {
        Frame.In in = new Frame.In(f.content);
        int type = in.u8();
        int callType = Integer.parseInt(String.format("%02X", in.u8()));
        in.skip(6);
        double startLng = in.coord(), startLat = in.coord();
        String plate = new String(Arrays.copyOfRange(f.content, in.pos, in.pos + 10), Frame.GBK).replace("\0", "").trim();
        in.skip(10);
        int carType = in.u8();
        String booked = in.hex(6);
        String voice = in.hex(9);
        double endLng = in.coord(), endLat = in.coord();
        String phone = in.str(), tipText = in.str();
        Store.User u = Store.userByPhone(s.account);
        if (u == null) u = Store.userByPhone(phone);
        Boolean olderAccount = u == null ? null : OlderStore.olderAccount.get(u.workNo);
        boolean older = type == 2 || !plate.isEmpty() || !voice.matches("0+") || olderSessions.contains(s) || (olderAccount != null ? olderAccount
                : tipText.isEmpty() || OlderStore.issuedDes.contains(tipText));
        if (!older) {
            NewerControl.uploadOrder(s, f);
            return;
        }
        olderSessions.add(s);
        Store.Order o = new Store.Order();
        o.type = type;
        o.orderCarType = callType;
        o.carType = carType;
        o.startLng = startLng;
        o.startLat = startLat;
        o.booked = NewerControl.time(booked);
        o.endLng = endLng;
        o.endLat = endLat;
        o.passengerPhone = phone;
        double tip = Store.desAmount(tipText);
        o.tip = Double.isNaN(tip) ? 0 : tip;
        o.startAddr = in.str();
        o.endAddr = in.str();
        o.remark = in.str();
        o.account = s.account;
        o.session = s;
        if (u != null) o.workNo = u.workNo;
        o.id = Store.nextOrder++;
        Store.orders.put(o.id, o);
        OlderStore.olderOrders.add(o.id);
        TaxiServer.log("order " + o.id + " (older client) from " + o.account + " (user " + o.workNo + "): " + o.startAddr + " -> " + o.endAddr
                + ", type " + type + ", call type " + callType + ", tip " + o.tip + (plate.isEmpty() ? "" : ", car " + plate)
                + (voice.matches("0+") ? "" : ", voice " + voice) + (o.booked != null ? ", booked " + o.booked : ""));
        s.ack(f, 0, o.id);
        OlderDriver.dispatch(o, plate, STEPS);
    }

    /** 8F07: where the passenger is (lng, lat), order serial. Done when the passenger is in the car. */
    static void finishOrder(ControlServer.Session s, Frame f) {
        olderSessions.add(s);
        Frame.In in = new Frame.In(f.content);
        in.skip(8);
        Store.Order o = Store.orders.get(in.i32());
        if (o == null || (o.status != DriverSim.RUNNING && o.status != DriverSim.FINISHED)) {
            s.ack(f, 1, o == null ? 0 : o.id);
            return;
        }
        s.ack(f, 0, o.id);
        OlderDriver.finishNow(o, STEPS);
    }

    static Frame.Out id(Store.Order o) {
        return new Frame.Out().i32(o.id);
    }

    /** The older client's pushes, in the layout ThreadManager parses. */
    static final OlderDriver.Steps STEPS = new OlderDriver.Steps() {
        public void dispatched(Store.Order o, int all, int free) {
            DriverSim.push(o, "8F02", id(o).i32(all).i32(free));
        }

        public void filtering(Store.Order o) {
            DriverSim.push(o, "8F03", id(o));
        }

        public void noDriver(Store.Order o) {
            DriverSim.push(o, "8F01", new Frame.Out().u8(0).i32(o.id));
        }

        public void accepted(Store.Order o, Store.Driver d, double km) {
            DriverSim.push(o, "8F01", new Frame.Out().u8(1).i32(o.id).fixed(d.plate, 10).u8(d.serviceLevel).coord(d.lng).coord(d.lat)
                    .u16((int) Math.min(65535, km * 1000)).u16((int) Math.min(65535, Store.minutesFor(km) * 60)).i32(d.success)
                    .str(d.name).str(d.phone));
        }

        public void driverCancelled(Store.Order o, String reason) {
            DriverSim.push(o, "8F08", id(o).str(reason));
        }

        public void coming(Store.Order o) {
            DriverSim.push(o, "8F04", id(o));
        }

        public void pickedUp(Store.Order o) {
            DriverSim.push(o, "8F06", id(o));
        }

        /** 8F05 with minutes and tenths of km as decimal digits, DES fare and tip, pay serial; then 8F23 when the driver ended it. */
        public void finished(Store.Order o, boolean byPassenger) {
            DriverSim.push(o, "8F05", id(o).u8(0).bytes(Frame.bcd(String.valueOf(Math.round(o.minutes)), 2))
                    .bytes(Frame.bcd(String.valueOf(Math.round(o.km * 10)), 3))
                    .str(Store.desEncrypt(DriverSim.plain(o.fare))).str(Store.desEncrypt(DriverSim.plain(o.tip))).str(o.customerPayId));
            if (!byPassenger) DriverSim.push(o, "8F23", id(o));
        }
    };
}
