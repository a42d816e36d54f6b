// Stand-in for the taxi platform's control centre: the TCP listener of the 7E protocol (port 6222).
// Each connection is a Session on its own thread; each frame goes to the Command registered for its MsgID
// (NewerControl registers the newer generation's commands; the older generation's are added the same way).
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ControlServer implements Runnable {

    public interface Command {
        void handle(Session s, Frame f) throws Exception;
    }

    static final Map<String, Command> commands = new ConcurrentHashMap<>();
    /** Latest open session per account text. */
    static final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private static int serial;

    public static void register(String msgId, Command c) {
        commands.put(msgId, c);
    }

    private final int port;

    public ControlServer(int port) {
        this.port = port;
    }

    @Override
    public void run() {
        try (ServerSocket server = new ServerSocket(port, 50, java.net.InetAddress.getByName(TaxiServer.BIND))) {
            while (true) {
                Socket socket = server.accept();
                new Thread(new Session(socket), "tcp-" + socket.getPort()).start();
            }
        } catch (IOException e) {
            TaxiServer.log("TCP listener on " + port + " stopped: " + e);
        }
    }

    /** Server serial numbers: a counter mod 9999 written as four decimal digits, as the clients do. */
    static synchronized byte[] nextSerial() {
        serial = serial % 9999 + 1;
        return Frame.bcd(String.valueOf(serial), 2);
    }

    /** The open session of an account, or null. */
    public static Session sessionOf(String account) {
        Session s = sessions.get(account);
        return s != null && !s.socket.isClosed() ? s : null;
    }

    public static class Session implements Runnable {
        final Socket socket;
        OutputStream out;
        public String account = "";
        byte[] accountRaw = new byte[20];

        Session(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                InputStream in = socket.getInputStream();
                out = socket.getOutputStream();
                byte[] body;
                while ((body = Frame.read(in)) != null) {
                    Frame f = Frame.parse(body);
                    if (f == null) {
                        TaxiServer.log("TCP <- bad frame (length or check byte) " + Frame.hex(body));
                        continue;
                    }
                    accountRaw = f.account;
                    account = f.accountText();
                    sessions.put(account, this);
                    TaxiServer.log("TCP <- " + f.msgId + " account " + account + " serial " + Frame.hex(f.serial) + " content " + Frame.hex(f.content));
                    Command c = commands.get(f.msgId);
                    if (c == null) {
                        TaxiServer.log("TCP    no handler for " + f.msgId);
                        ack(f, 2, 0);
                        continue;
                    }
                    try {
                        synchronized (Store.class) {
                            c.handle(this, f);
                        }
                    } catch (Exception e) {
                        TaxiServer.log("TCP    " + f.msgId + " failed: " + e);
                        ack(f, 2, 0);
                    }
                }
            } catch (IOException e) {
                // connection dropped
            } finally {
                sessions.remove(account, this);
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        /** Sends one frame with this session's account and the next server serial number. */
        public synchronized void send(String msgId, byte[] content) {
            try {
                out.write(Frame.build(msgId, accountRaw, nextSerial(), content));
                out.flush();
                TaxiServer.log("TCP -> " + msgId + " account " + account + " content " + Frame.hex(content));
            } catch (IOException e) {
                TaxiServer.log("TCP -> " + msgId + " lost: " + e);
            }
        }

        /** General answer 9001: the request's serial and MsgID, a result (0 ok, 1 failed, 2 bad message), an order serial. */
        public void ack(Frame f, int result, int orderSerial) {
            send("9001", new Frame.Out().bytes(f.serial).bytes(Frame.unhex(f.msgId)).u8(result).i32(orderSerial).toBytes());
        }
    }
}
