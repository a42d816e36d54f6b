// Stand-in for the taxi platform's control centre: the 7E-framed binary protocol on port 6222,
// shared by both client generations (engine/control of the newer one, com.elnevan.android.socket of the older one).
// Frame: 7E | escape( MsgID 2B | Account 20B | Serial 2B | Content | XOR of all preceding bytes 1B ) | 7E,
// escape 7D -> 7D 01, 7E -> 7D 02. Strings are GBK ending in 00, coordinates int32 of degrees x 600000,
// times and serial numbers are decimal digits packed two to a byte.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

public class Frame {
    static final Charset GBK = Charset.forName("GBK");

    public String msgId;     // four upper-case hex digits
    public byte[] account;   // 20 bytes as sent
    public byte[] serial;    // 2 bytes as sent
    public byte[] content;

    /** Reads the next frame body (unescaped, check byte included) from the stream; null at end of stream. */
    public static byte[] read(InputStream in) throws IOException {
        int b;
        do {
            b = in.read();
        } while (b != -1 && b != 0x7E);
        if (b == -1) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true) {
            b = in.read();
            if (b == -1) return null;
            if (b == 0x7E) {
                if (out.size() == 0) continue; // closing flag of one frame next to the opening flag of the next
                return unescape(out.toByteArray());
            }
            out.write(b);
        }
    }

    /** Splits an unescaped body into its fields; null when it is too short or the check byte is wrong. */
    public static Frame parse(byte[] body) {
        if (body.length < 25 || xor(body, body.length - 1) != body[body.length - 1]) return null;
        Frame f = new Frame();
        f.msgId = hex(Arrays.copyOfRange(body, 0, 2));
        f.account = Arrays.copyOfRange(body, 2, 22);
        f.serial = Arrays.copyOfRange(body, 22, 24);
        f.content = Arrays.copyOfRange(body, 24, body.length - 1);
        return f;
    }

    /** Builds a complete frame, flags included. */
    public static byte[] build(String msgId, byte[] account, byte[] serial, byte[] content) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(unhex(msgId), 0, 2);
        body.write(account, 0, 20);
        body.write(serial, 0, 2);
        body.write(content, 0, content.length);
        body.write(xor(body.toByteArray(), body.size()));
        byte[] esc = escape(body.toByteArray());
        byte[] frame = new byte[esc.length + 2];
        frame[0] = 0x7E;
        System.arraycopy(esc, 0, frame, 1, esc.length);
        frame[frame.length - 1] = 0x7E;
        return frame;
    }

    /** The account text: ASCII after the leading 00 padding. */
    public String accountText() {
        int i = 0;
        while (i < account.length && account[i] == 0) i++;
        return new String(account, i, account.length - i, GBK);
    }

    /** Account field for a text account: ASCII, left-padded with 00 to 20 bytes. */
    public static byte[] accountBytes(String account) {
        byte[] a = account.getBytes(GBK);
        byte[] r = new byte[20];
        System.arraycopy(a, Math.max(0, a.length - 20), r, Math.max(0, 20 - a.length), Math.min(20, a.length));
        return r;
    }

    static byte xor(byte[] b, int len) {
        byte r = 0;
        for (int i = 0; i < len; i++) r ^= b[i];
        return r;
    }

    static byte[] escape(byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte x : b) {
            if (x == 0x7D) { out.write(0x7D); out.write(0x01); }
            else if (x == 0x7E) { out.write(0x7D); out.write(0x02); }
            else out.write(x);
        }
        return out.toByteArray();
    }

    static byte[] unescape(byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < b.length; i++) {
            if (b[i] == 0x7D && i + 1 < b.length && (b[i + 1] == 0x01 || b[i + 1] == 0x02)) {
                out.write(b[i + 1] == 0x01 ? 0x7D : 0x7E);
                i++;
            } else out.write(b[i]);
        }
        return out.toByteArray();
    }

    public static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x & 0xFF));
        return sb.toString();
    }

    public static byte[] unhex(String s) {
        byte[] r = new byte[s.length() / 2];
        for (int i = 0; i < r.length; i++) r[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return r;
    }

    /** Decimal digits packed two to a byte ("0012" -> 00 12), left-padded with 0 to 2*len digits. */
    public static byte[] bcd(String digits, int len) {
        StringBuilder sb = new StringBuilder(digits);
        while (sb.length() < 2 * len) sb.insert(0, '0');
        return unhex(sb.substring(sb.length() - 2 * len));
    }

    /** Reads the fields of a frame's content in order. */
    public static class In {
        final byte[] b;
        int pos;

        public In(byte[] b) { this.b = b; }

        public boolean more() { return pos < b.length; }

        public int u8() { return b[pos++] & 0xFF; }

        public int i32() {
            int v = ((b[pos] & 0xFF) << 24) | ((b[pos + 1] & 0xFF) << 16) | ((b[pos + 2] & 0xFF) << 8) | (b[pos + 3] & 0xFF);
            pos += 4;
            return v;
        }

        public double coord() { return Math.round(i32() / 0.6) / 1e6; }

        /** The bytes as hex text, e.g. a packed time "170521093000". */
        public String hex(int n) {
            String s = Frame.hex(Arrays.copyOfRange(b, pos, pos + n));
            pos += n;
            return s;
        }

        public void skip(int n) { pos += n; }

        /** A GBK string ending in 00 (or at the end of the content). */
        public String str() {
            int start = pos;
            while (pos < b.length && b[pos] != 0) pos++;
            String s = new String(b, start, pos - start, GBK);
            if (pos < b.length) pos++;
            return s;
        }
    }

    /** Writes the fields of a frame's content in order. */
    public static class Out {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        public Out u8(int v) { out.write(v); return this; }

        public Out u16(int v) { out.write(v >> 8); out.write(v); return this; }

        public Out i32(int v) { out.write(v >> 24); out.write(v >> 16); out.write(v >> 8); out.write(v); return this; }

        public Out coord(double deg) { return i32((int) (deg * 600000)); }

        public Out bytes(byte[] b) { out.write(b, 0, b.length); return this; }

        /** GBK text padded with 00 on the right to a fixed size. */
        public Out fixed(String s, int size) {
            byte[] t = s.getBytes(GBK);
            byte[] r = new byte[size];
            System.arraycopy(t, 0, r, 0, Math.min(size, t.length));
            return bytes(r);
        }

        /** GBK text ending in 00. */
        public Out str(String s) { bytes(s.getBytes(GBK)); out.write(0); return this; }

        public byte[] toBytes() { return out.toByteArray(); }
    }
}
