// Stand-in for the taxi platform's /BKingAPI.ashx actions that the older client generation calls (task/*.java and
// activity/*.java: api_http_url + "&module=..&action=.." GETs and form POSTs), answering the fields and codes its
// callers read. Actions the newer generation also calls keep the newer answer and get what the older callers read
// added: SM0002 when a code was sent, US0006 when the profile is saved, US0022/US0023 for third-party logins,
// KS0003/KS0005/KS0008 for jindou, lower-case lat/log beside Lat/Log, and for the order detail the older GET a
// Result SM0013 with Msg as an object (the newer POST gets Msg as JSON text). Codes of the older-only actions:
// US0013/US0014 driver stored or not, US0015/US0016 driver removed or not, PK0001 paid, PK0002 failed,
// PK0006 bad amount, PK0007 balance too low, KS0001/KS0002 gift exchanged or not, PK0005 bad jindou count,
// PK0008 too few jindou, EL0005 not rated yet, EL0002 rated, EL0003 no such order.
package stubserver;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registers handlers for the older client's actions in Api, and for actions both client
 * generations share it reads the handler already stored in Api.actions and registers a wrapper
 * under the same name that runs it and then changes the Result code, adds fields or reads
 * parameters under other names, so register must run after those actions are registered. Most
 * handlers read string parameters through NewerApi.s, look up users, orders and drivers in Store,
 * and answer with maps built by NewerApi.map or NewerApi.result. The wallet handlers change user
 * balances and take amounts through Store.desAmount, rounding balances to cents, and payRecord
 * keeps the ids of orders paid from the wallet in walletPaid so that an order is paid from the
 * wallet once at most. Favourite drivers and uploaded images are kept in OlderStore, and trip
 * tracks and monthly totals are built from the times stored on each order.
 */
public class OlderApi {
    static final Set<Integer> walletPaid = new HashSet<>();

    static void register() {
        wrap("Public/SendAuthCode", "SM0001", "SM0002");
        wrap("User/ThirdLoginBang", "US0007", "US0023");
        wrap("User/GetThirdLoginInfo", "US0007", "US0022");
        wrap("User/UpdateUserInfo", "US0004", "US0006");
        Api.Action authRegister = Api.actions.get("User/AuthenticatePhoneRegister");
        Api.register("User/AuthenticatePhoneRegister", p -> {
            if (!p.containsKey("phoneNo")) p.put("phoneNo", NewerApi.s(p.get("PhoneNo")));
            return authRegister.run(p);
        });
        Api.register("KongtouStore/UpdateCredits", OlderApi::updateCredits);
        Api.Action distance = Api.actions.get("Order/GetDistanceCartoCustomer");
        Api.register("Order/GetDistanceCartoCustomer", p -> driverPosition(p, distance));
        Api.Action detailAll = Api.actions.get("Order/GetSignalOrderDetail_All");
        Api.register("Order/GetSignalOrderDetail_All", p -> "GET".equals(Api.method.get()) ? orderDetail(p) : detailAll.run(p));
        Api.Action recharges = Api.actions.get("Pocket/Custormer_RechargeLists");
        Api.register("Pocket/Custormer_RechargeLists", p -> {
            Object r = recharges.run(p);
            if (!NewerApi.s(p.get("curPage")).matches("\\d+") || !NewerApi.s(p.get("pageSize")).matches("\\d+")) return r;
            @SuppressWarnings("unchecked") List<Object> all = (List<Object>) ((Map<String, Object>) r).get("RechargeList");
            return NewerApi.map("RechargeList", NewerApi.page(all, p.get("curPage"), p.get("pageSize")));
        });
        Api.register("Pocket/CreateRechargeOrder", NewerApi::createRecharge);
        Api.register("Public/DesEncrypt", OlderApi::desEncrypt);
        Api.register("Public/DesDecrypt", p -> NewerApi.result(NewerApi.s(Store.desDecrypt(p.get("text")))));
        Api.register("Public/GetReleaseAD", OlderApi::advertisement);
        Api.register("Public/UpVoice", OlderApi::upVoice);
        Api.register("Public/UpImage", OlderApi::upImage);
        Api.register("Public/APPLog", p -> NewerApi.result("ok"));
        Api.register("test/SendRecordClientLog", p -> NewerApi.result("ok"));
        Api.register("User/StoreDrivers", OlderApi::storeDriver);
        Api.register("User/AbolirDriverStore", OlderApi::removeDriver);
        Api.register("User/DriversList", OlderApi::driversList);
        Api.register("User/ReturnCouponsList", p -> {
            p.put("carType", "0");
            return NewerApi.couponList(p);
        });
        Api.register("User/ReturnOneUsingCoupons", p -> { // paying a taxi fare: the coupons for taxis
            p.put("carType", "1");
            return NewerApi.bestCoupon(p);
        });
        Api.register("Pocket/CreatePayOrder", OlderApi::createPayOrder);
        Api.register("Pocket/PayRecord", OlderApi::payRecord);
        Api.register("Pocket/UpdateWallet", OlderApi::updateWallet);
        Api.register("Evaluation/GetEvaluation", p -> {
            Store.Order o = Store.order(NewerApi.s(p.get("orderID")));
            return NewerApi.result(o == null ? "EL0003" : o.evaluated ? "EL0002" : "EL0005");
        });
        Api.register("KongtouStore/MaterialEntityPurchase", OlderApi::exchange);
        Api.register("KongtouStore/MaterialDetail", OlderApi::materialDetail);
        Api.register("KongtouStore/KingtouInfo", OlderApi::kingtouInfo);
        Api.register("MapGPS/AreaRadiusCar", OlderApi::nearbyCars);
        Api.register("Order/GetSignalOrderDetail", OlderApi::orderDetail);
        Api.register("Order/GetHistoryOrder", OlderApi::orderHistory);
        Api.register("Order/GetDriverInfoByTerminal", OlderApi::driverByTerminal);
        Api.register("Order/GetHistoryDataByTerminal", OlderApi::track);
        Api.register("Order/GetYearHistoryOrder", OlderApi::monthly);
        Api.register("Order/GetTaxiRenfare", OlderApi::fareRules);
    }

