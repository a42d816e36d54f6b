// Stand-in for the SMS gateway the platform texts its codes through. Each message is printed on the console and
// appended as one line to the receiving phone's file <dir>/<phone>.txt, dir being -Dstubserver.smsDir (default
// <java.io.tmpdir>/taxi-sms-<the address the server binds>): what reaches the phone, for a run or a test to read.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class SmsGateway {
    static final File DIR = new File(System.getProperty("stubserver.smsDir",
            new File(System.getProperty("java.io.tmpdir"), "taxi-sms-" + TaxiServer.BIND).getPath()));

    static void send(String phone, String text) {
        TaxiServer.log("SMS to " + phone + ": " + text);
        try {
            DIR.mkdirs();
            Files.write(new File(DIR, phone + ".txt").toPath(), (text + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            TaxiServer.log("SMS to " + phone + " not delivered: " + e);
        }
    }
}
