// Stand-in for the platform's dispatch and for the driver who takes an order of the older client generation
// (7E 8F00 of com.elnevan.android.socket, "*HQ23" AC/AD): DriverSim's steps (dispatch counts, the nearest free
// driver of the ordered type accepts, comes, picks the passenger up and drives to the destination; or cancels
// when -Dstubserver.driverCancel=true or the driver is marked "cancels"), told to a Steps listener that speaks the
// placing client's protocol. A booked order's driver sets off ten minutes before the booking time (DriverSim.comingAfter).
// An order for one car (plate) goes to that car only. The passenger may end the trip early (8F07, AG).
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class OlderDriver {
    /** Steps the drivers take to answer, and the one who accepted to cancel, to come to the pickup and to drive there: long enough for the older client to bring up the screen that hears the next push. */
    static final int WAY = 5;

    /** What the placing client is told at each step. */
    interface Steps {
        void dispatched(Store.Order o, int all, int free);

        void filtering(Store.Order o);

        void noDriver(Store.Order o);

        void accepted(Store.Order o, Store.Driver d, double km);

        void driverCancelled(Store.Order o, String reason);

        void coming(Store.Order o);

        void pickedUp(Store.Order o);

        void finished(Store.Order o, boolean byPassenger);
    }

    static List<Store.Driver> candidates(Store.Order o, String plate) {
        if (plate == null || plate.isEmpty()) return DriverSim.candidates(o);
        List<Store.Driver> r = new ArrayList<>();
        Store.Driver d = OlderStore.driverByPlate(plate);
        if (d != null) r.add(d);
        return r;
    }

    static Store.Driver firstFree(Store.Order o, String plate) {
        for (Store.Driver d : candidates(o, plate)) if (d.busyWith == null) return d;
        return null;
    }

    static void dispatch(Store.Order o, String plate, Steps s) {
        later(o, DriverSim.DISPATCHING, 1, () -> {
            List<Store.Driver> c = candidates(o, plate);
            int free = 0;
            for (Store.Driver d : c) if (d.busyWith == null) free++;
            s.dispatched(o, c.size(), free);
            later(o, DriverSim.DISPATCHING, WAY, () -> {
                Store.Driver d = firstFree(o, plate);
                if (d == null) {
                    o.status = DriverSim.CLOSED;
                    s.noDriver(o);
                    return;
                }
                s.filtering(o);
                later(o, DriverSim.DISPATCHING, 1, () -> accept(o, plate, s));
            });
        });
    }

    static void accept(Store.Order o, String plate, Steps s) {
        Store.Driver d = firstFree(o, plate);
        if (d == null) {
            o.status = DriverSim.CLOSED;
            s.noDriver(o);
            return;
        }
        d.busyWith = o;
        o.driver = d;
        o.driverLat = d.lat;
        o.driverLng = d.lng;
        o.tAccept = System.currentTimeMillis();
        o.status = DriverSim.ACCEPTED;
        s.accepted(o, d, Store.km(d.lat, d.lng, o.startLat, o.startLng));
        if (Boolean.getBoolean("stubserver.driverCancel") || d.cancels) {
            later(o, DriverSim.ACCEPTED, WAY, () -> {
                o.status = DriverSim.DRIVER_CANCELLED;
                DriverSim.release(o);
                s.driverCancelled(o, "司机" + d.name + "临时有事，取消了订单");
            });
            return;
        }
        later(o, DriverSim.ACCEPTED, DriverSim.comingAfter(o), () -> {
            o.status = DriverSim.COMING;
            s.coming(o);
            later(o, DriverSim.COMING, WAY, () -> pickUp(o, s));
        });
    }

    /** The passenger is in the car (also when the passenger confirms it before the driver does). */
    static void pickUp(Store.Order o, Steps s) {
        o.status = DriverSim.RUNNING;
        o.tPickup = System.currentTimeMillis();
        s.pickedUp(o);
        later(o, DriverSim.RUNNING, WAY, () -> finish(o, o.endLat, o.endLng, false, s));
    }

    /** The passenger ends the trip where the car is now; false when the passenger is not in the car. */
    static boolean finishNow(Store.Order o, Steps s) {
        if (o.status != DriverSim.RUNNING) return false;
        double[] p = DriverSim.position(o.driver);
        finish(o, p[0], p[1], true, s);
        return true;
    }

    static void finish(Store.Order o, double lat, double lng, boolean byPassenger, Steps s) {
        Store.Driver d = o.driver;
        o.endLat = lat;
        o.endLng = lng;
        o.km = Store.round1(Store.km(o.startLat, o.startLng, lat, lng));
        o.minutes = Store.minutesFor(o.km);
        o.fare = Store.fareParts(Store.fare(d.level), o.km, o.minutes)[3];
        o.customerPayId = "P" + o.id;
        o.status = DriverSim.FINISHED;
        o.tFinish = System.currentTimeMillis();
        d.success++;
        DriverSim.release(o);
        // the pay serial of the fare push, so the pay SDK's notify address can settle the order by it
        Store.PayOrder po = new Store.PayOrder();
        po.id = o.customerPayId;
        po.orderId = o.id;
        po.payMode = 1;
        po.couponId = "";
        po.amount = Store.round1(o.fare + o.tip);
        Store.payOrders.put(po.id, po);
        TaxiServer.log("order " + o.id + " finished" + (byPassenger ? " by the passenger" : "") + ": " + o.km + " km, fare " + o.fare);
        s.finished(o, byPassenger);
    }

    /** Runs a step n steps later, if the order is still in the given status. */
    static void later(Store.Order o, int status, int n, Runnable r) {
        DriverSim.timer.schedule(() -> {
            synchronized (Store.class) {
                if (o.status != status) return;
                try {
                    r.run();
                } catch (RuntimeException e) {
                    TaxiServer.log("order " + o.id + " step failed: " + e);
                }
            }
        }, n * DriverSim.step(), TimeUnit.MILLISECONDS);
    }
}
