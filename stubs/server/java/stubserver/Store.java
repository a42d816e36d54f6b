// Stand-in for the taxi platform's back end: its in-memory state (accounts, SMS codes, drivers, orders,
// wallet, coupons, jindou, evaluations, complaints), the data files it starts from, and shared helpers
// (DES as the app uses it, distances, fares, time formats). Callers hold the Store.class lock.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Store {

    public static class User {
        public String workNo, phone, pwd, name = "", sex = "1", age = "", postAddress = "", joinDate;
        public double money;
        public int credits;
    }

    public static class Sms {
        public String code;
        public long time;
        public boolean verified;
    }

    public static class Driver {
        public String id, name, phone, plate;
        public double lat, lng;
        public int orderCarType, level, serviceLevel, success, photos;
        public boolean cancels; // drivers.txt "cancels": takes orders, then cancels them
        public Order busyWith;
    }

    public static class Fare {
        public int level;
        public String name;
        public double startPrice, startKm, perKm, perMinute;
    }

    public static class Order {
        public int id, type, orderCarType, carType, status, payStatus, payMode = -1;
        public String account, workNo = "", passengerPhone, startAddr, endAddr, remark, customerPayId = "";
        public double startLat, startLng, endLat, endLng, tip, km, minutes, fare, customerPay;
        public Date created = new Date(), booked;
        public Driver driver;
        public double driverLat, driverLng;     // where the driver was when he accepted
        public long tAccept, tPickup, tFinish;   // milliseconds; 0 until reached
        public String evalLevel = "", evalContents = "";
        public boolean evaluated;
        public String couponId = "";
        public ControlServer.Session session;
        public int cancelReason;                // the passenger's reason code sent with 8F09 (0 none)
    }

    public static class Coupon {
        public String id, workNo, title, comment, orderId = "", useDate = "";
        public double denomination;
        public Date validity;
        public int ctype, status;
    }

    public static class Recharge {
        public String id, workNo, time;
        public double amount;
        public int type, status;
    }

    public static class PayOrder {
        public String id, couponId;
        public int orderId, payMode, status;
        public double amount;
    }

    public static class Record {
        public String workNo, name, amount, time;
    }

    public static class Evaluation {
        public String driverId, userTel, contents, time;
        public int stars;
        public int orderId;
    }

    public static class Reply {
        public String content, from, time;
    }

    public static class Complaint {
        public int id, orderId;
        public String workNo, driverId, code, label, content, time, state = "0";
        public List<Reply> replies = new ArrayList<>();
    }

    static File dataDir;
    static Properties version = new Properties();
    static final Map<String, User> users = new LinkedHashMap<>();          // by WorkNo
    static final Map<String, Sms> sms = new LinkedHashMap<>();             // by phone
    static final Map<String, String> thirdLogins = new LinkedHashMap<>();  // loginType:openId -> WorkNo
    static final List<Driver> drivers = new ArrayList<>();
    static final Map<Integer, Fare> fares = new LinkedHashMap<>();
    static final Map<Integer, Order> orders = new LinkedHashMap<>();
    static final List<String[]> couponGifts = new ArrayList<>();
    static final List<Coupon> coupons = new ArrayList<>();
    static final List<Recharge> recharges = new ArrayList<>();
    static final Map<String, PayOrder> payOrders = new LinkedHashMap<>();
    static final List<Record> jindou = new ArrayList<>();
    static final List<String[]> materials = new ArrayList<>();
    static final List<String[]> complaintReasons = new ArrayList<>();
    static final List<Evaluation> evaluations = new ArrayList<>();
    static final List<Complaint> complaints = new ArrayList<>();
    static int nextWorkNo = 100001, nextOrder = 10001, nextSerial = 1;

    static void load(File dir) throws IOException {
        dataDir = dir;
        try (Reader r = Files.newBufferedReader(new File(dir, "version.properties").toPath(), StandardCharsets.UTF_8)) {
            version.load(r);
        }
        for (String[] f : rows("fares.txt")) {
            Fare fare = new Fare();
            fare.level = Integer.parseInt(f[0]);
            fare.name = f[1];
            fare.startPrice = Double.parseDouble(f[2]);
            fare.startKm = Double.parseDouble(f[3]);
            fare.perKm = Double.parseDouble(f[4]);
            fare.perMinute = Double.parseDouble(f[5]);
            fares.put(fare.level, fare);
        }
        for (String[] f : rows("drivers.txt")) {
            Driver d = new Driver();
            d.id = f[0];
            d.name = f[1];
            d.phone = f[2];
            d.plate = f[3];
            d.lat = Double.parseDouble(f[4]);
            d.lng = Double.parseDouble(f[5]);
            d.orderCarType = Integer.parseInt(f[6]);
            d.level = Integer.parseInt(f[7]);
            d.serviceLevel = Integer.parseInt(f[8]);
            d.success = Integer.parseInt(f[9]);
            d.photos = Integer.parseInt(f[10]);
            d.cancels = f.length > 11 && f[11].equals("cancels");
            drivers.add(d);
        }
        couponGifts.addAll(rows("coupons.txt"));
        materials.addAll(rows("materials.txt"));
        complaintReasons.addAll(rows("complaint_reasons.txt"));
        for (String[] f : rows("users.txt")) {
            User u = newUser(f[0], f[1]);
            u.name = f[2];
            u.sex = f[3];
            u.age = f[4];
            u.money = Double.parseDouble(f[5]);
            u.credits = Integer.parseInt(f[6]);
            if (u.credits > 0) { // the jindou an account starts with, as a record of its history
                Record r = new Record();
                r.workNo = u.workNo;
                r.name = "开户赠送金豆";
                r.amount = String.valueOf(u.credits);
                r.time = u.joinDate;
                jindou.add(r);
            }
        }
    }

    /** Lines of a data file split on '|'; blank lines and lines starting with # are skipped. */
    static List<String[]> rows(String file) throws IOException {
        List<String[]> r = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dataDir, file).toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            r.add(line.split("\\|", -1));
        }
        return r;
    }

    static User newUser(String phone, String pwd) {
        User u = new User();
        u.workNo = String.valueOf(nextWorkNo++);
        u.phone = phone;
        u.pwd = pwd;
        u.joinDate = format(new Date(), "yyyy-MM-dd HH:mm:ss");
        users.put(u.workNo, u);
        for (String[] g : couponGifts) {
            Coupon c = new Coupon();
            c.id = String.valueOf(nextSerial++);
            c.workNo = u.workNo;
            c.title = g[0];
            c.denomination = Double.parseDouble(g[1]);
            c.validity = new Date(System.currentTimeMillis() + Long.parseLong(g[2]) * 86400000L);
            c.ctype = Integer.parseInt(g[3]);
            c.comment = g[4];
            coupons.add(c);
        }
        return u;
    }

    static User userByPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    static Driver driver(String id) {
        for (Driver d : drivers) if (d.id.equals(id)) return d;
        return null;
    }

    static Order order(String id) {
        try {
            return orders.get(Integer.parseInt(id.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static Fare fare(int level) {
        Fare f = fares.get(level);
        return f != null ? f : fares.values().iterator().next();
    }

    /** Records an order as paid (PayStatus 1) and uses up its coupon. */
    static void markPaid(Order o, double amount, int payMode, String couponId) {
        o.payStatus = 1;
        o.customerPay = Math.max(0, amount);
        o.payMode = payMode;
        for (Coupon c : coupons) {
            if (c.id.equals(couponId) || (couponId == null || couponId.isEmpty()) && c.orderId.equals(String.valueOf(o.id)) && c.status == 0) {
                c.status = 1;
                c.orderId = String.valueOf(o.id);
                c.useDate = now();
            }
        }
    }

    /** Trip minutes for a distance, at a town speed of 30 km/h. */
    static double minutesFor(double km) {
        return round1(km / 30 * 60);
    }

    /** Fare parts: start price, distance money beyond the start distance, time money. */
    static double[] fareParts(Fare f, double km, double minutes) {
        double dist = round1(Math.max(0, km - f.startKm) * f.perKm);
        double time = round1(minutes * f.perMinute);
        return new double[] {f.startPrice, dist, time, round1(f.startPrice + dist + time)};
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180;
        double a = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2)
                + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lng2 - lng1) * r / 2), 2);
        return 6371.0 * 2 * Math.asin(Math.sqrt(a));
    }

    static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    static String format(Date d, String pattern) {
        return d == null ? "" : new SimpleDateFormat(pattern).format(d);
    }

    static String now() {
        return format(new Date(), "yyyy/MM/dd HH:mm:ss");
    }

    static Cipher des(int mode) throws Exception {
        Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
        c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("rrcx2016".getBytes(StandardCharsets.UTF_8))),
                new IvParameterSpec("12345678".getBytes(StandardCharsets.UTF_8)));
        return c;
    }

    /** DES text as the app makes it (Constants.DES_KEY/DES_IV, standard Base64). */
    static String desEncrypt(String plain) {
        try {
            return Base64.getEncoder().encodeToString(des(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Plain text of app DES text; null when it is not valid DES text. */
    static String desDecrypt(String text) {
        if (text == null || text.isEmpty()) return null;
        try {
            byte[] b = Base64.getDecoder().decode(text.trim().replace("%2B", "+").replace(' ', '+')); // a raw "+" in a query reads as a space
            return new String(des(Cipher.DECRYPT_MODE).doFinal(b), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** A DES amount as a number; NaN when it is not valid DES text of a number. */
    static double desAmount(String text) {
        String s = desDecrypt(text);
        try {
            return s == null ? Double.NaN : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}
