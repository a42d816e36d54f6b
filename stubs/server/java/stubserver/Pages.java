// Stand-in for the taxi platform's web pages the newer client opens in its WebView (EstimatedCost.html,
// Web/CarRule.aspx, APP_Infomation.htm, BalanceIntroductions.htm, web/KongtouDetail.html), the files it
// downloads (/download/<file in the data folder>, /img/<name>.png pictures drawn from the name), and the
// payment notify addresses PayMainFragment hands to the pay SDKs (out_trade_no = pay or recharge serial), and
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import javax.imageio.ImageIO;

public class Pages {

    static void register() {
        Api.page("/EstimatedCost.html", Pages::estimatedCost);
        Api.page("/Web/CarRule.aspx", Pages::carRule);
        Api.page("/APP_Infomation.htm", Pages::appInformation);
        Api.page("/BalanceIntroductions.htm", Pages::balanceIntroductions);
        Api.page("/web/KongtouDetail.html", Pages::kongtouDetail);
        Api.page("/download/", Pages::download);
        Api.page("/img/", Pages::image);
        Api.page("/notify_Pay.aspx", Pages::notifyPay);
        Api.page("/Web/notify_Pay_weixin.aspx", Pages::notifyPay);
        Api.page("/notify_Chongzhi.aspx", Pages::notifyRecharge);
        Api.page("/Web/nofity_Chongzhi_weixin.aspx", Pages::notifyRecharge);
    }

    static String esc(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A page with a title, body rows and a close link that calls the app's "demo" bridge. */
    static void html(HttpExchange ex, String title, StringBuilder body) throws Exception {
        Api.reply(ex, 200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body
                + "<p><a href=\"javascript:window.demo.clickOnAndroid()\">关闭</a></p></body></html>");
    }

    static void row(StringBuilder sb, Object label, Object value) {
        sb.append("<tr><td>").append(esc(label)).append("</td><td align=\"right\">").append(esc(value)).append("</td></tr>");
    }

    static void estimatedCost(HttpExchange ex, Map<String, String> p) throws Exception {
        Map<String, Object> e = NewerApi.estimate(p);
        StringBuilder sb = new StringBuilder("<p>").append(esc(p.get("startAddr"))).append(" → ").append(esc(p.get("endAddr")))
                .append("<br>用车时间：").append(esc(NewerApi.s(p.get("userCarTime")))).append("</p><table width=\"100%\">");
        for (String line : ((String) e.get("TotalLists")).split("&")) {
            String[] f = line.split("\\|");
            row(sb, f[0], f[1]);
        }
        html(ex, "费用预估", sb.append("</table><p>预估里程 ").append(e.get("Distance")).append(" 公里，约 ").append(e.get("Timelong")).append(" 分钟</p>"));
    }

    static void carRule(HttpExchange ex, Map<String, String> p) throws Exception {
        Store.Fare f = Store.fare(Integer.parseInt(NewerApi.s(p.get("carType")).isEmpty() ? "0" : p.get("carType")));
        StringBuilder sb = new StringBuilder("<p>").append(esc(f.name)).append("（位置 ").append(esc(NewerApi.s(p.get("lat")))).append(", ")
                .append(esc(NewerApi.s(p.get("lng")))).append("）</p><table width=\"100%\">");
        row(sb, "起步价（含" + DriverSim.plain(f.startKm) + "公里）", f.startPrice + "元");
        row(sb, "超出里程", f.perKm + "元/公里");
        row(sb, "时长费", f.perMinute + "元/分钟");
        html(ex, "收费标准", sb.append("</table>"));
    }

    static void appInformation(HttpExchange ex, Map<String, String> p) throws Exception {
        StringBuilder sb = new StringBuilder("<table width=\"100%\">");
        row(sb, "最新版本", Store.version.getProperty("VersionNo"));
        row(sb, "更新说明", Store.version.getProperty("Introductions"));
        row(sb, "注册用户", Store.users.size());
        row(sb, "服务车辆", Store.drivers.size());
        html(ex, "关于我们", sb.append("</table>"));
    }

    static void balanceIntroductions(HttpExchange ex, Map<String, String> p) throws Exception {
        StringBuilder sb = new StringBuilder("<ol><li>余额可通过支付宝或微信充值，到账后可在“充值明细”中查看。</li>"
                + "<li>支付订单时选择“钱包支付”，从余额中扣除车费与小费，优惠券金额先行抵扣。</li><li>余额不足时请先充值或选择其他支付方式。</li></ol>");
        html(ex, "余额使用说明", sb);
    }

    static void kongtouDetail(HttpExchange ex, Map<String, String> p) throws Exception {
        StringBuilder sb = new StringBuilder("<p>完成行程并评价司机可获得金豆，金豆可兑换以下礼品：</p><table width=\"100%\">");
        for (String[] m : Store.materials) row(sb, m[1], m[2] + " 金豆");
        html(ex, "如何获取金豆", sb.append("</table>"));
    }

    static void download(HttpExchange ex, Map<String, String> p) throws Exception {
        File f = new File(Store.dataDir, new File(ex.getRequestURI().getPath()).getName());
        if (!f.isFile()) {
            Api.reply(ex, 404, "text/plain", "not found");
            return;
        }
        Api.reply(ex, 200, f.getName().endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream", Files.readAllBytes(f.toPath()));
    }

    /** A 120x120 PNG whose colours follow the name (driver photos, car photos, gift pictures). */
    static void image(HttpExchange ex, Map<String, String> p) throws Exception {
        int h = new File(ex.getRequestURI().getPath()).getName().hashCode();
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(h & 0xFFFFFF));
        g.fillRect(0, 0, 120, 120);
        g.setColor(new Color(~h & 0xFFFFFF));
        g.fillOval(20 + (h >>> 24) % 20, 20, 60, 60);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, out.size());
        ex.getResponseBody().write(out.toByteArray());
        ex.getResponseBody().close();
    }

    static void notifyPay(HttpExchange ex, Map<String, String> p) throws Exception {
        Store.PayOrder po = Store.payOrders.get(NewerApi.s(p.get("out_trade_no")));
        Store.Order o = po == null ? null : Store.orders.get(po.orderId);
        if (o == null) {
            Api.reply(ex, 200, "text/plain", "fail");
            return;
        }
        if (po.status == 0 && o.payStatus == 0) {
            po.status = 1;
            Store.markPaid(o, po.amount, po.payMode, po.couponId);
            TaxiServer.log("order " + o.id + " paid " + po.amount + " (" + po.id + ")");
        }
        Api.reply(ex, 200, "text/plain", "success");
    }

    static void notifyRecharge(HttpExchange ex, Map<String, String> p) throws Exception {
        for (Store.Recharge r : Store.recharges) {
            if (r.id.equals(p.get("out_trade_no"))) {
                if (r.status == 0) {
                    r.status = 1;
                    r.time = Store.now();
                    Store.users.get(r.workNo).money += r.amount;
                    TaxiServer.log("recharge " + r.id + " credited " + r.amount + " to " + r.workNo);
                }
                Api.reply(ex, 200, "text/plain", "success");
                return;
            }
        }
        Api.reply(ex, 200, "text/plain", "fail");
    }
}
