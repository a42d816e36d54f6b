// Stand-in for the taxi platform's web server (port 8061): routes /BKingAPI.ashx?module=..&action=.. (form POST or
// query) to the Action registered for "module/action", and every other path to the Page registered for it
// (lower-cased path). NewerApi and Pages register the newer generation's; the older generation's are added the same way.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Api implements HttpHandler {

    /** Answers one API call; a String is sent as it is, anything else as JSON. */
    public interface Action {
        Object run(Map<String, String> p) throws Exception;
    }

    /** Answers one page; sets the reply through the helpers below. */
    public interface Page {
        void serve(HttpExchange ex, Map<String, String> p) throws Exception;
    }

    static final Map<String, Action> actions = new ConcurrentHashMap<>();
    static final Map<String, Page> pages = new ConcurrentHashMap<>();
    static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /** The HTTP method of the request being answered (the older generation GETs what the newer one POSTs). */
    static final ThreadLocal<String> method = new ThreadLocal<>();

    public static void register(String moduleAction, Action a) {
        actions.put(moduleAction, a);
    }

    public static void page(String path, Page p) {
        pages.put(path.toLowerCase(), p);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = params(ex);
            String path = ex.getRequestURI().getPath();
            method.set(ex.getRequestMethod());
            if (path.toLowerCase().startsWith("/bkingapi.ashx")) {
                String key = p.get("module") + "/" + p.get("action");
                Action a = actions.get(key);
                if (a == null) {
                    TaxiServer.log("HTTP " + key + " (no such action) " + p);
                    reply(ex, 404, "text/plain", "no such action " + key);
                    return;
                }
                Object r;
                synchronized (Store.class) {
                    OlderStore.noteCaller(p, "POST".equals(ex.getRequestMethod()) && NewerApi.s(ex.getRequestURI().getRawQuery()).contains("__from="));
                    r = a.run(p);
                }
                String body = r instanceof String ? (String) r : gson.toJson(r);
                TaxiServer.log("HTTP " + key + " " + p + " -> " + (body.length() > 300 ? body.substring(0, 300) + "..." : body));
                reply(ex, 200, "application/json", body);
                return;
            }
            Page page = pages.get(path.toLowerCase());
            if (page == null && path.lastIndexOf('/') > 0) page = pages.get(path.substring(0, path.lastIndexOf('/') + 1).toLowerCase());
            TaxiServer.log("HTTP " + ex.getRequestMethod() + " " + path + " " + p + (page == null ? " (not found)" : ""));
            if (page == null) {
                reply(ex, 404, "text/plain", "not found");
                return;
            }
            synchronized (Store.class) {
                page.serve(ex, p);
            }
        } catch (Exception e) {
            TaxiServer.log("HTTP " + ex.getRequestURI() + " failed: " + e);
            reply(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    /** Query parameters and form fields of the body together (form fields win). */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        decode(ex.getRequestURI().getRawQuery(), p);
        // the older generation appends "&module=.." (or "__from=..&module=..") to the .ashx address without a "?"
        String raw = ex.getRequestURI().getRawPath();
        if (raw.toLowerCase().startsWith("/bkingapi.ashx")) decode(raw.substring(14), p);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) body.write(buf, 0, n);
        }
        decode(body.toString("UTF-8"), p);
        return p;
    }

    static void decode(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i < 0) continue;
            p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    static void reply(HttpExchange ex, int code, String type, String text) throws IOException {
        reply(ex, code, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
