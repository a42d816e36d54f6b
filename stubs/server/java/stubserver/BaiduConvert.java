// Stand-in for the Baidu coordinate web API that util/JTJClient calls (http://api.map.baidu.com/ag/coord/convert
// ?from=0&to=4&x=<lng>&y=<lat>, a POST whose body is ignored): answers {"error":0,"x":base64(lng'),"y":base64(lat')}
// with the GPS (WGS-84) position moved to Baidu's BD-09 by the usual published offsets (WGS-84 -> GCJ-02 -> BD-09).
// Listens on -Dstubserver.baiduPort (default 80); the "*HQ23" server uses the same sums for its positions.
package stubserver;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

public class BaiduConvert {
    static final double A = 6378245.0, EE = 0.00669342162296594323, X_PI = Math.PI * 3000.0 / 180.0;

    static void start() {
        int port = Integer.getInteger("stubserver.baiduPort", 80);
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(TaxiServer.BIND, port), 0);
            http.createContext("/ag/coord/convert", ex -> {
                try {
                    Map<String, String> p = Api.params(ex);
                    // Only x and y are read: from and to are ignored, so every answer treats the
                    // input as GPS and converts it to BD-09. Baidu's service instead converts from
                    // whichever coordinate system the from parameter names.
                    double lng = Double.parseDouble(p.get("x")), lat = Double.parseDouble(p.get("y"));
                    double[] bd = toBaidu(lat, lng);
                    String body = "{\"error\":0,\"x\":\"" + b64(String.valueOf(bd[1])) + "\",\"y\":\"" + b64(String.valueOf(bd[0])) + "\"}";
                    TaxiServer.log("BAIDU convert " + lat + "," + lng + " -> " + bd[0] + "," + bd[1]);
                    Api.reply(ex, 200, "application/json", body);
                } catch (RuntimeException e) {
                    TaxiServer.log("BAIDU convert " + ex.getRequestURI() + " failed: " + e);
                    Api.reply(ex, 200, "application/json", "{\"error\":1}");
                }
            });
            http.start();
            TaxiServer.log("Baidu coordinate stand-in: HTTP " + port);
        } catch (Exception e) {
            TaxiServer.log("Baidu coordinate stand-in not started on port " + port + ": " + e);
        }
    }

    static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /** WGS-84 to BD-09, {lat, lng}. */
    static double[] toBaidu(double lat, double lng) {
        double[] g = offset(lat, lng);
        double x = lng + g[1], y = lat + g[0];
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        return new double[] {z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    /** BD-09 to WGS-84 (one-step inverse), {lat, lng}. */
    static double[] toGps(double lat, double lng) {
        double x = lng - 0.0065, y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        double gLat = z * Math.sin(theta), gLng = z * Math.cos(theta);
        double[] g = offset(gLat, gLng);
        return new double[] {gLat - g[0], gLng - g[1]};
    }

    /** The GCJ-02 shift {dLat, dLng} at a WGS-84 point (none outside China). */
    static double[] offset(double lat, double lng) {
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) return new double[2];
        double x = lng - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double rad = lat / 180.0 * Math.PI, magic = 1 - EE * Math.sin(rad) * Math.sin(rad), sq = Math.sqrt(magic);
        return new double[] {dLat * 180.0 / ((A * (1 - EE)) / (magic * sq) * Math.PI), dLng * 180.0 / (A / sq * Math.cos(rad) * Math.PI)};
    }
}
