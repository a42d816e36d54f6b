// Stand-in for the taxi platform's oldest web interface, http://api.taxi.example:8061/passenger/<name> (the older
// generation's R.string.*_url): plain-text and JSON answers to GETs (and a few form POSTs) that carry phone_num
// ("forbidden" when it matches no account), the ride-share board (reservations, share
// requests, reservation_request_detail and reservation_request_reply, car friends, pushing a reservation to favourite drivers, who then take it,
// else the nearest free driver takes it later; a driver who takes a passenger's reservation joins his drivers), favourite
// drivers, history, comments, feedback, phone checks, system news and chat account, voice upload and download
// (get_voice/<name>.amr), photos (passenger_photo_dir/, driver_photo_dir/, image_path/, drawn as in Pages), the
// city list XML (url_city; every city's IP is this server's address, PORT the "*HQ23" port) and version_info. Requests that
// carry only passenger_id (the app keeps a fixed one) are taken as the account's that last signed in.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class OlderPages {
    static final String URL = "http://api.taxi.example:" + TaxiServer.HTTP_PORT + "/passenger/";
    static String lastAccount;  // WorkNo of the last account that a signed request came from

    interface Answer {
        Object answer(Map<String, String> p) throws Exception;
    }

    /** Registers /passenger/<name>: a String answer goes as text, anything else as JSON. */
    static void text(String name, Answer a) {
        Api.page("/passenger/" + name, (ex, p) -> {
            Object r = a.answer(p);
            if (r instanceof String) Api.reply(ex, 200, "text/plain", (String) r);
            else Api.reply(ex, 200, "application/json", Api.gson.toJson(r));
        });
    }

    interface Signed {
        Object answer(Store.User u, Map<String, String> p) throws Exception;
    }

    /** Registers an answer for a signed request; "forbidden" when its phone matches no account. */
    static void signed(String name, Signed a) {
        text(name, p -> {
            Store.User u = OlderStore.account(p);
            if (u == null) return "forbidden";
            lastAccount = u.workNo;
            return a.answer(u, p);
        });
    }

    /** The account of a request that carries only passenger_id. */
    static Store.User byId(Map<String, String> p) {
        Store.User u = Store.users.get(NewerApi.s(p.get("passenger_id")));
        return u != null ? u : lastAccount == null ? null : Store.users.get(lastAccount);
    }

    static void register() throws Exception {
        OlderStore.load();
        Api.page("/passenger/passenger_photo_dir/", Pages::image);
        Api.page("/passenger/driver_photo_dir/", Pages::image);
        Api.page("/passenger/image_path/", OlderPages::uploadedImage);
        Api.page("/passenger/get_voice/", OlderPages::voice);
        Api.page("/passenger/balance_introductions", Pages::balanceIntroductions);
        Api.page("/passenger/system_news", OlderPages::news);
        Api.page("/passenger/version_info", OlderPages::versionInfo);
        Api.page("/passenger/url_city", OlderPages::cities);
        text("system_news_version", p -> String.valueOf((float) newsItems().size()));
        text("system_chat_id", p -> OlderStore.platform.getProperty("SystemChatId") + "@" + OlderStore.platform.getProperty("SystemChatPhone"));
        text("register_phone_passenger", p -> OlderStore.platform.getProperty("ServicePhone"));
        text("find_password_phone_num", p -> OlderStore.platform.getProperty("ServicePhone"));
        text("chk_and_find_password_phone_num", p -> Store.userByPhone(NewerApi.s(p.get("phone_num"))) == null ? "not_reg" : OlderStore.platform.getProperty("ServicePhone"));
        text("chk_phone_num", p -> Store.userByPhone(NewerApi.s(p.get("phone_num"))) == null ? "phone_num_not_exists" : "phone_num_exists");
        text("check_passenger", OlderPages::checkPassenger);
        text("confirm_get_on", OlderPages::confirmGetOn);
        text("query_if_driver_canceled_order", OlderPages::driverCancelled);
        text("set_open_time", p -> byId(p) == null ? "error" : "ok");
        text("upload_location", OlderPages::location);
        text("feedback", OlderPages::feedback);
        text("upload_feedback", p -> {
            Store.User u = Store.userByPhone(NewerApi.s(p.get("phone_num")));
            if (u == null || NewerApi.s(p.get("message")).trim().isEmpty()) return "error";
            OlderStore.feedback.add(new String[] {u.phone, u.name, p.get("message"), Store.now()});
            return "success";
        });
        Api.page("/passenger/driver/", (ex, p) -> {
            Store.Driver d = OlderStore.driverByPlate(new java.io.File(ex.getRequestURI().getPath()).getName());
            if (d == null) Api.reply(ex, 200, "text/plain", "error");
            else Api.reply(ex, 200, "application/json", Api.gson.toJson(driver(d)));
        });
        text("get_user_id_from_phone_num", OlderPages::userOfPhone);
        signed("upload_voice", (u, p) -> {
            byte[] b = Base64.getMimeDecoder().decode(NewerApi.s(p.get("voice_value")).replace(' ', '+'));
            return b.length == 0 ? "error" : "ok@" + keepVoice(b);
        });
        signed("call_order", (u, p) -> {
            Store.Driver d = Store.driver(NewerApi.s(p.get("driver_id")));
            if (d == null) return "error";
            TaxiServer.log("passenger " + u.phone + " phones driver " + d.name + " (" + d.phone + ") at " + p.get("from_addr"));
            return "ok";
        });
        signed("driver_detail", OlderPages::driverDetail);
        signed("history_order", OlderPages::historyOrders);
        signed("submit_comment", OlderPages::comment);
        signed("my_drivers", OlderPages::myDrivers);
        signed("chk_my_drivers", (u, p) -> OlderStore.favouritesOf(u.workNo).isEmpty() ? "no_data" : "ok");
        signed("my_drivers_del", (u, p) -> OlderStore.favouritesOf(u.workNo).remove(NewerApi.s(p.get("driver_id"))) ? "ok" : "error");
        signed("my_drivers_push", OlderPages::pushToDrivers);
        text("send_reservation_order", p -> {
            Store.User u = byId(p);
            return u == null ? "0" : publish(u, p);
        });
        signed("history_reservation_order", OlderPages::board);
        signed("cancel_reservation_order", OlderPages::cancelReservation);
        signed("driver_accepted_known", (u, p) -> {
            OlderStore.Reservation r = mine(u, p);
            if (r == null || r.driver == null) return "error";
            r.driverKnown = true;
            return "ok";
        });
        signed("chk_new_reservation_hint", OlderPages::hint);
        signed("reservation_share_request", OlderPages::askToShare);
        signed("reservation_new_requests", (u, p) -> requests(mine(u, p), "A", u));
        signed("reservation_reset_new_requests_num", (u, p) -> {
            OlderStore.Reservation r = mine(u, p);
            if (r == null) return "error";
            for (OlderStore.Relation x : OlderStore.relations.values()) if (x.reservationId == r.id) x.seen = true;
            return "ok";
        });
        signed("query_share_car_friends", (u, p) -> requests(OlderStore.reservations.get(num(p.get("reservation_order_id"))), "B", u));
        signed("query_if_sent_request_and_reply", OlderPages::myRequest);
        signed("reservation_request_reply", OlderPages::reply);
        signed("reservation_request_detail", OlderPages::requestDetail);
        signed("reservation_request_cancel_has_known", (u, p) -> {
            for (OlderStore.Relation x : OlderStore.relations.values()) {
                if (x.applicant.equals(u.workNo) && x.reservationId == num(p.get("reservation_order_id")) && x.status.equals("E")) x.cancelKnown = true;
            }
            return "ok";
        });
        signed("my_car_friends", OlderPages::carFriends);
        signed("car_friends_detail", OlderPages::carFriendDetail);
        signed("my_car_friends_del", (u, p) -> {
            OlderStore.Relation x = OlderStore.relations.get(num(p.get("relation_p2p_id")));
            if (x == null || !x.status.equals("B") || !x.applicant.equals(u.workNo) && !owner(x).equals(u.workNo)) return "error";
            x.status = x.applicant.equals(u.workNo) ? "D" : "E";
            return "ok";
        });
    }

    static int num(String s) {
        return NewerApi.s(s).trim().matches("\\d{1,9}") ? Integer.parseInt(s.trim()) : -1;
    }

    static double[] at(Map<String, String> p) {
        try {
            return new double[] {Double.parseDouble(p.get("lati")), Double.parseDouble(p.get("longi"))};
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- voice, pictures, pages

    static String keepVoice(byte[] b) {
        String name = Store.format(new Date(), "yyMMddHHmmssSSS") + String.format("%03d", OlderStore.nextVoice++ % 1000);
        OlderStore.voices.put(name, b);
        TaxiServer.log("voice " + name + ".amr kept, " + b.length + " bytes");
        return name;
    }

    static void voice(HttpExchange ex, Map<String, String> p) throws Exception {
        String name = new java.io.File(ex.getRequestURI().getPath()).getName().replaceAll("\\.amr$", "");
        byte[] b = OlderStore.voices.get(name);
        if (b == null) Api.reply(ex, 404, "text/plain", "not found");
        else Api.reply(ex, 200, "audio/amr", b);
    }

    static void uploadedImage(HttpExchange ex, Map<String, String> p) throws Exception {
        byte[] b = OlderStore.images.get(new java.io.File(ex.getRequestURI().getPath()).getName());
        if (b == null) Pages.image(ex, p);
        else Api.reply(ex, 200, "image/jpeg", b);
    }

    static List<String[]> newsItems() {
        List<String[]> items = new ArrayList<>();
        items.add(new String[] {"版本" + Store.version.getProperty("VersionNo") + "发布", Store.version.getProperty("Introductions")});
        for (String[] g : Store.couponGifts) items.add(new String[] {g[0], "注册即送" + g[1] + "元，" + g[2] + "天内有效，" + g[4] + "。"});
        for (String[] m : Store.materials) items.add(new String[] {"金豆兑换：" + m[1], "只需" + m[2] + "金豆即可兑换。"});
        return items;
    }

    static void news(HttpExchange ex, Map<String, String> p) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String[] n : newsItems()) sb.append("<h4>").append(Pages.esc(n[0])).append("</h4><p>").append(Pages.esc(n[1]).replace("\n", "<br>")).append("</p>");
        Pages.html(ex, "系统消息", sb);
    }

    static void versionInfo(HttpExchange ex, Map<String, String> p) throws Exception {
        StringBuilder sb = new StringBuilder("<table width=\"100%\">");
        Pages.row(sb, "当前版本", Store.version.getProperty("VersionNo"));
        Pages.row(sb, "安装包大小", NewerApi.s(((Map<?, ?>) NewerApi.version()).get("FileSize")));
        sb.append("</table><p>").append(Pages.esc(Store.version.getProperty("Introductions")).replace("\n", "<br>")).append("</p>");
        Pages.html(ex, "版本说明", sb);
    }

    static void cities(HttpExchange ex, Map<String, String> p) throws Exception {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><CityList>");
        String province = null;
        for (String[] c : OlderStore.cities) {
            if (!c[0].equals(province)) {
                if (province != null) sb.append("</Province>");
                province = c[0];
                sb.append("<Province ID=\"").append(c[0]).append("\" NAME=\"").append(Pages.esc(c[1])).append("\">");
            }
            sb.append("<City ID=\"").append(c[2]).append("\" NAME=\"").append(Pages.esc(c[3])).append("\" IP=\"")
                    .append(TaxiServer.BIND.equals("0.0.0.0") ? "127.0.0.1" : TaxiServer.BIND).append("\" PORT=\"")
                    .append(HqServer.PORT).append("\"/>");
        }
        if (province != null) sb.append("</Province>");
        Api.reply(ex, 200, "text/xml", sb.append("</CityList>").toString());
    }

    // ---- accounts, drivers, orders

    static Object checkPassenger(Map<String, String> p) {
        Store.User u = OlderStore.account(p);
        if (u == null) return "no_data";
        int missed = 0;
        for (Store.Order o : Store.orders.values()) if (o.workNo.equals(u.workNo) && o.status == DriverSim.CANCELLED_ACCEPTED) missed++;
        return missed >= 3 ? "miss_3" : "ok";
    }

    /** The passenger says he is in the car: the latest older-generation order whose driver is on his way. */
    static Object confirmGetOn(Map<String, String> p) {
        Store.Order last = null;
        for (Store.Order o : Store.orders.values()) {
            if (OlderStore.olderOrders.contains(o.id) && (o.status == DriverSim.ACCEPTED || o.status == DriverSim.COMING)) last = o;
        }
        if (last == null) return "error";
        OlderDriver.pickUp(last, HqServer.stepsOf(last));
        return "ok";
    }

    static Object driverCancelled(Map<String, String> p) {
        Store.Order last = null;
        for (Store.Order o : Store.orders.values()) if (OlderStore.olderOrders.contains(o.id)) last = o;
        return last != null && last.status == DriverSim.DRIVER_CANCELLED ? "C" : "N";
    }

    static Object location(Map<String, String> p) {
        Store.User u = byId(p);
        double[] at = at(p);
        if (u == null || at == null) return "error";
        OlderStore.positions.put(u.workNo, at);
        return "ok";
    }

    static Object feedback(Map<String, String> p) {
        Store.User u = byId(p);
        String text = NewerApi.s(p.get("feedback_content")).trim();
        if (text.isEmpty()) return "error";
        OlderStore.feedback.add(new String[] {NewerApi.s(p.get("phone_num")), NewerApi.s(p.get("real_name")), text, Store.now()});
        TaxiServer.log("feedback from " + (u != null ? u.phone : p.get("phone_num")) + ": " + text);
        return "ok";
    }

    static Object userOfPhone(Map<String, String> p) {
        String phone = NewerApi.s(p.get("user_phone_num"));
        if ("d".equals(p.get("user_type"))) {
            Store.Driver d = OlderStore.driverByPhone(phone);
            return d == null ? "0" : d.id + "," + d.name + ",1,jpg";
        }
        Store.User u = Store.userByPhone(phone);
        return u == null ? "0" : u.workNo + "," + OlderStore.name(u) + "," + ("0".equals(u.sex) || "2".equals(u.sex) ? "2" : "1") + ",png";
    }

    static Object driverDetail(Store.User u, Map<String, String> p) {
        Store.Driver d = Store.driver(NewerApi.s(p.get("driver_id")));
        if (d == null) return "error";
        int[] n = OlderStore.driverCounts(d);
        return d.plate + "," + d.name + "," + d.phone + "," + NewerApi.stars(d) + "," + n[0] + "," + n[1] + "," + n[2] + "," + n[3];
    }

    static Map<String, Object> driver(Store.Driver d) {
        int[] n = OlderStore.driverCounts(d);
        return NewerApi.map("carId", Integer.parseInt(d.id), "carNumber", d.plate, "realName", d.name, "score", String.valueOf(NewerApi.stars(d)),
                "mobile", d.phone, "username", d.phone, "carCode", d.plate, "sucOrderCount", n[0], "goodCount", n[1], "badCount", n[2], "missCount", n[3]);
    }

    static Object historyOrders(Store.User u, Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Store.Order o : NewerApi.ordersOf(u.workNo)) {
            Map<String, Object> m = NewerApi.map("id", o.id, "type", String.format("%02d", o.type), "createTime", String.valueOf(o.created.getTime()),
                    "tips", (int) o.tip, "addr", o.startAddr, "destination", o.endAddr,
                    "driverResponse", o.status == DriverSim.DRIVER_CANCELLED ? "1" : o.driver != null ? "2" : "0");
            String c = OlderStore.comments.get("order:" + o.id);
            if (c != null) m.put("fromPassengerCommentText", c);
            if (o.driver != null) m.put("driver", driver(o.driver));
            list.add(m);
        }
        return list;
    }

    /** comment_type good/bad/miss about an order (type order) or a reservation's driver (type reservation); done when already given. */
    static Object comment(Store.User u, Map<String, String> p) {
        String type = NewerApi.s(p.get("type")), kind = NewerApi.s(p.get("comment_type"));
        int id = num(p.get("order_id"));
        boolean ok;
        if (type.equals("reservation")) {
            OlderStore.Reservation r = OlderStore.reservations.get(id);
            ok = r != null && r.workNo.equals(u.workNo) && r.driver != null;
            if (ok) r.evaluated = true;
        } else {
            Store.Order o = Store.orders.get(id);
            ok = o != null && o.workNo.equals(u.workNo) && o.driver != null;
        }
        if (!ok || !kind.matches("good|bad|miss")) return "error";
        String key = (type.equals("reservation") ? "reservation:" : "order:") + id;
        if (OlderStore.comments.containsKey(key)) return "done";
        OlderStore.comments.put(key, kind);
        return "ok";
    }

    static Object myDrivers(Store.User u, Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (String id : OlderStore.favouritesOf(u.workNo)) list.add(driver(Store.driver(id)));
        return list;
    }

    // ---- ride-share board

    static Object publish(Store.User u, Map<String, String> p) {
        OlderStore.Reservation r = new OlderStore.Reservation();
        try {
            r.useTime = Long.parseLong(NewerApi.s(p.get("use_time")).trim());
            r.lat = Double.parseDouble(p.get("from_addr_lati"));
            r.lng = Double.parseDouble(p.get("from_addr_longi"));
        } catch (RuntimeException e) {
            return "0";
        }
        r.id = OlderStore.nextReservation++;
        r.workNo = u.workNo;
        r.fromAddr = NewerApi.s(p.get("from_addr"));
        r.destination = NewerApi.s(p.get("destination"));
        r.share = "true".equals(p.get("is_share"));
        r.filter = NewerApi.s(p.get("request_filter"));
        String tips = NewerApi.s(p.get("tips")).replaceAll("[^0-9]", "");
        r.tips = tips.isEmpty() ? 0 : Integer.parseInt(tips);
        r.createTime = System.currentTimeMillis();
        OlderStore.reservations.put(r.id, r);
        TaxiServer.log("reservation " + r.id + " by " + u.workNo + ": " + r.fromAddr + " -> " + r.destination + " at " + new Date(r.useTime));
        // unless the favourite drivers it is pushed to take it first, the nearest free driver takes it TAKE_STEPS later
        DriverSim.timer.schedule(() -> {
            synchronized (Store.class) {
                if (r.cancelled || r.driver != null) return;
                Store.Driver nearest = null;
                for (Store.Driver d : Store.drivers) {
                    if (d.busyWith != null) continue;
                    double[] at = DriverSim.position(d);
                    if (nearest == null || Store.km(at[0], at[1], r.lat, r.lng) < Store.km(DriverSim.position(nearest)[0], DriverSim.position(nearest)[1], r.lat, r.lng)) nearest = d;
                }
                if (nearest != null) take(r, nearest);
            }
        }, TAKE_STEPS * DriverSim.step(), java.util.concurrent.TimeUnit.MILLISECONDS);
        return String.valueOf(r.id);
    }

    static final int TAKE_STEPS = 20;

    /** A driver takes a reservation, and so becomes one of its passenger's drivers ("my drivers"). */
    static void take(OlderStore.Reservation r, Store.Driver d) {
        r.driver = d;
        OlderStore.favouritesOf(r.workNo).add(d.id);
        TaxiServer.log("reservation " + r.id + " taken by driver " + d.name);
    }

    static OlderStore.Reservation mine(Store.User u, Map<String, String> p) {
        OlderStore.Reservation r = OlderStore.reservations.get(num(p.get("reservation_order_id")));
        if (r == null) r = OlderStore.reservations.get(num(p.get("reservation_id")));
        return r != null && r.workNo.equals(u.workNo) ? r : null;
    }

    static int newRequests(OlderStore.Reservation r) {
        int n = 0;
        for (OlderStore.Relation x : OlderStore.relations.values()) if (x.reservationId == r.id && x.status.equals("A") && !x.seen) n++;
        return n;
    }

    static int meters(double[] from, double lat, double lng) {
        return from == null ? 0 : (int) Math.round(Store.km(from[0], from[1], lat, lng) * 1000);
    }

    static Map<String, Object> passenger(Store.User u, int distance) {
        int[] n = OlderStore.passengerCounts(u);
        return NewerApi.map("id", Integer.parseInt(u.workNo), "imageType", "png", "name", OlderStore.name(u), "type", OlderStore.typeCode(u),
                "distance", String.valueOf(distance), "label", u.postAddress, "successCount", String.valueOf(n[0]), "goodCount", String.valueOf(n[1]),
                "badCount", String.valueOf(n[2]), "missCount", String.valueOf(n[3]), "phoneNum", u.phone);
    }

    static Map<String, Object> reservation(OlderStore.Reservation r, double[] from) {
        Store.User owner = Store.users.get(r.workNo);
        long now = System.currentTimeMillis();
        Map<String, Object> m = NewerApi.map("orderId", r.id, "useTime", String.valueOf(r.useTime), "createTime", String.valueOf(r.createTime),
                "fromAddr", r.fromAddr, "destination", r.destination,
                "status", r.cancelled ? "2" : r.driver != null ? "1" : r.useTime < now ? "3" : "0", "isShare", String.valueOf(r.share),
                "driverId", r.driver != null ? Integer.parseInt(r.driver.id) : 0, "isEvaluate", r.evaluated, "tips", r.tips,
                "newRequestNum", String.valueOf(newRequests(r)), "passenger", passenger(owner, meters(from, r.lat, r.lng)));
        if (r.driver != null) {
            m.put("driverName", r.driver.name);
            m.put("driverPhoneNum", r.driver.phone);
        }
        return m;
    }

    /** wanted: the types chosen in the board's filter, "_"-joined (empty or 00: any; x0: every type of sex x) */
    static boolean typeMatches(String wanted, String type) {
        for (String w : wanted.split("_")) {
            if (w.isEmpty() || w.equals("00") || w.equals(type) || w.endsWith("0") && type.startsWith(w.substring(0, 1))) return true;
        }
        return false;
    }

    /** belong mine: the account's reservations; others: open ones of other passengers, nearest first, ten a page (page_num from 0). */
    static Object board(Store.User u, Map<String, String> p) {
        double[] from = at(p);
        if (from != null) OlderStore.positions.put(u.workNo, from);
        boolean mine = "mine".equals(p.get("belong"));
        String type = NewerApi.s(p.get("type")).trim();
        long now = System.currentTimeMillis();
        List<OlderStore.Reservation> all = new ArrayList<>();
        for (OlderStore.Reservation r : OlderStore.reservations.values()) {
            if (r.cancelled || mine != r.workNo.equals(u.workNo)) continue;
            if (!mine && (r.useTime < now || !r.share || !typeMatches(type, OlderStore.typeCode(Store.users.get(r.workNo))))) continue;
            all.add(r);
        }
        if (mine) Collections.sort(all, (a, b) -> Long.compare(b.useTime, a.useTime));
        else {
            Collections.sort(all, (a, b) -> Integer.compare(meters(from, a.lat, a.lng), meters(from, b.lat, b.lng)));
            OlderStore.othersSeen.put(u.workNo, now);
        }
        int page = Math.max(0, num(p.get("page_num")));
        List<Object> list = new ArrayList<>();
        for (int i = page * 10; i < all.size() && i < page * 10 + 10; i++) list.add(reservation(all.get(i), from));
        return list;
    }

    static Object cancelReservation(Store.User u, Map<String, String> p) {
        OlderStore.Reservation r = mine(u, p);
        if (r == null || r.cancelled) return "error";
        r.cancelled = true;
        for (OlderStore.Relation x : OlderStore.relations.values()) {
            if (x.reservationId == r.id && (x.status.equals("A") || x.status.equals("B"))) x.status = "E";
        }
        if (r.driver != null) TaxiServer.log("reservation " + r.id + " cancelled; driver " + r.driver.name + " told");
        return "ok";
    }

    /** "a,b": a 1 when the account's reservations have unseen requests or a driver not yet seen; b 1 when others published since the last look. */
    static Object hint(Store.User u, Map<String, String> p) {
        boolean mineNew = false, othersNew = false;
        Long seen = OlderStore.othersSeen.get(u.workNo);
        for (OlderStore.Reservation r : OlderStore.reservations.values()) {
            if (r.cancelled) continue;
            if (r.workNo.equals(u.workNo)) mineNew |= newRequests(r) > 0 || r.driver != null && !r.driverKnown;
            else othersNew |= r.share && (seen == null || r.createTime > seen);
        }
        return (mineNew ? "1" : "0") + "," + (othersNew ? "1" : "0");
    }

    static Object askToShare(Store.User u, Map<String, String> p) {
        OlderStore.Reservation r = OlderStore.reservations.get(num(p.get("reservation_order_id")));
        if (r == null || r.cancelled || !r.share || r.workNo.equals(u.workNo)) return "0";
        for (OlderStore.Relation x : OlderStore.relations.values()) {
            if (x.reservationId == r.id && x.applicant.equals(u.workNo) && (x.status.equals("A") || x.status.equals("B"))) return String.valueOf(x.id);
        }
        OlderStore.Relation x = new OlderStore.Relation();
        x.id = OlderStore.nextRelation++;
        x.reservationId = r.id;
        x.applicant = u.workNo;
        x.oneSentence = NewerApi.s(p.get("one_sentence")).replace(',', '，');
        double[] at = at(p);
        if (at != null) {
            x.lat = at[0];
            x.lng = at[1];
        }
        OlderStore.relations.put(x.id, x);
        return String.valueOf(x.id);
    }

    static String owner(OlderStore.Relation x) {
        return OlderStore.reservations.get(x.reservationId).workNo;
    }

    /** Share requests of a reservation in a status, as "relation,passenger,imageType,name,type,distance,sentence,label". */
    static Object requests(OlderStore.Reservation r, String status, Store.User viewer) {
        if (r == null) return "error";
        List<Object> list = new ArrayList<>();
        for (OlderStore.Relation x : OlderStore.relations.values()) {
            if (x.reservationId != r.id || !x.status.equals(status)) continue;
            boolean isOwner = r.workNo.equals(viewer.workNo);
            if (!isOwner && !x.applicant.equals(viewer.workNo) && !status.equals("B")) continue;
            Store.User a = Store.users.get(x.applicant);
            String distance = x.lat == 0 && x.lng == 0 ? "未知" : String.valueOf(meters(new double[] {x.lat, x.lng}, r.lat, r.lng));
            list.add(x.id + "," + a.workNo + ",png," + OlderStore.name(a).replace(',', '，') + "," + OlderStore.typeCode(a) + "," + distance + ","
                    + (x.oneSentence.isEmpty() ? " " : x.oneSentence) + "," + a.postAddress.replace(',', '，'));
        }
        return list;
    }

    /** The account's request on a reservation: "relation,status", or "none". */
    static Object myRequest(Store.User u, Map<String, String> p) {
        OlderStore.Relation mine = null;
        for (OlderStore.Relation x : OlderStore.relations.values()) {
            if (x.reservationId == num(p.get("reservation_order_id")) && x.applicant.equals(u.workNo) && !(x.status.equals("E") && x.cancelKnown)) mine = x;
        }
        return mine == null ? "none" : mine.id + "," + mine.status;
    }

    /** A share request as its reservation's owner or its applicant sees it. */
    static Object requestDetail(Store.User u, Map<String, String> p) {
        OlderStore.Relation x = OlderStore.relations.get(num(p.get("request_p2p_id")));
        if (x == null || !owner(x).equals(u.workNo) && !x.applicant.equals(u.workNo)) return "error";
        Store.User a = Store.users.get(x.applicant);
        int[] n = OlderStore.passengerCounts(a);
        return NewerApi.map("relationP2pId", x.id, "reservationId", x.reservationId, "passengerId", Integer.parseInt(a.workNo),
                "nickname", OlderStore.name(a), "idType", OlderStore.typeCode(a), "imageType", "png", "label", a.postAddress,
                "oneSentence", x.oneSentence, "status", x.status, "phoneNum", a.phone, "successCount", String.valueOf(n[0]),
                "goodCount", String.valueOf(n[1]), "badCount", String.valueOf(n[2]), "missCount", String.valueOf(n[3]));
    }

    /** reply_action B accept, C refuse, F ignore (owner of the reservation), D cancel (applicant), E cancel (owner). */
    static Object reply(Store.User u, Map<String, String> p) {
        OlderStore.Relation x = OlderStore.relations.get(num(p.get("relation_p2p_id")));
        String action = NewerApi.s(p.get("relation_p2p_reply_action")).isEmpty() ? NewerApi.s(p.get("reply_action")) : p.get("relation_p2p_reply_action");
        if (x == null) return "error";
        boolean isOwner = owner(x).equals(u.workNo), applicant = x.applicant.equals(u.workNo);
        boolean ok = isOwner && x.status.equals("A") && action.matches("[BCF]") || isOwner && x.status.equals("B") && action.equals("E")
                || applicant && (x.status.equals("A") || x.status.equals("B")) && action.equals("D");
        if (!ok) return "error";
        x.status = action;
        x.seen = true;
        return "ok";
    }

    static Object carFriends(Store.User u, Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (OlderStore.Relation x : OlderStore.relations.values()) {
            if (!x.status.equals("B")) continue;
            String other = x.applicant.equals(u.workNo) ? owner(x) : owner(x).equals(u.workNo) ? x.applicant : null;
            if (other == null) continue;
            Store.User f = Store.users.get(other);
            list.add(x.id + "," + f.workNo + ",png," + OlderStore.name(f).replace(',', '，') + "," + OlderStore.typeCode(f) + ","
                    + (f.postAddress.isEmpty() ? "_" : f.postAddress.replace(',', '，')) + "," + f.phone);
        }
        return list;
    }

    static Object carFriendDetail(Store.User u, Map<String, String> p) {
        Store.User f = Store.users.get(NewerApi.s(p.get("car_friends_id")));
        if (f == null) return "error";
        int[] n = OlderStore.passengerCounts(f);
        return NewerApi.map("id", Integer.parseInt(f.workNo), "imageType", "png", "phoneNum", f.phone, "nickname", OlderStore.name(f),
                "idType", OlderStore.typeCode(f), "label", f.postAddress, "successCount", String.valueOf(n[0]), "goodCount", String.valueOf(n[1]),
                "badCount", String.valueOf(n[2]), "missCount", String.valueOf(n[3]));
    }

    /** The reservation goes to the chosen favourite drivers ("_"-joined ids, 0 for not chosen); the first free one takes it a step later. */
    static Object pushToDrivers(Store.User u, Map<String, String> p) {
        OlderStore.Reservation r = mine(u, p);
        if (r == null || r.cancelled || r.driver != null) return "error";
        for (String id : NewerApi.s(p.get("reserve_drivers")).split("_")) {
            if (OlderStore.favouritesOf(u.workNo).contains(id)) r.pushedTo.add(id);
        }
        if (r.pushedTo.isEmpty()) return "error";
        DriverSim.timer.schedule(() -> {
            synchronized (Store.class) {
                if (r.cancelled || r.driver != null) return;
                for (String id : r.pushedTo) {
                    Store.Driver d = Store.driver(id);
                    if (d.busyWith == null) {
                        take(r, d);
                        return;
                    }
                }
                TaxiServer.log("reservation " + r.id + ": no pushed driver is free");
            }
        }, DriverSim.step(), java.util.concurrent.TimeUnit.MILLISECONDS);
        return "ok";
    }
}