    /** Registers an action that answers as before, with one Result code changed. */
    static void wrap(String moduleAction, String from, String to) {
        Api.Action a = Api.actions.get(moduleAction);
        Api.register(moduleAction, p -> {
            Object r = a.run(p);
            if (r instanceof Map) {
                @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) r;
                if (from.equals(m.get("Result"))) m.put("Result", to);
            }
            return r;
        });
    }

    static Object desEncrypt(Map<String, String> p) {
        String text = Store.desEncrypt(NewerApi.s(p.get("text")));
        OlderStore.issuedDes.add(text);
        return NewerApi.result(text);
    }

    /** touType 1 adds, anything else takes away (not below zero); the older callers send TouType. */
    static Object updateCredits(Map<String, String> p) {
        if (!p.containsKey("touType")) p.put("touType", NewerApi.s(p.get("TouType")));
        Store.User u = Store.users.get(NewerApi.s(p.get("userID")));
        String credit = NewerApi.s(p.get("credit"));
        if (u != null && credit.matches("\\d+") && !"1".equals(p.get("touType")) && u.credits < Integer.parseInt(credit)) return NewerApi.result("KS0008");
        Object r = ((Map<?, ?>) NewerApi.updateCredits(p)).get("Result");
        return NewerApi.result("KT0001".equals(r) ? "KS0003" : "KS0005");
    }

    /** The newer answer, found by driversID or else by the plate the older callers send, with lat/log beside Lat/Log. */
    @SuppressWarnings("unchecked")
    static Object driverPosition(Map<String, String> p, Api.Action newer) throws Exception {
        if (NewerApi.s(p.get("driversID")).isEmpty()) {
            Store.Driver d = OlderStore.driverByPlate(NewerApi.s(p.get("carNo")));
            if (d != null) p.put("driversID", d.id);
        }
        Map<String, Object> r = (Map<String, Object>) newer.run(p);
        for (Object o : (List<Object>) r.get("Result")) {
            Map<String, Object> m = (Map<String, Object>) o;
            m.put("lat", m.get("Lat"));
            m.put("log", m.get("Log"));
        }
        return r;
    }

    /** An order as the newer detail has it, plus the driver's terminal (his id) and whether he is a favourite. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> detail(Store.Order o) {
        Map<String, String> q = new LinkedHashMap<>();
        q.put("orderID", String.valueOf(o.id));
        Map<String, Object> m = Api.gson.fromJson((String) ((Map<String, Object>) NewerApi.orderDetail(q)).get("Msg"), LinkedHashMap.class);
        Store.Driver d = o.driver;
        m.put("Terminal", d != null ? d.id : "");
        m.put("IsStore", d != null && OlderStore.favouritesOf(o.workNo).contains(d.id) ? "1" : "0");
        m.put("ID", String.valueOf(o.id));
        m.put("CarNum", d != null ? d.plate : "");
        m.put("ActualDistance", o.status == DriverSim.FINISHED ? String.valueOf(o.km) : "");
        m.put("TaxiStandDistance", o.status == DriverSim.FINISHED ? String.valueOf(Math.round(o.km * 1000)) : "");   // whole metres (AdapterTaxiOrder)
        m.put("PayMode", o.payMode < 0 ? "" : String.valueOf(o.payMode));
        m.put("GetOnCarTime", o.tPickup > 0 ? Store.format(new Date(o.tPickup), "yyyy/MM/dd HH:mm:ss") : "");
        m.put("PassengerPhoneNumber", o.passengerPhone);
        // the older client (CancelOrder) reads the passenger's reason as its code, 1 to 4
        if (o.cancelReason > 0 && (o.status == DriverSim.CANCELLED || o.status == DriverSim.CANCELLED_ACCEPTED)) {
            m.put("CancellationReason", String.valueOf(o.cancelReason));
        }
        return m;
    }

    static Object orderDetail(Map<String, String> p) {
        Store.Order o = Store.order(NewerApi.s(p.get("orderID")));
        return o == null ? NewerApi.result("SM0012") : NewerApi.map("Result", "SM0013", "Msg", detail(o));
    }

    static Object orderHistory(Map<String, String> p) {
        List<Object> all = new ArrayList<>();
        for (Store.Order o : NewerApi.ordersOf(NewerApi.s(p.get("userID")))) all.add(detail(o));
        String page = NewerApi.s(p.get("curPage")), size = NewerApi.s(p.get("pageSize"));
        return NewerApi.map("OrderList", page.matches("\\d+") && size.matches("\\d+") ? NewerApi.page(all, page, size) : all);
    }

    static Store.Driver driverOf(Map<String, String> p) {
        Store.Driver d = Store.driver(NewerApi.s(p.get("driversID")));
        if (d == null) d = Store.driver(NewerApi.s(p.get("terminal")));
        return d != null ? d : OlderStore.driverByPlate(NewerApi.s(p.get("carNo")));
    }

    static Object driverByTerminal(Map<String, String> p) {
        Store.Driver d = driverOf(p);
        if (d == null) return NewerApi.result("Failed");
        double[] at = DriverSim.position(d);
        return NewerApi.map("Result", "Success", "Msg", NewerApi.map("DriversID", d.id, "Terminal", d.id, "DriverName", d.name, "CarNo", d.plate,
                "ContactMobile", d.phone, "Latitude", String.valueOf(at[0]), "Longitude", String.valueOf(at[1]),
                "DriverStatus", d.busyWith == null ? "0" : "1"));
    }

    static long time(String s, long otherwise) {
        for (String f : new String[] {"yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyMMddHHmmss"}) {
            try {
                return new SimpleDateFormat(f).parse(NewerApi.s(s).trim()).getTime();
            } catch (ParseException e) {
                // next pattern
            }
        }
        return otherwise;
    }

    /** Where the driver (terminal = his id) went between stime and etime: to each pickup, then to each destination. */
    static Object track(Map<String, String> p) {
        Store.Driver d = driverOf(p);
        long from = time(p.get("stime"), 0), to = time(p.get("etime"), System.currentTimeMillis()) + 1000;
        List<Object> points = new ArrayList<>();
        for (Store.Order o : Store.orders.values()) {
            if (d == null || o.driver != d || o.tAccept == 0) continue;
            long pickup = o.tPickup > 0 ? o.tPickup : System.currentTimeMillis();
            leg(points, o.driverLat, o.driverLng, o.startLat, o.startLng, o.tAccept, pickup, from, to);
            if (o.tPickup > 0) leg(points, o.startLat, o.startLng, o.endLat, o.endLng, o.tPickup, o.tFinish > 0 ? o.tFinish : System.currentTimeMillis(), from, to);
        }
        return NewerApi.map("HistoryData", points);
    }

    static void leg(List<Object> points, double lat1, double lng1, double lat2, double lng2, long t1, long t2, long from, long to) {
        for (int i = 0; i <= 10; i++) {
            long t = t1 + (t2 - t1) * i / 10;
            if (t < from || t > to) continue;
            double[] at = DriverSim.between(lat1, lng1, lat2, lng2, i / 10.0);
            points.add(NewerApi.map("Latitude", String.valueOf(at[0]), "Longitude", String.valueOf(at[1]), "PCTime", Store.format(new Date(t), "yyyy/MM/dd HH:mm:ss")));
        }
    }

    /** Finished trips of a year by month (StaticTime 1..12), or by year when no year is given. */
    static Object monthly(Map<String, String> p) {
        String year = NewerApi.s(p.get("yearTime")).trim();
        Map<Integer, double[]> rows = new java.util.TreeMap<>();
        Calendar c = Calendar.getInstance();
        for (Store.Order o : NewerApi.ordersOf(NewerApi.s(p.get("userID")))) {
            if (o.status != DriverSim.FINISHED) continue;
            c.setTimeInMillis(o.tFinish);
            if (!year.isEmpty() && !year.equals(String.valueOf(c.get(Calendar.YEAR)))) continue;
            int key = year.isEmpty() ? c.get(Calendar.YEAR) : c.get(Calendar.MONTH) + 1;
            double[] r = rows.get(key);
            if (r == null) rows.put(key, r = new double[3]);
            r[0] += o.km;
            r[1] += o.payStatus == 1 ? o.customerPay : o.fare + o.tip;
            r[2] += o.minutes;
        }
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Integer, double[]> e : rows.entrySet()) {
            list.add(NewerApi.map("StaticTime", String.valueOf(e.getKey()), "Mileage", String.valueOf(Store.round1(e.getValue()[0])),
                    "PayTotal", Store.money(e.getValue()[1]), "UsedTime", String.valueOf(Store.round1(e.getValue()[2]))));
        }
        return NewerApi.map("TimeOrderList", list);
    }

    static Object fareRules(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Store.Fare f : Store.fares.values()) {
            list.add(NewerApi.map("SerialNumber", String.valueOf(f.level), "InitialFar", DriverSim.plain(f.startPrice), "MileFare", DriverSim.plain(f.perKm),
                    "FueloilFare", "0", "NightFareRate", "0", "NightInterval", "", "RestFare", DriverSim.plain(f.perMinute),
                    "BlockNum", NewerApi.s(p.get("block")), "CityNumber", NewerApi.s(p.get("city")), "ProvinceNum", "", "Name", f.name,
                    "StartKm", DriverSim.plain(f.startKm)));
        }
        return NewerApi.map("dataList", list);
    }

    static Object nearbyCars(Map<String, String> p) {
        List<Object> all = new ArrayList<>();
        for (String type : new String[] {"1", "2"}) {
            Map<String, String> q = new LinkedHashMap<>(p);
            q.put("carType", type);
            all.addAll((List<?>) ((Map<?, ?>) NewerApi.nearbyCars(q)).get("CarList"));
        }
        return NewerApi.map("CarList", all);
    }

    static Object storeDriver(Map<String, String> p) {
        Store.User u = Store.users.get(NewerApi.s(p.get("userID")));
        Store.Driver d = Store.driver(NewerApi.s(p.get("driversID")));
        return NewerApi.result(u != null && d != null && OlderStore.favouritesOf(u.workNo).add(d.id) ? "US0013" : "US0014");
    }

    static Object removeDriver(Map<String, String> p) {
        Store.User u = Store.users.get(NewerApi.s(p.get("userID")));
        return NewerApi.result(u != null && OlderStore.favouritesOf(u.workNo).remove(NewerApi.s(p.get("driversID"))) ? "US0015" : "US0016");
    }

    static Object driversList(Map<String, String> p) {
        Store.User u = Store.users.get(NewerApi.s(p.get("userID")));
        List<Object> list = new ArrayList<>();
        for (String id : u == null ? new HashSet<String>() : OlderStore.favouritesOf(u.workNo)) {
            Store.Driver d = Store.driver(id);
            double[] at = DriverSim.position(d);
            list.add(NewerApi.map("DriversID", d.id, "DriverName", d.name, "ContactMobile", d.phone, "CarNo", d.plate, "DCdistances", "0",
                    "Latitude", String.valueOf(at[0]), "Longitude", String.valueOf(at[1]), "Level", String.valueOf(NewerApi.stars(d)),
                    "DriverStatus", d.busyWith == null ? "0" : "1"));
        }
        return list.isEmpty() ? "no_data" : NewerApi.map("DriversList", list);
    }

    /** Alipay order for a fare: Result is the pay serial, or a PK code. */
    static Object createPayOrder(Map<String, String> p) {
        Store.Order o = Store.order(NewerApi.s(p.get("orderID")));
        double money = Store.desAmount(p.get("wallet"));
        if (o == null) return NewerApi.result("PK0002");
        if (Double.isNaN(money)) return NewerApi.result("PK0010");
        if (money < 0 || o.payStatus == 1) return NewerApi.result("PK0006");
        Store.PayOrder po = new Store.PayOrder();
        po.id = "ZF" + Store.format(new Date(), "yyyyMMddHHmmss") + Store.nextSerial++;
        po.orderId = o.id;
        po.payMode = 1;
        po.couponId = "";
        po.amount = Store.round1(money);
        Store.payOrders.put(po.id, po);
        return NewerApi.result(po.id);
    }

    /** Payment record of PayResultActivity: payMode 0 takes the amount (coupon already off) from the wallet. */
    static Object payRecord(Map<String, String> p) {
        Store.Order o = Store.order(NewerApi.s(p.get("orderID")));
        double money = Store.desAmount(p.get("wallet"));
        if (o == null || !"1".equals(p.get("payStatus"))) return NewerApi.result("PK0002");
        if (!"0".equals(p.get("payMode"))) return NewerApi.result(o.payStatus == 1 ? "PK0001" : "PK0002");
        if (Double.isNaN(money) || money < 0) return NewerApi.result("PK0006");
        Store.User u = Store.users.get(o.workNo);
        if (u == null || walletPaid.contains(o.id)) return NewerApi.result("PK0002");
        if (u.money < money) return NewerApi.result("PK0007");
        u.money = Math.round((u.money - money) * 100) / 100.0;
        walletPaid.add(o.id);
        Store.markPaid(o, money, 0, "");
        TaxiServer.log("order " + o.id + " paid " + money + " from the wallet of " + u.workNo);
        return NewerApi.result("PK0001");
    }

    /** tradeType 1 puts the amount into the wallet, anything else takes it out. */
    static Object updateWallet(Map<String, String> p) {
        Store.User u = Store.users.get(NewerApi.s(p.get("userID")));
        double money = Store.desAmount(p.get("wallet"));
        if (u == null) return NewerApi.result("PK0002");
        if (Double.isNaN(money) || money <= 0) return NewerApi.result("PK0006");
        boolean in = "1".equals(p.get("tradeType"));
        if (!in && u.money < money) return NewerApi.result("PK0007");
        u.money = Math.round((u.money + (in ? money : -money)) * 100) / 100.0;
        if (in) {
            Store.Recharge r = new Store.Recharge();
            r.id = "CZ" + Store.format(new Date(), "yyyyMMddHHmmss") + Store.nextSerial++;
            r.workNo = u.workNo;
            r.amount = money;
            r.type = 0;
            r.status = 1;
            r.time = Store.now();
            Store.recharges.add(r);
        }
        return NewerApi.result("PK0001");
    }

    static String[] material(String id) {
        for (String[] m : Store.materials) if (m[0].equals(id)) return m;
        return null;
    }

    static Object exchange(Map<String, String> p) {
        Store.User u = Store.users.get(NewerApi.s(p.get("userID")));
        String[] m = material(NewerApi.s(p.get("materialID")));
        String amounts = NewerApi.s(p.get("amounts"));
        if (u == null || m == null) return NewerApi.result("KS0002");
        if (!amounts.matches("[1-9]\\d{0,3}") || !NewerApi.s(p.get("chargeKingtou")).matches("\\d+")) return NewerApi.result("PK0005");
        int cost = Integer.parseInt(amounts) * Integer.parseInt(m[2]);
        if (u.credits < cost) return NewerApi.result("PK0008");
        u.credits -= cost;
        Store.Record r = new Store.Record();
        r.workNo = u.workNo;
        r.name = m[1];
        r.amount = String.valueOf(-cost);
        r.time = Store.now();
        Store.jindou.add(r);
        TaxiServer.log("gift " + m[1] + " x" + amounts + " for " + u.workNo + " to " + p.get("name") + ", " + p.get("phone") + ", " + p.get("address"));
        return NewerApi.result("KS0001");
    }

    static Object materialDetail(Map<String, String> p) {
        String[] m = material(NewerApi.s(p.get("materialID")));
        if (m == null) return NewerApi.map();
        return NewerApi.map("MaterialID", m[0], "MaterialName", m[1], "KingtouAmount", m[2], "MaterialPhoto", NewerApi.img("material_" + m[0]),
                "MaterialDetails", m[1] + "，兑换需" + m[2] + "金豆。兑换后三个工作日内寄出，请填写收货人、电话与地址。");
    }

    static Object kingtouInfo(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        list.add(NewerApi.map("Section", "1", "Title", "如何获得金豆", "Details", "完成行程并评价司机即可获得金豆"));
        list.add(NewerApi.map("Section", "1", "Title", "如何获得金豆", "Details", "金豆可在“金豆记录”中查看"));
        for (String[] m : Store.materials) list.add(NewerApi.map("Section", "2", "Title", "金豆兑换礼品", "Details", m[1] + "：" + m[2] + "金豆"));
        return NewerApi.map("KingtouInfo", list);
    }

    static Object advertisement(Map<String, String> p) {
        StringBuilder sb = new StringBuilder("新用户注册即送");
        for (String[] g : Store.couponGifts) sb.append(g[0]).append(g[1]).append("元，");
        sb.append("评价司机赢金豆，").append(Store.materials.size()).append("种礼品等你兑换！");
        return NewerApi.map("AdName", "新用户礼包", "AdContent", sb.toString(), "AdVersion", Store.version.getProperty("VersionNo"),
                "AdType", "文本", "AdHttp", TaxiServer.BASE_URL + "/web/KongtouDetail.html");
    }

    /** The upload's bytes: the form value is Base64 URL-encoded once more by the callers. */
    static byte[] upload(Map<String, String> p) throws Exception {
        String s = NewerApi.s(p.get("strbase64"));
        if (s.contains("%")) s = URLDecoder.decode(s, "UTF-8");
        return Base64.getMimeDecoder().decode(s.replace(' ', '+'));
    }

    static Object upVoice(Map<String, String> p) throws Exception {
        byte[] b;
        try {
            b = upload(p);
        } catch (IllegalArgumentException e) {
            return NewerApi.result("SM0014");
        }
        if (b.length == 0) return NewerApi.result("SM0014");
        String name = OlderPages.keepVoice(b);
        return NewerApi.result(OlderPages.URL + "get_voice/" + name + ".amr");
    }

    static Object upImage(Map<String, String> p) throws Exception {
        byte[] b = upload(p);
        String name = "upload" + (OlderStore.images.size() + 1) + ".jpg";
        OlderStore.images.put(name, b);
        return NewerApi.result(OlderPages.URL + "image_path/" + name);
    }
}
