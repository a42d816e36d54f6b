// Stand-in for the SMS gateway the platform texts its codes through. Each message is printed on the console and kept
// in the receiving phone's inbox, which the page /sms/<phone> shows, one message a line: what reaches the phone, for a
// run or a test to read.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SmsGateway {
    static final Map<String, List<String>> inbox = new ConcurrentHashMap<>();

    static void register() {
        Api.page("/sms/", SmsGateway::page);
    }

    static void send(String phone, String text) {
        TaxiServer.log("SMS to " + phone + ": " + text);
        List<String> messages = inbox.computeIfAbsent(phone, k -> new ArrayList<String>());
        synchronized (messages) {
            messages.add(text);
        }
    }

    static void page(HttpExchange ex, Map<String, String> p) throws Exception {
        List<String> messages = inbox.get(ex.getRequestURI().getPath().substring(5));
        if (messages == null) Api.reply(ex, 404, "text/plain", "no message");
        else synchronized (messages) {
            Api.reply(ex, 200, "text/plain", String.join("\n", messages));
        }
    }
}
