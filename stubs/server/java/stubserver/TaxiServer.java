// Stand-in for the taxi platform the app talks to: HTTP on port 8061 (/BKingAPI.ashx and pages) and the 7E-framed
// control socket on port 6222, with in-memory state loaded from a data folder (argument, default stubs/server/data
// relative to the working directory). One console line per request or command handled; SMS codes are printed here.
// System properties: stubserver.stepMillis (ms between the stand-in driver's steps, default 5000),
// stubserver.driverCancel (true: the driver cancels after accepting). The older generation's parts: OlderApi,
// OlderPages (/passenger/..), OlderControl (7E), HqServer (ASCII "*HQ23" on port 2332) and BaiduConvert
// (the coordinate web API on -Dstubserver.baiduPort, default 80), XmppServer (im/'s chat, XMPP on port 5222).
package stubserver;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;

public class TaxiServer {
    /** the address the listeners take (-Dstubserver.bind, default all) */
    static final String BIND = System.getProperty("stubserver.bind", "0.0.0.0");
    public static final int HTTP_PORT = 8061, CONTROL_PORT = 6222;
    /** Address of this server as the app names it (stubs/hosts maps the name to 127.0.0.1). */
    public static final String BASE_URL = "http://api.taxi-service.example:" + HTTP_PORT;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        File data = new File(args.length > 0 ? args[0] : "stubs/server/data");
        Store.load(data);
        NewerApi.register();
        Pages.register();
        SmsGateway.register();
        NewerControl.register();
        OlderApi.register();
        OlderPages.register();
        OlderControl.register();
        HttpServer http = HttpServer.create(new InetSocketAddress(BIND, HTTP_PORT), 0);
        http.createContext("/", new Api());
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        new Thread(new ControlServer(CONTROL_PORT), "tcp-" + CONTROL_PORT).start();
        new Thread(new HqServer(), "hq23-" + HqServer.PORT).start();
        BaiduConvert.start();
        XmppServer.start();
        log("taxi stub server: HTTP " + HTTP_PORT + ", control " + CONTROL_PORT + ", \"*HQ23\" " + HqServer.PORT + ", data " + data.getAbsolutePath() + ", "
                + Store.users.size() + " users, " + Store.drivers.size() + " drivers, step " + DriverSim.step() + " ms");
    }

    public static synchronized void log(String line) {
        System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + line);
    }
}
