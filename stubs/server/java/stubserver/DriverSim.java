// Stand-in for the platform's dispatch and for the driver who takes an order: after an 8F00 the platform
// reports dispatch counts (8F02) and filtering (8F03); the nearest free driver of the ordered type accepts (8F01),
// comes (8F04; for a booked order ten minutes before the booking time), picks the passenger up (8F06) and finishes
// with a fare worked out from the distance (8F05), or cancels (8F08) when -Dstubserver.driverCancel=true or the
// driver is marked "cancels" in drivers.txt. Steps are -Dstubserver.stepMillis apart (default 5000).
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DriverSim {
    // Order statuses as the app reads them (OrderStatusActivity, OrderHistoryAdapter).
    static final int DISPATCHING = 0, RUNNING = 2, FINISHED = 3, CANCELLED = 4, CANCELLED_ACCEPTED = 5,
            DRIVER_CANCELLED = 6, CLOSED = 8, ACCEPTED = 9, COMING = 10;
    static final double DISPATCH_KM = 5;

    static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();

    static long step() {
        return Long.getLong("stubserver.stepMillis", 5000L);
    }

    /** Free and busy drivers of the order's type within the dispatch distance of the pickup, nearest first. */
    static List<Store.Driver> candidates(Store.Order o) {
        List<Store.Driver> r = new ArrayList<>();
        for (Store.Driver d : Store.drivers) {
            double[] p = position(d);
            if (d.orderCarType == o.orderCarType && (o.carType == 0 || (d.level & o.carType) != 0)
                    && Store.km(p[0], p[1], o.startLat, o.startLng) <= DISPATCH_KM) r.add(d);
        }
        r.sort((a, b) -> Double.compare(distanceTo(a, o), distanceTo(b, o)));
        return r;
    }

    static double distanceTo(Store.Driver d, Store.Order o) {
        double[] p = position(d);
        return Store.km(p[0], p[1], o.startLat, o.startLng);
    }

    /** Where a driver is now: moving to the pickup after accepting, then to the destination. */
    static double[] position(Store.Driver d) {
        Store.Order o = d.busyWith;
        long now = System.currentTimeMillis();
        if (o == null) return new double[] {d.lat, d.lng};
        if (o.tPickup == 0) return between(o.driverLat, o.driverLng, o.startLat, o.startLng, (now - o.tAccept) / (5.0 * step()));
        return between(o.startLat, o.startLng, o.endLat, o.endLng, (now - o.tPickup) / (double) step());
    }

    static double[] between(double lat1, double lng1, double lat2, double lng2, double f) {
        f = Math.max(0, Math.min(1, f));
        return new double[] {Math.round((lat1 + (lat2 - lat1) * f) * 1e6) / 1e6, Math.round((lng1 + (lng2 - lng1) * f) * 1e6) / 1e6};
    }

    /** Starts the steps for a new order. */
    static void dispatch(Store.Order o) {
        later(o, 1, () -> {
            List<Store.Driver> c = candidates(o);
            int free = 0;
            for (Store.Driver d : c) if (d.busyWith == null) free++;
            push(o, "8F02", new Frame.Out().i32(o.id).i32(c.size()).i32(free));
            later(o, 1, () -> {
                Store.Driver d = null;
                for (Store.Driver x : candidates(o)) if (x.busyWith == null) { d = x; break; }
                if (d == null) {
                    o.status = CLOSED;
                    push(o, "8F01", new Frame.Out().u8(0).i32(o.id));
                    return;
                }
                push(o, "8F03", new Frame.Out().i32(o.id));
                Store.Driver driver = d;
                later(o, 1, () -> accept(o, driver));
            });
        });
    }

    static void accept(Store.Order o, Store.Driver d) {
        if (d.busyWith != null) { // taken meanwhile by another order
            dispatch(o);
            return;
        }
        d.busyWith = o;
        o.driver = d;
        o.driverLat = d.lat;
        o.driverLng = d.lng;
        o.tAccept = System.currentTimeMillis();
        o.status = ACCEPTED;
        double km = Store.km(d.lat, d.lng, o.startLat, o.startLng);
        push(o, "8F01", new Frame.Out().u8(1).i32(o.id).fixed(d.plate, 10).u8(d.serviceLevel).coord(d.lng).coord(d.lat)
                .u16((int) Math.min(65535, km * 1000)).u16((int) Math.min(65535, Store.minutesFor(km) * 60)).i32(d.success)
                .str(d.name).str(d.phone));
        if (Boolean.getBoolean("stubserver.driverCancel") || d.cancels) {
            later(o, 1, () -> {
                o.status = DRIVER_CANCELLED;
                release(o);
                push(o, "8F08", new Frame.Out().i32(o.id).str("司机" + d.name + "临时有事，取消了订单"));
            });
            return;
        }
        later(o, comingAfter(o), () -> {
            o.status = COMING;
            push(o, "8F04", new Frame.Out().i32(o.id));
            later(o, 4, () -> { // at the pickup five steps after accepting, as position() moves him
                o.status = RUNNING;
                o.tPickup = System.currentTimeMillis();
                push(o, "8F06", new Frame.Out().i32(o.id));
                later(o, 1, () -> finish(o));
            });
        });
    }

    /** Steps from accepting to setting off: one, or for a booked order until ten minutes before the booking time. */
    static int comingAfter(Store.Order o) {
        if (o.booked == null) return 1;
        return (int) Math.max(1, (o.booked.getTime() - 10 * 60000L - System.currentTimeMillis()) / step());
    }

    static void finish(Store.Order o) {
        Store.Driver d = o.driver;
        o.km = Store.round1(Store.km(o.startLat, o.startLng, o.endLat, o.endLng));
        o.minutes = Store.minutesFor(o.km);
        o.fare = Store.fareParts(Store.fare(d.level), o.km, o.minutes)[3];
        o.customerPayId = "P" + o.id;
        o.status = FINISHED;
        o.tFinish = System.currentTimeMillis();
        d.success++;
        release(o);
        // Pay status 0 (not prepaid); useTime (minutes) and distance (whole km) go as decimal digits: the newer
        // app reads their hex text as numbers (the older one puts a decimal point before the last km digit).
        push(o, "8F05", new Frame.Out().i32(o.id).u8(0)
                .bytes(Frame.bcd(String.valueOf(Math.round(o.minutes)), 2)).bytes(Frame.bcd(String.valueOf(Math.round(o.km)), 3))
                .str(Store.desEncrypt(plain(o.fare))).str(Store.desEncrypt(plain(o.tip))).str(o.customerPayId));
    }

    /** The driver is free again, back at its stand (drivers.txt), so each order finds the same drivers around. */
    static void release(Store.Order o) {
        if (o.driver != null && o.driver.busyWith == o) o.driver.busyWith = null;
    }

    static String plain(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    /** Runs a step n steps later, unless the order was cancelled meanwhile. */
    static void later(Store.Order o, int n, Runnable r) {
        timer.schedule(() -> {
            synchronized (Store.class) {
                if (o.status == CANCELLED || o.status == CANCELLED_ACCEPTED) return;
                try {
                    r.run();
                } catch (RuntimeException e) {
                    TaxiServer.log("order " + o.id + " step failed: " + e);
                }
            }
        }, n * step(), TimeUnit.MILLISECONDS);
    }

    /** Sends a push to the connection that placed the order, or to the account's current one. */
    static void push(Store.Order o, String msgId, Frame.Out content) {
        ControlServer.Session s = o.session != null && !o.session.socket.isClosed() ? o.session : ControlServer.sessionOf(o.account);
        TaxiServer.log("order " + o.id + " status " + o.status + (s == null ? ", " + msgId + " not sent (account " + o.account + " offline)" : ""));
        if (s != null) s.send(msgId, content.toBytes());
    }
}
