// Stand-in for the taxi platform's oldest command centre: the ASCII "*HQ23" socket (port 2332) of util/JTJClient,
// MakeCMD, Nksocket and TaskReceiverSocket. A command is "*HQ23" + "0"+phone + "," + two letters + payload + "#";
// a reply is "*HQ2300" + the same letters + payload + "#", written in one piece. Positions travel as WGS-84
// degrees x 1e6 (latitude 8 digits, longitude 9 digits); plates and addresses as Base64 of GBK, nicknames as
// Base64 of UTF-8. Commands: AA login, AB cars nearby, AC order, AD order for one car, AE where is a car,
// AF cancel, AG trip done, AH rate the service, AI update address, AJ SMS code / register, AK statistics,
// AM account, BA heartbeat. The stand-in driver (OlderDriver) answers an order with an AC line when he accepts.
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HqServer implements Runnable {
    public static final int PORT = 2332;
    static final Charset GBK = Charset.forName("GBK");
    /** The connection that placed each order, and the latest connection per phone. */
    static final Map<Integer, Conn> orderConn = new ConcurrentHashMap<>();
    static final Map<String, Conn> conns = new ConcurrentHashMap<>();

    @Override
    public void run() {
        try (ServerSocket server = new ServerSocket(PORT, 50, java.net.InetAddress.getByName(TaxiServer.BIND))) {
            while (true) {
                Socket socket = server.accept();
                new Thread(new Conn(socket), "hq23-" + socket.getPort()).start();
            }
        } catch (IOException e) {
            TaxiServer.log("HQ23 listener on " + PORT + " stopped: " + e);
        }
    }

    static class Conn implements Runnable {
        final Socket socket;
        String phone = "";

        Conn(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                InputStream in = new BufferedInputStream(socket.getInputStream());
                ByteArrayOutputStream msg = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != -1) {
                    if (b != '#') {
                        msg.write(b);
                        continue;
                    }
                    String m = new String(msg.toByteArray(), StandardCharsets.UTF_8).trim();
                    msg.reset();
                    int comma = m.indexOf(',');
                    if (!m.startsWith("*HQ23") || comma < 0 || m.length() < comma + 3) {
                        TaxiServer.log("HQ23 <- bad command " + m);
                        continue;
                    }
                    String tel = m.substring(5, comma);
                    phone = tel.startsWith("0") ? tel.substring(1) : tel;
                    conns.put(phone, this);
                    String cc = m.substring(comma + 1, comma + 3), payload = m.substring(comma + 3);
                    TaxiServer.log("HQ23 <- " + phone + " " + cc + " " + payload);
                    try {
                        synchronized (Store.class) {
                            handle(this, tel, cc, payload);
                        }
                    } catch (RuntimeException e) {
                        TaxiServer.log("HQ23    " + cc + " failed: " + e);
                    }
                }
            } catch (IOException e) {
                // connection dropped
            } finally {
                conns.remove(phone, this);
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        synchronized void send(String line) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(line.getBytes(StandardCharsets.UTF_8));
                out.flush();
                TaxiServer.log("HQ23 -> " + phone + " " + line);
            } catch (IOException e) {
                TaxiServer.log("HQ23 -> " + phone + " lost: " + e);
            }
        }
    }

    static String reply(String cc, String payload) {
        return "*HQ2300" + cc + payload + "#";
    }

    static String text(String b64, Charset cs) {
        try {
            return new String(Base64.getMimeDecoder().decode(b64), cs);
        } catch (IllegalArgumentException e) {
            return b64;
        }
    }

    static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(GBK));
    }

    /** Baidu position {lat, lng} of 17 digits of GPS degrees x 1e6; null when they are not such digits. */
    static double[] position(String digits) {
        if (!digits.matches("\\d{17}")) return null;
        return BaiduConvert.toBaidu(Long.parseLong(digits.substring(0, 8)) / 1e6, Long.parseLong(digits.substring(8)) / 1e6);
    }

    /** A Baidu position as the 17 digits of its GPS degrees x 1e6. */
    static String digits(double lat, double lng) {
        double[] g = BaiduConvert.toGps(lat, lng);
        return String.format("%08d%09d", (long) (g[0] * 1e6), (long) (g[1] * 1e6));
    }

    static String grade(int stars) {
        return stars >= 5 ? "A" : stars == 4 ? "B" : stars == 3 ? "C" : "D";
    }

    static void handle(Conn c, String tel, String cc, String payload) {
        String phone = c.phone;
        Store.User u = Store.userByPhone(phone);
        switch (cc) {
            case "AA": { // login: 0phone@version@
                Integer n = OlderStore.logins.get(phone);
                OlderStore.logins.put(phone, n == null ? 1 : n + 1);
                c.send(reply("AA", "0" + (u != null ? "1" : "0") + "@" + Store.version.getProperty("VersionNo") + "@"));
                break;
            }
            case "AB": { // cars nearby: position, 0 all / 1 free only, km
                if (payload.length() < 3) break;
                double[] at = position(payload.substring(0, payload.length() - 3));
                if (at == null) at = OlderStore.positions.get(phone);
                else OlderStore.positions.put(phone, at);
                boolean freeOnly = payload.charAt(payload.length() - 3) == '1';
                int km = Integer.parseInt(payload.substring(payload.length() - 2));
                List<String> items = new ArrayList<>();
                for (Store.Driver d : Store.drivers) {
                    double[] p = DriverSim.position(d);
                    if (at == null || items.size() >= 99 || (freeOnly && d.busyWith != null) || Store.km(at[0], at[1], p[0], p[1]) > km) continue;
                    items.add(digits(p[0], p[1]) + "@" + b64(d.plate) + "@" + d.phone + "@" + grade(NewerApi.stars(d)) + "@" + (d.busyWith == null ? "1" : "0"));
                }
                c.send(reply("AB", String.format("%02d", items.size()) + (items.isEmpty() ? "" : "(" + String.join(")(", items) + ")")));
                break;
            }
            case "AC": // order: position, 01, tel, 2 digits, tip, 0/1 destination, @start@[destination position@destination@]
            case "AD": { // order for one car: position, tel, price, 0/1 destination, @plate@start@[destination position@destination@]
                int t = payload.indexOf(tel, 17);
                if (t < 0) t = payload.indexOf(tel);
                String[] f = payload.split("@", -1);
                if (t < 0 || f.length < 2) break;
                boolean one = cc.equals("AD");
                double[] at = position(payload.substring(0, one ? t : Math.max(0, t - 2)));
                if (at == null) at = OlderStore.positions.get(phone);
                String head = payload.substring(t + tel.length(), payload.indexOf('@'));
                Store.Order o = new Store.Order();
                o.type = one ? 2 : 0;
                o.orderCarType = 1;
                o.tip = head.length() >= 3 && head.substring(head.length() - 3, head.length() - 1).matches("\\d\\d")
                        ? Integer.parseInt(head.substring(head.length() - 3, head.length() - 1)) : 0;
                String plate = one ? text(f[1], GBK) : "";
                int s = one ? 2 : 1;
                o.startAddr = text(f[s], GBK);
                double[] end = head.endsWith("1") && f.length > s + 2 ? position(f[s + 1]) : null;
                o.endAddr = end != null ? text(f[s + 2], GBK) : "";
                o.account = phone;
                o.passengerPhone = phone;
                if (u != null) o.workNo = u.workNo;
                if (at == null) {
                    TaxiServer.log("HQ23    order from " + phone + " without a position");
                    c.send(reply("AC", "00"));
                    break;
                }
                OlderStore.positions.put(phone, at);
                o.startLat = at[0];
                o.startLng = at[1];
                o.endLat = end != null ? end[0] : at[0];
                o.endLng = end != null ? end[1] : at[1];
                o.id = Store.nextOrder++;
                Store.orders.put(o.id, o);
                OlderStore.olderOrders.add(o.id);
                orderConn.put(o.id, c);
                TaxiServer.log("order " + o.id + " (\"*HQ23\") from " + phone + ": " + o.startAddr + " -> " + o.endAddr + ", tip " + o.tip
                        + (plate.isEmpty() ? "" : ", car " + plate));
                OlderDriver.dispatch(o, plate, STEPS);
                break;
            }
            case "AE": { // where is the car (Base64 plate)
                Store.Driver d = OlderStore.driverByPlate(text(payload, GBK));
                if (d == null) {
                    TaxiServer.log("HQ23    no car " + text(payload, GBK));
                    break;
                }
                double[] p = DriverSim.position(d);
                c.send(reply("AE", digits(p[0], p[1])));
                break;
            }
            case "AF": { // cancel: 1 + order serial, or 0 for the latest order
                Store.Order o = payload.startsWith("1") ? Store.order(payload.substring(1)) : latest(phone);
                boolean ok = o != null && o.account.equals(phone)
                        && (o.status == DriverSim.DISPATCHING || o.status == DriverSim.ACCEPTED || o.status == DriverSim.COMING);
                if (ok) {
                    o.status = o.driver != null ? DriverSim.CANCELLED_ACCEPTED : DriverSim.CANCELLED;
                    DriverSim.release(o);
                    TaxiServer.log("order " + o.id + " cancelled by passenger");
                }
                c.send(reply("AF", ok ? "1" : "0"));
                break;
            }
            case "AG": { // trip done: passenger and driver positions, 1@order serial@
                String[] f = payload.split("@", -1);
                Store.Order o = f.length > 1 ? Store.order(f[1]) : null;
                c.send(reply("AG", o != null && OlderDriver.finishNow(o, STEPS) ? "1" : "0"));
                break;
            }
            case "AH": { // rating A..D + order serial
                Store.Order o = Store.order(payload.length() > 1 ? payload.substring(1) : "");
                int stars = "ABCD".indexOf(payload.isEmpty() ? 'x' : payload.charAt(0)) + 2;
                boolean ok = o != null && o.driver != null && o.status == DriverSim.FINISHED && stars >= 2;
                if (ok) {
                    Store.Evaluation e = new Store.Evaluation();
                    e.orderId = o.id;
                    e.driverId = o.driver.id;
                    e.userTel = phone.length() >= 7 ? phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4) : phone;
                    e.stars = stars;
                    e.contents = "";
                    e.time = Store.now();
                    Store.evaluations.add(e);
                    o.evaluated = true;
                    o.evalLevel = String.valueOf(new int[] {0, 2, 3, 1, 4, 0}[stars]); // NewerApi.starsOf backwards
                }
                c.send(reply("AH", ok ? "1" : "0"));
                break;
            }
            case "AI": // update package address
                c.send(reply("AI", "01" + TaxiServer.BASE_URL + "/download/" + new java.io.File(Store.version.getProperty("ApkFile")).getName()));
                break;
            case "AJ": { // 0 + tel: send an SMS code; 1 + tel + code@nick@age@sex@: register
                if (payload.startsWith("0")) {
                    Store.Sms sms = new Store.Sms();
                    sms.code = String.format("%04d", NewerApi.random.nextInt(10000));
                    sms.time = System.currentTimeMillis();
                    Store.sms.put(phone, sms);
                    TaxiServer.log("SMS to " + phone + ": 【人人出行】您的验证码是" + sms.code + "，5分钟内有效。");
                    c.send(reply("AJ", "1"));
                    break;
                }
                String[] f = payload.split("@", -1);
                String code = f[0].startsWith("1" + tel) ? f[0].substring(1 + tel.length()) : "";
                String err = f.length < 4 ? "SM0004" : NewerApi.codeError(phone, code, "0");
                if (err != null) {
                    TaxiServer.log("HQ23    register " + phone + ": " + err);
                    c.send(reply("AJ", "0"));
                    break;
                }
                Store.sms.remove(phone);
                if (u == null) u = Store.newUser(phone, "");
                u.name = text(f[1], StandardCharsets.UTF_8);
                if (!f[2].equals("00")) u.age = String.valueOf(Integer.parseInt(f[2]));
                if (!f[3].equals("0")) u.sex = f[3];
                c.send(reply("AJ", "1"));
                break;
            }
            case "AK": { // statistics: logins, orders, done, cancelled, no driver, rated badly
                int[] n = new int[6];
                Integer logins = OlderStore.logins.get(phone);
                n[0] = logins == null ? 0 : logins;
                for (Store.Order o : Store.orders.values()) {
                    if (!o.account.equals(phone) && (u == null || !o.workNo.equals(u.workNo))) continue;
                    n[1]++;
                    if (o.status == DriverSim.FINISHED) n[2]++;
                    if (o.status == DriverSim.CANCELLED || o.status == DriverSim.CANCELLED_ACCEPTED) n[3]++;
                    if (o.status == DriverSim.CLOSED) n[4]++;
                    for (Store.Evaluation e : Store.evaluations) if (e.orderId == o.id && e.stars <= 2) n[5]++;
                }
                StringBuilder sb = new StringBuilder();
                for (int x : n) sb.append(String.format("%05d", Math.min(99999, x)));
                c.send(reply("AK", sb.toString()));
                break;
            }
            case "AM": { // account: tel@1nick@1sex@1age@
                String[] f = payload.split("@", -1);
                if (u == null || f.length < 4) {
                    c.send(reply("AM", "0"));
                    break;
                }
                if (f[1].length() > 1) u.name = text(f[1].substring(1), StandardCharsets.UTF_8);
                if (f[2].length() > 1 && !f[2].substring(1).equals("0")) u.sex = f[2].substring(1);
                if (f[3].length() > 1 && !f[3].substring(1).equals("00")) u.age = String.valueOf(Integer.parseInt(f[3].substring(1)));
                c.send(reply("AM", "1"));
                break;
            }
            case "BA": // heartbeat
                c.send(reply("BA", ""));
                break;
            default:
                TaxiServer.log("HQ23    no handler for " + cc);
        }
    }

    /** The phone's latest order still under way. */
    static Store.Order latest(String phone) {
        Store.Order r = null;
        for (Store.Order o : Store.orders.values()) {
            if (o.account.equals(phone) && (o.status == DriverSim.DISPATCHING || o.status == DriverSim.ACCEPTED
                    || o.status == DriverSim.COMING || o.status == DriverSim.RUNNING)) r = o;
        }
        return r;
    }

    /** How the client that placed an order hears about it. */
    static OlderDriver.Steps stepsOf(Store.Order o) {
        return orderConn.containsKey(o.id) ? STEPS : OlderControl.STEPS;
    }

    /** The "*HQ23" client hears of the driver who accepts (AC line) or of no driver; the other steps only move the car. */
    static final OlderDriver.Steps STEPS = new OlderDriver.Steps() {
        Conn conn(Store.Order o) {
            Conn c = orderConn.get(o.id);
            return c != null && !c.socket.isClosed() ? c : conns.get(o.account);
        }

        void say(Store.Order o, String line) {
            Conn c = conn(o);
            TaxiServer.log("order " + o.id + " status " + o.status + (c == null ? ", not told (" + o.account + " offline)" : ""));
            if (c != null) c.send(line);
        }

        public void dispatched(Store.Order o, int all, int free) {
            TaxiServer.log("order " + o.id + " sent to " + all + " cars, " + free + " free");
        }

        public void filtering(Store.Order o) {
        }

        public void noDriver(Store.Order o) {
            say(o, reply("AC", "00"));
        }

        public void accepted(Store.Order o, Store.Driver d, double km) {
            say(o, reply("AC", "01(" + digits(d.lat, d.lng) + String.format("%03d", NewerApi.stars(d)) + "@" + o.id + "@" + b64(d.plate)
                    + "@" + d.phone + "@" + Math.round(km * 1000) + "@" + Math.round(Store.minutesFor(km)) + ")"));
        }

        public void driverCancelled(Store.Order o, String reason) {
            TaxiServer.log("order " + o.id + ": " + reason);
        }

        public void coming(Store.Order o) {
            TaxiServer.log("order " + o.id + " status " + o.status + " (driver coming)");
        }

        public void pickedUp(Store.Order o) {
            TaxiServer.log("order " + o.id + " status " + o.status + " (passenger in the car)");
        }

        public void finished(Store.Order o, boolean byPassenger) {
        }
    };
}
