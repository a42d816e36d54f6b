// Stand-in for the taxi platform's /BKingAPI.ashx actions that the newer client (engine/api/remote/PlatformApi)
// calls, answering in the fields and codes its callers read. Codes: US0002 password not DES, US0003 phone taken,
// US0005 update failed, US0007 phone not registered, US0008 wrong password, US0010 reset done, US0012 bad age,
// US0017 phone free; SM0004-SM0008 code empty/expired/wrong/used/not sent, SM0009 code right, SM0010 bad type.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class NewerApi {
    static final long SMS_TTL = 5 * 60 * 1000L;
    static final Random random = new Random();

    static void register() {
        Api.register("User/GetVesionNow", p -> version());
        Api.register("Public/IsUniquePhone", p -> result(Store.userByPhone(p.get("PhoneNo")) == null ? "US0017" : "US0003"));
        Api.register("Public/SendAuthCode", NewerApi::sendAuthCode);
        Api.register("Public/AuthenticatePhoneByCode", p -> result(checkCode(p.get("PhoneNo"), p.get("key"), p.get("type"))));
        Api.register("User/AuthenticatePhoneRegister", NewerApi::loginByCode);
        Api.register("User/UserLoginCheck", NewerApi::login);
        Api.register("User/PhonePwdRegister", NewerApi::register);
        Api.register("User/ResetPassword", NewerApi::resetPassword);
        Api.register("User/GetThirdLoginInfo", NewerApi::thirdLoginInfo);
        Api.register("User/ThirdLoginBang", NewerApi::thirdLoginBind);
        Api.register("User/GetClientDetail", NewerApi::clientDetail);
        Api.register("User/UpdateUserInfo", NewerApi::updateUser);
        Api.register("User/GetUserCashInfo", NewerApi::cashInfo);
        Api.register("Pocket/Custormer_RechargeLists", NewerApi::rechargeList);
        Api.register("Driver/GetDriverDetailToCustomer", NewerApi::driverDetail);
        Api.register("Evaluation/GetEvalustionList", NewerApi::evaluationList);
        Api.register("Evaluation/GetCarPhotoes", NewerApi::carPhotos);
        Api.register("Evaluation/EvaluationAdd_New", NewerApi::evaluate);
        Api.register("KongtouStore/UpdateCredits", NewerApi::updateCredits);
        Api.register("KongtouStore/MaterialList", NewerApi::materialList);
        Api.register("KongtouStore/RecordList", NewerApi::jindouRecords);
        Api.register("Complaint/ReturnCompainList", NewerApi::complaintReasons);
        Api.register("Complaint/GetComplaint", NewerApi::complaint);
        Api.register("Complaint/ComplaintionAdd", NewerApi::addComplaint);
        Api.register("Complaint/ComplaintionReply", NewerApi::replyComplaint);
        Api.register("Z_MapGPS/AreaRadiusCar_Z", NewerApi::nearbyCars);
        Api.register("Order/P_TaxiCall_CheckCall", NewerApi::checkCall);
        Api.register("Order/GetSignalOrderDetail_All", NewerApi::orderDetail);
        Api.register("Order/GetHistoryOrder_M", NewerApi::orderHistory);
        Api.register("Order/GetDistanceCartoCustomer", NewerApi::driverPosition);
        Api.register("Z_Cost/GetCurrentdata", NewerApi::currentCost);
        Api.register("Z_Cost/Z_EstimatedCost", NewerApi::estimatedCost);
        Api.register("User/ReturnCouponsUsingList_CarType", NewerApi::couponList);
        Api.register("User/ReturnOneUsingCoupons_CarType", NewerApi::bestCoupon);
        Api.register("User/CreateCouponOrders", NewerApi::bindCoupon);
        Api.register("Pocket/CreateRechargeOrder_Type", NewerApi::createRecharge);
        Api.register("Pocket/CreatePayOrder_Type_M", NewerApi::createPayOrder);
        Api.register("Pocket/PayRecord_M", NewerApi::walletPay);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> result(String r) {
        return map("Result", r);
    }

    static String s(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    /** Login answer: WorkNo, phone, TCP account. */
    static Map<String, Object> triple(Store.User u) {
        return result(u.workNo + "," + u.phone + "," + u.phone);
    }

    static <T> List<T> page(List<T> all, String index, String size) {
        int n = Integer.parseInt(size), from = (Integer.parseInt(index) - 1) * n;
        return from >= all.size() || from < 0 ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + n)));
    }

    // ---- version, accounts, SMS codes

    static Object version() {
        java.io.File apk = new java.io.File(Store.dataDir, Store.version.getProperty("ApkFile"));
        return map("VersionNo", Store.version.getProperty("VersionNo"), "Introductions", Store.version.getProperty("Introductions"),
                "PlatForm", Store.version.getProperty("PlatForm"), "DownloadHttp", TaxiServer.BASE_URL + "/download/" + apk.getName(),
                "FileSize", String.format("%.1fKB", apk.length() / 1024.0), "IsUpdate", Store.version.getProperty("IsUpdate"));
    }

    static Object sendAuthCode(Map<String, String> p) {
        String phone = s(p.get("PhoneNo")), type = s(p.get("type"));
        if (phone.isEmpty() || !type.matches("\\d+")) return result("SM0010");
        Store.Sms sms = new Store.Sms();
        sms.code = String.format("%06d", random.nextInt(1000000));
        sms.time = System.currentTimeMillis();
        Store.sms.put(phone, sms);
        // the app reads the code as every digit of the text (contentprovider/SmsContentResver): no other digit
        SmsGateway.send(phone, "【人人出行】您的验证码是" + sms.code + "，五分钟内有效。");
        return result("SM0001");
    }

    /** Checks a code without using it up; a right code is marked verified (SM0009). */
    static String checkCode(String phone, String key, String type) {
        String r = codeError(phone, key, type);
        if (r != null) return r;
        Store.sms.get(phone).verified = true;
        return "SM0009";
    }

    static String codeError(String phone, String key, String type) {
        Store.Sms sms = Store.sms.get(s(phone));
        if (!s(type).matches("\\d+")) return "SM0010";
        if (s(key).isEmpty()) return "SM0004";
        if (sms == null) return "SM0008";
        if (System.currentTimeMillis() - sms.time > SMS_TTL) return "SM0005";
        if (sms.verified) return "SM0007";
        if (!sms.code.equals(key.trim())) return "SM0006";
        return null;
    }

    /** A phone whose code was verified within the code's lifetime; the code is used up. */
    static boolean takeVerified(String phone) {
        Store.Sms sms = Store.sms.get(phone);
        if (sms == null || !sms.verified || System.currentTimeMillis() - sms.time > SMS_TTL) return false;
        Store.sms.remove(phone);
        return true;
    }

    static Object loginByCode(Map<String, String> p) {
        String phone = s(p.get("phoneNo"));
        String r = codeError(phone, p.get("key"), p.get("type"));
        if (r != null) return result(r);
        Store.sms.remove(phone);
        Store.User u = Store.userByPhone(phone);
        if (u == null) u = Store.newUser(phone, "");
        return triple(u);
    }

    static Object login(Map<String, String> p) {
        Store.User u = Store.userByPhone(s(p.get("PhoneNo")));
        if (u == null) return result("US0007");
        String pwd = Store.desDecrypt(p.get("pwd"));
        if (pwd == null) return result("US0002");
        return pwd.equals(u.pwd) && !pwd.isEmpty() ? triple(u) : result("US0008");
    }

    static Object register(Map<String, String> p) {
        String phone = s(p.get("PhoneNo"));
        if (Store.userByPhone(phone) != null) return result("US0003");
        String pwd = Store.desDecrypt(p.get("pwd"));
        if (pwd == null) return result("US0002");
        if (!takeVerified(phone)) return result("SM0008");
        return triple(Store.newUser(phone, pwd));
    }

    static Object resetPassword(Map<String, String> p) {
        String phone = s(p.get("PhoneNo"));
        Store.User u = Store.userByPhone(phone);
        if (u == null) return result("US0007");
        String pwd = Store.desDecrypt(p.get("newpwd"));
        if (pwd == null) return result("US0002");
        if (!takeVerified(phone)) return result("SM0008");
        u.pwd = pwd;
        return result("US0010");
    }

    static Object thirdLoginInfo(Map<String, String> p) {
        Store.User u = Store.users.get(s(Store.thirdLogins.get(p.get("loginType") + ":" + p.get("openId"))));
        return u == null ? result("US0007") : triple(u);
    }

    static Object thirdLoginBind(Map<String, String> p) {
        Store.User u = Store.users.get(s(p.get("userId")));
        if (u == null || !u.phone.equals(p.get("userTel")) || s(p.get("openId")).isEmpty()) return result("US0007");
        Store.thirdLogins.put(p.get("loginType") + ":" + p.get("openId"), u.workNo);
        return triple(u);
    }

    static Object clientDetail(Map<String, String> p) {
        Store.User u = Store.users.get(s(p.get("WorkNo")));
        if (u == null) return ""; // MainService keeps its user on an empty reply
        return map("Account", u.phone, "Name", u.name, "Sex", u.sex, "WorkNo", u.workNo, "cardNum", "0",
                "couponsNum", String.valueOf(usableCoupons(u.workNo, 0).size()), "JoinDate", u.joinDate, "Phone", u.phone,
                "RMBMoney", Store.money(u.money), "Credits", String.valueOf(u.credits), "Voice", "1",
                "PostAddress", u.postAddress, "Age", u.age);
    }

    static Object updateUser(Map<String, String> p) {
        Store.User u = Store.users.get(s(p.get("WorkNo")));
        if (u == null) return result("US0005");
        String age = s(p.get("age")).trim();
        if (!age.isEmpty() && !age.matches("\\d{1,3}")) return result("US0012");
        u.name = s(p.get("name"));
        u.sex = s(p.get("sex")).isEmpty() ? u.sex : p.get("sex");
        u.age = age;
        u.postAddress = s(p.get("postAddress"));
        return result("US0004");
    }

    // ---- wallet, recharges, coupons, payment

    static Object cashInfo(Map<String, String> p) {
        Store.User u = Store.users.get(s(p.get("userId")));
        List<Object> list = new ArrayList<>();
        if (u != null) list.add(map("Money", Store.money(u.money), "CardCounts", "0", "Kingtou", String.valueOf(u.credits),
                "CoupoCounts", String.valueOf(usableCoupons(u.workNo, 0).size())));
        return map("dataList", list);
    }

    static Object rechargeList(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Store.Recharge r : Store.recharges) {
            if (r.workNo.equals(p.get("userId")) && r.status == 1) {
                list.add(0, map("TransactionID", r.id, "TradeFair", Store.money(r.amount), "TradeType", String.valueOf(r.type),
                        "TradeAccount", Store.users.get(r.workNo).phone, "TradeStatus", "1", "TradeTime", r.time));
            }
        }
        return map("RechargeList", list);
    }

    /** Coupon status: 0 unused, 1 used, 2 expired. */
    static int status(Store.Coupon c) {
        return c.status == 1 ? 1 : c.validity.before(new Date()) ? 2 : 0;
    }

    static List<Store.Coupon> usableCoupons(String workNo, int carType) {
        List<Store.Coupon> r = new ArrayList<>();
        for (Store.Coupon c : Store.coupons) {
            if (c.workNo.equals(workNo) && status(c) == 0 && (carType == 0 || c.ctype == 0 || c.ctype == carType)) r.add(c);
        }
        return r;
    }

    static Object coupon(Store.Coupon c, int row) {
        return map("iRow", row, "ID", c.id, "Title", c.title, "Denomination", Store.money(c.denomination),
                "ValidityDate", Store.format(c.validity, "yyyy-MM-dd"), "Status", status(c), "UseDate", c.useDate, "ZoneCode", "",
                "GivingType", 0, "CType", c.ctype, "Comment", c.comment);
    }

    /** carType 0 (wallet): all the user's coupons; a car type (paying): the usable ones for it. */
    static Object couponList(Map<String, String> p) {
        int carType = Integer.parseInt(s(p.get("carType")).isEmpty() ? "0" : p.get("carType"));
        List<Object> list = new ArrayList<>();
        for (Store.Coupon c : Store.coupons) {
            if (c.workNo.equals(p.get("userId")) && (carType == 0 || usableCoupons(c.workNo, carType).contains(c))) {
                list.add(coupon(c, list.size() + 1));
            }
        }
        return map("dataList", list);
    }

    static Object bestCoupon(Map<String, String> p) {
        Store.Coupon best = null;
        for (Store.Coupon c : usableCoupons(s(p.get("userId")), Integer.parseInt(p.get("carType")))) {
            if (best == null || c.denomination > best.denomination) best = c;
        }
        List<Object> list = new ArrayList<>();
        if (best != null) list.add(coupon(best, 1));
        return map("dataList", list);
    }

    static Object bindCoupon(Map<String, String> p) {
        Store.Order o = Store.order(s(p.get("orderId")));
        for (Store.Coupon c : Store.coupons) {
            if (c.id.equals(p.get("couponId")) && status(c) == 0 && o != null && o.workNo.equals(c.workNo)) {
                c.orderId = String.valueOf(o.id);
                return result("PK0013");
            }
        }
        return result("PK0014");
    }

    static Object createRecharge(Map<String, String> p) {
        Store.User u = Store.users.get(s(p.get("userId")));
        double amount = Store.desAmount(p.get("tradeFair"));
        if (u == null) return result("PK0001");
        if (Double.isNaN(amount) || amount <= 0) return result("PK0002");
        Store.Recharge r = new Store.Recharge();
        r.id = "CZ" + Store.format(new Date(), "yyyyMMddHHmmss") + Store.nextSerial++;
        r.workNo = u.workNo;
        r.amount = amount;
        r.type = Integer.parseInt(s(p.get("tradeType")).isEmpty() ? "1" : p.get("tradeType"));
        Store.recharges.add(r);
        return result(r.id);
    }

    /** The coupon's value when it can be used for the order, 0 without coupon, -1 when it cannot be used. */
    static double couponValue(Store.Order o, String couponId) {
        if (s(couponId).isEmpty()) return 0;
        for (Store.Coupon c : usableCoupons(o.workNo, o.orderCarType)) if (c.id.equals(couponId)) return c.denomination;
        return -1;
    }

    /**
     * Alipay/WeChat pay order. A taxi order (no vehicle class bits) sends the amount due (tip in, coupon off);
     * a special-car order sends the fare (tip out, coupon not taken off) — PayMainFragment.doPay.
     */
    static Object createPayOrder(Map<String, String> p) {
        Store.Order o = Store.order(s(p.get("orderID")));
        double money = Store.desAmount(p.get("wallet"));
        if (o == null) return map("code", 0, "desc", "订单不存在", "data", "");
        if (o.payStatus == 1) return map("code", 0, "desc", "订单已支付", "data", "");
        if (Double.isNaN(money)) return map("code", 0, "desc", "支付金额有误", "data", "");
        double coupon = couponValue(o, p.get("CouponsID"));
        if (coupon < 0) return map("code", 0, "desc", "优惠券不可用", "data", "");
        Store.PayOrder po = new Store.PayOrder();
        po.id = "ZF" + Store.format(new Date(), "yyyyMMddHHmmss") + Store.nextSerial++;
        po.orderId = o.id;
        po.payMode = Integer.parseInt(s(p.get("payMode")).isEmpty() ? "1" : p.get("payMode"));
        po.couponId = s(p.get("CouponsID"));
        po.amount = Store.round1(Math.max(0, o.carType == 0 ? money : money + o.tip - coupon));
        Store.payOrders.put(po.id, po);
        return map("code", 1, "desc", "", "data", po.id);
    }

    /** Wallet payment: the amount sent is without tip and before the coupon (PayMainFragment.doQbPay). */
    static Object walletPay(Map<String, String> p) {
        Store.Order o = Store.order(s(p.get("orderID")));
        double money = Store.desAmount(p.get("wallet"));
        if (o == null) return map("code", 0, "desc", "订单不存在", "data", "");
        Store.User u = Store.users.get(o.workNo);
        if (u == null) return map("code", 0, "desc", "用户不存在", "data", "");
        if (o.payStatus == 1) return map("code", 0, "desc", "订单已支付", "data", "");
        if (Double.isNaN(money)) return map("code", 0, "desc", "支付金额有误", "data", "");
        double coupon = couponValue(o, p.get("CouponsID"));
        if (coupon < 0) return map("code", 0, "desc", "优惠券不可用", "data", "");
        double charge = Store.round1(Math.max(0, money + o.tip - coupon));
        if (u.money < charge) return map("code", 0, "desc", "余额不足", "data", "");
        u.money = Math.round((u.money - charge) * 100) / 100.0;
        Store.markPaid(o, charge, 0, s(p.get("CouponsID")));
        return map("code", 1, "desc", "支付成功", "data", String.valueOf(o.id));
    }

    // ---- drivers, evaluations, jindou, complaints

    static String img(String name) {
        return TaxiServer.BASE_URL + "/img/" + name + ".png";
    }

    /** A driver's stars: the mean of his evaluations, else the level of the data file. */
    static int stars(Store.Driver d) {
        int sum = 0, n = 0;
        for (Store.Evaluation e : Store.evaluations) if (e.driverId.equals(d.id)) { sum += e.stars; n++; }
        return n == 0 ? d.serviceLevel : Math.round((float) sum / n);
    }

    static Object driverDetail(Map<String, String> p) {
        Store.Driver d = Store.driver(s(p.get("driverID")));
        List<Object> list = new ArrayList<>();
        if (d != null) list.add(map("WorkNo", d.id, "HeadImg", img("driver_" + d.id), "Name", d.name, "MobilePhone", d.phone,
                "ServiceLevel", String.valueOf(stars(d)), "Success", String.valueOf(d.success), "CarNo", d.plate));
        return map("Result", list);
    }

    static Object evaluationList(Map<String, String> p) {
        List<Object> all = new ArrayList<>();
        for (Store.Evaluation e : Store.evaluations) {
            if (e.driverId.equals(p.get("driverId"))) all.add(0, map("Contents", e.contents, "Times", e.time, "UserTel", e.userTel, "Stars", String.valueOf(e.stars)));
        }
        return map("Result", page(all, p.get("pageIndex"), p.get("pageSize")));
    }

    static Object carPhotos(Map<String, String> p) {
        List<Object> all = new ArrayList<>();
        for (Store.Driver d : Store.drivers) {
            if (d.plate.equals(p.get("carNo"))) for (int i = 1; i <= d.photos; i++) all.add(map("Plink", img("car_" + d.id + "_" + i)));
        }
        return map("Result", page(all, p.get("pageIndex"), p.get("pageSize")));
    }

    /** Server scale 0..4 (EngineAdapter.changeLocLevToServiceLevel) back to stars 1..5. */
    static int starsOf(int level) {
        return new int[] {5, 3, 1, 2, 4}[level];
    }

    static Object evaluate(Map<String, String> p) {
        Store.Order o = Store.order(s(p.get("orderID")));
        String level = s(p.get("level"));
        if (o == null || o.status != DriverSim.FINISHED || o.driver == null || !level.matches("[0-4]")) return result("EL0003");
        Store.Evaluation e = null;
        for (Store.Evaluation x : Store.evaluations) if (x.orderId == o.id) e = x;
        boolean first = e == null;
        if (first) {
            e = new Store.Evaluation();
            e.orderId = o.id;
            e.driverId = o.driver.id;
            Store.User u = Store.users.get(o.workNo);
            String tel = u != null ? u.phone : o.passengerPhone;
            e.userTel = tel.length() >= 7 ? tel.substring(0, 3) + "****" + tel.substring(tel.length() - 4) : tel;
            Store.evaluations.add(e);
        }
        e.stars = starsOf(Integer.parseInt(level));
        e.contents = s(p.get("contents"));
        e.time = Store.now();
        o.evaluated = true;
        o.evalLevel = level;
        o.evalContents = e.contents;
        return result(first ? "EL0001" : "EL0002");
    }

    static Object updateCredits(Map<String, String> p) {
        Store.User u = Store.users.get(s(p.get("userID")));
        if (u == null || !s(p.get("credit")).matches("\\d+")) return result("KT0002");
        int credit = Integer.parseInt(p.get("credit")) * ("1".equals(p.get("touType")) ? 1 : -1);
        u.credits += credit;
        Store.Record r = new Store.Record();
        r.workNo = u.workNo;
        r.name = credit > 0 ? "获得金豆" : "使用金豆";
        r.amount = String.valueOf(credit);
        r.time = Store.now();
        Store.jindou.add(r);
        return result("KT0001");
    }

    static Object materialList(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (String[] m : Store.materials) list.add(map("MaterialID", m[0], "MaterialName", m[1], "KingtouAmount", m[2], "MaterialPhoto", img("material_" + m[0])));
        return map("MaterialList", list);
    }

    static Object jindouRecords(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Store.Record r : Store.jindou) {
            if (r.workNo.equals(p.get("userID"))) list.add(0, map("MaterialName", r.name, "KingtouAmount", r.amount, "ExchangeTime", r.time));
        }
        return map("RecordList", list);
    }

    static Object complaintReasons(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (String[] r : Store.complaintReasons) list.add(map("code", r[0], "value", r[1]));
        return map("datalist", list);
    }

    static Store.Complaint complaintOf(String orderId) {
        for (Store.Complaint c : Store.complaints) if (String.valueOf(c.orderId).equals(s(orderId).trim())) return c;
        return null;
    }

    /** No complaint yet: an answer without ComplaintList, which makes the screen show the first-time form. */
    static Object complaint(Map<String, String> p) {
        Store.Complaint c = complaintOf(p.get("orderID"));
        if (c == null) return result("CP0003");
        List<Object> replies = new ArrayList<>();
        for (Store.Reply r : c.replies) replies.add(map("ReplyContent", r.content, "ReplyFrom", r.from, "ReplyTime", r.time));
        return map("ComplaintList", map("ComplaintID", String.valueOf(c.id), "ComplaintContent", c.content, "HandlingState", c.state,
                "ComplaintTime", c.time, "MainComplaint", c.label, "ReplyList", replies));
    }

    static void reply(Store.Complaint c, String content, String from) {
        Store.Reply r = new Store.Reply();
        r.content = content;
        r.from = from;
        r.time = Store.now();
        c.replies.add(r);
    }

    static Object addComplaint(Map<String, String> p) {
        Store.Order o = Store.order(s(p.get("orderID")));
        if (o == null || complaintOf(p.get("orderID")) != null) return result("CP0002");
        Store.Complaint c = new Store.Complaint();
        c.id = Store.nextSerial++;
        c.orderId = o.id;
        c.workNo = s(p.get("userID"));
        c.driverId = s(p.get("driversID"));
        c.code = s(p.get("complainCode"));
        c.label = "";
        for (String[] r : Store.complaintReasons) if (r[0].equals(c.code)) c.label = r[1];
        c.content = s(p.get("content"));
        c.time = Store.now();
        Store.complaints.add(c);
        c.state = "1";
        reply(c, "您对订单" + o.id + "的投诉（编号" + c.id + "）已受理，我们会尽快核实处理。", "0");
        return result("CP0001");
    }

    static Object replyComplaint(Map<String, String> p) {
        for (Store.Complaint c : Store.complaints) {
            if (String.valueOf(c.id).equals(p.get("complaintID"))) {
                reply(c, s(p.get("contentOfReply")), "1");
                return result("CP0004");
            }
        }
        return result("CP0005");
    }

    // ---- cars and orders

    static Object nearbyCars(Map<String, String> p) {
        double lat = Double.parseDouble(p.get("lat")), lng = Double.parseDouble(p.get("lng"));
        double radiusKm = Double.parseDouble(p.get("radius")) / 1000;
        int carType = Integer.parseInt(p.get("carType"));
        List<Object> list = new ArrayList<>();
        for (Store.Driver d : Store.drivers) {
            double[] at = DriverSim.position(d);
            double km = Store.km(lat, lng, at[0], at[1]);
            if (d.orderCarType != carType || km > radiusKm) continue;
            list.add(map("DriversID", d.id, "DriverName", d.name, "ContactMobile", d.phone, "CarNo", d.plate,
                    "DCdistances", String.valueOf(Math.round(km * 1000)), "Latitude", String.valueOf(at[0]), "Longitude", String.valueOf(at[1]),
                    "CarID", d.id, "Level", String.valueOf(d.level), "DriverStatus", d.busyWith == null ? "0" : "1"));
        }
        return map("CarList", list);
    }

    static List<Store.Order> ordersOf(String workNo) {
        List<Store.Order> r = new ArrayList<>();
        for (Store.Order o : Store.orders.values()) if (o.workNo.equals(workNo)) r.add(o);
        Collections.reverse(r);
        return r;
    }

    /** code 0 with the order serial while the user has an order under way; code 1 otherwise. */
    static Object checkCall(Map<String, String> p) {
        for (Store.Order o : ordersOf(s(p.get("userID")))) {
            if (o.status == DriverSim.ACCEPTED || o.status == DriverSim.COMING || o.status == DriverSim.RUNNING) {
                return map("code", 0, "desc", "您有一个进行中的订单（" + o.startAddr + " → " + o.endAddr + "），是否查看？", "data", String.valueOf(o.id));
            }
        }
        return map("code", 1, "desc", "", "data", "");
    }

    static String amount(Store.Order o) {
        return o.status == DriverSim.FINISHED ? Store.money(o.fare + o.tip) : "";
    }

    static Object orderDetail(Map<String, String> p) {
        Store.Order o = Store.order(s(p.get("orderID")));
        if (o == null) return map("Msg", "");
        Store.Driver d = o.driver;
        double[] at = d != null ? DriverSim.position(d) : new double[2];
        Map<String, Object> m = map("OrderID", String.valueOf(o.id), "OrderAttritute", o.booked != null ? "2" : "1", "IsVoice", "0",
                "BookingTime", Store.format(o.booked, "yyyy/MM/dd HH:mm:ss"), "CustomerPay", o.payStatus == 1 ? Store.money(o.customerPay) : "",
                "StartAddr", o.startAddr, "StartLat", String.valueOf(o.startLat), "StartLng", String.valueOf(o.startLng),
                "EndAddr", o.endAddr, "EndLat", String.valueOf(o.endLat), "EndLng", String.valueOf(o.endLng),
                "Status", String.valueOf(o.status), "PayStatus", String.valueOf(o.payStatus), "DriversID", d != null ? d.id : "",
                "DriverName", d != null ? d.name : "", "Level", o.evalLevel, "CarNum", d != null ? d.plate : "",
                "DriverLat", d != null ? String.valueOf(at[0]) : "", "DriverLng", d != null ? String.valueOf(at[1]) : "",
                "CancellationReason", "", "Amount", amount(o), "UsedTime", o.status == DriverSim.FINISHED ? String.valueOf(o.minutes) : "",
                "TaxiStandDistance", o.status == DriverSim.FINISHED ? String.valueOf(o.km) : "",
                "CreateDate", Store.format(o.created, "yyyy/MM/dd HH:mm:ss"), "IsStore", "0", "ContactMobile", o.passengerPhone,
                "Terminal", "", "EndDate", o.tFinish > 0 ? Store.format(new Date(o.tFinish), "yyyy/MM/dd HH:mm:ss") : "",
                "CustomerPayId", o.customerPayId, "ReplyType", "", "TipsTotal", DriverSim.plain(o.tip), "PayDetailInfos", "",
                "OrderType", String.valueOf(o.orderCarType), "CarType", String.valueOf(d != null ? d.level : o.carType),
                "HeadImg", d != null ? img("driver_" + d.id) : "", "MobilePhone", d != null ? d.phone : "",
                "ServiceLevel", String.valueOf(d != null ? stars(d) : 0), "Success", d != null ? String.valueOf(d.success) : "0",
                "Contents", o.evalContents, "Stars", o.evaluated ? String.valueOf(starsOf(Integer.parseInt(o.evalLevel))) : "",
                "Starscontent", "", "Evaluationstatus", o.evaluated ? "1" : "0");
        if (o.status == DriverSim.CANCELLED || o.status == DriverSim.CANCELLED_ACCEPTED) m.put("CancellationReason", "乘客取消");
        if (o.status == DriverSim.DRIVER_CANCELLED) m.put("CancellationReason", "司机取消");
        return map("Msg", Api.gson.toJson(m));
    }

    static Object orderHistory(Map<String, String> p) {
        int type = Integer.parseInt(p.get("orderType"));
        List<Object> all = new ArrayList<>();
        for (Store.Order o : ordersOf(s(p.get("userID")))) {
            if (type != -1 && o.orderCarType != type) continue;
            Store.Driver d = o.driver;
            all.add(map("ROWNUMS", all.size() + 1, "ID", String.valueOf(o.id), "OrderAttritute", o.booked != null ? "2" : "1",
                    "PassengerPhoneNumber", o.passengerPhone, "StartAddr", o.startAddr, "EndAddr", o.endAddr,
                    "BookingTime", Store.format(o.booked, "yyyy/MM/dd HH:mm:ss"), "OrderCarNo", d != null ? d.plate : "", "SeatNo", "",
                    "CreateDate", Store.format(o.created, "yyyy/MM/dd HH:mm:ss"), "Status", String.valueOf(o.status),
                    "DriversID", d != null ? d.id : "", "OrderType", String.valueOf(o.orderCarType), "CarType", String.valueOf(o.carType),
                    "GetOnCarTime", o.tPickup > 0 ? Store.format(new Date(o.tPickup), "yyyy/MM/dd HH:mm:ss") : "",
                    "PayMode", o.payMode < 0 ? "" : String.valueOf(o.payMode), "Amount", amount(o), "PayStatus", String.valueOf(o.payStatus),
                    "CustomerPay", o.payStatus == 1 ? Store.money(o.customerPay) : amount(o),
                    "UsedTime", o.status == DriverSim.FINISHED ? String.valueOf(o.minutes) : "", "DriverName", d != null ? d.name : "",
                    "CarNum", d != null ? d.plate : "", "ActualDistance", o.status == DriverSim.FINISHED ? String.valueOf(o.km) : "",
                    "ContactMobile", d != null ? d.phone : ""));
        }
        return map("code", 1, "desc", "", "data", page(all, p.get("curPage"), p.get("pageSize")));
    }

    static Object driverPosition(Map<String, String> p) {
        Store.Driver d = Store.driver(s(p.get("driversID")));
        if (d == null) return map("Result", Collections.singletonList(map("Lat", "", "Log", "", "Timelongs", "")));
        double[] at = DriverSim.position(d);
        double km = Store.km(at[0], at[1], Double.parseDouble(p.get("customerLat")), Double.parseDouble(p.get("customerLng")));
        String text = km < 0.05 ? "司机已到达上车点" : "司机距您" + Store.round1(km) + "公里，约" + Math.max(1, Math.round(Store.minutesFor(km))) + "分钟";
        return map("Result", Collections.singletonList(map("Lat", String.valueOf(at[0]), "Log", String.valueOf(at[1]), "Timelongs", text)));
    }

    /** Live cost while running (lower-case keys: CurrentOrderCost's fields), the whole trip once finished. */
    static Object currentCost(Map<String, String> p) {
        Store.Order o = Store.order(s(p.get("orderId")));
        List<Object> list = new ArrayList<>();
        if (o != null && o.driver != null && (o.status == DriverSim.RUNNING || o.status == DriverSim.FINISHED)) {
            double f = o.status == DriverSim.FINISHED ? 1 : Math.min(1, (System.currentTimeMillis() - o.tPickup) / (double) DriverSim.step());
            double total = Store.round1(Store.km(o.startLat, o.startLng, o.endLat, o.endLng));
            double km = Store.round1(total * f), minutes = Store.round1(Store.minutesFor(total) * f);
            double[] parts = Store.fareParts(Store.fare(o.driver.level), km, minutes);
            double[] at = DriverSim.position(o.driver);
            list.add(map("orderID", String.valueOf(o.id), "startLat", String.valueOf(o.startLat), "startLng", String.valueOf(o.startLng),
                    "startOrderTime", Store.format(new Date(o.tPickup), "HH:mm"), "currentLat", String.valueOf(at[0]),
                    "currentLng", String.valueOf(at[1]), "currentTime", Store.format(new Date(), "HH:mm"), "distance", km,
                    "distanceMoney", Store.round1(parts[0] + parts[1]), "timeLong", String.valueOf(minutes), "timeLongMoney", parts[2],
                    "totalMoney", parts[3]));
        }
        return map("dataList", list);
    }

    static Object estimatedCost(Map<String, String> p) {
        return map("ReturnList", estimate(p));
    }

    /** Estimate for a route and vehicle class (shared with the EstimatedCost.html page). */
    static Map<String, Object> estimate(Map<String, String> p) {
        double km = Store.round1(Store.km(Double.parseDouble(p.get("startlat")), Double.parseDouble(p.get("startlng")),
                Double.parseDouble(p.get("endlat")), Double.parseDouble(p.get("endlng"))));
        double minutes = Store.minutesFor(km);
        Store.Fare fare = Store.fare(Integer.parseInt(s(p.get("cartype")).isEmpty() ? "1" : p.get("cartype")));
        double[] parts = Store.fareParts(fare, km, minutes);
        String lists = "合计(" + fare.name + ")|" + parts[3] + "元|1&起步价(含" + DriverSim.plain(fare.startKm) + "公里)|" + parts[0]
                + "元&里程费(" + km + "公里)|" + parts[1] + "元&时长费(" + Math.round(minutes) + "分钟)|" + parts[2] + "元";
        return map("TotalPrice", String.valueOf(parts[3]), "Distance", String.valueOf(km), "Timelong", String.valueOf(Math.round(minutes)), "TotalLists", lists);
    }
}
