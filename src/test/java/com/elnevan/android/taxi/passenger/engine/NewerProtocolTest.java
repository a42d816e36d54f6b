package com.elnevan.android.taxi.passenger.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.elnevan.android.taxi.passenger.AppLauncher;
import com.elnevan.android.taxi.passenger.BaseApplication;
import com.elnevan.android.taxi.passenger.engine.control.HandReceiveMsgTask;
import com.elnevan.android.taxi.passenger.engine.control.TcpClient;
import com.elnevan.android.taxi.passenger.engine.control.cmd.ControlCmd;
import com.elnevan.android.taxi.passenger.engine.control.cmd.ReceiveControlCmd;
import com.elnevan.android.taxi.passenger.entity.Order;
import com.elnevan.android.taxi.passenger.entity.User;
import com.elnevan.android.taxi.passenger.entity.protocl.ReceiveConCmd;
import com.elnevan.android.taxi.passenger.utils.BrocastReceiverUtils;
import com.elnevan.android.taxi.passenger.utils.ModuleUtils;
import com.mivarex.utils.data.ConvertUtils;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.IoFilter;
import org.apache.mina.core.service.DefaultTransportMetadata;
import org.apache.mina.core.session.DummySession;
import org.apache.mina.core.session.IoSessionConfig;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.AbstractProtocolDecoderOutput;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stubserver.Frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules of the 7E control protocol the ride jobs rest on (engine/control): frames built by ControlCmd, read
 * back as the platform reads them; frames as the platform writes them (stubserver.Frame, the protocol's own
 * framing), read by ReceiveControlCmd, TcpClient's decoder and HandReceiveMsgTask; and what is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class NewerProtocolTest {
    private static final byte[] ACCOUNT = Frame.accountBytes("13800000001");

    /** Each test is a new process: the app's singletons start again with the test's application, not the last one's. */
    @After
    public void newProcess() throws Exception {
        AppLauncher.newProcess();
    }

    @Before
    public void passenger() throws Exception {
        newProcess();
        User user = new User();
        user.setAccount("13800000001");
        BaseApplication.getInstance().user = user;
    }

    /** The platform's reading of a frame the app wrote: body unescaped, check byte verified (null otherwise). */
    static Frame read(String hex) throws Exception {
        return Frame.parse(Frame.read(new ByteArrayInputStream(ConvertUtils.HexStrToByte(hex))));
    }

    @Test
    public void orderAndCancelFramesCarryTheirFieldsInOrder() throws Exception {
        Order order = new Order();
        order.setOrderCarType(1);
        order.setCreateDate(new Date());
        order.setStartLat("22.548554");
        order.setStartLng("114.065944");
        order.setEndLat("22.53748");
        order.setEndLng("114.06518");
        order.setPassgerPhone("13800000001");
        order.setOrderTip("5");
        order.setStartAddr("福田区福中三路");
        order.setEndAddr("深圳市福田区会展中心");
        Frame f = read(ControlCmd.getUploadOrderCmd(order));
        assertEquals("8F00", f.msgId);
        assertEquals("13800000001", f.accountText());
        Frame.In in = new Frame.In(f.content);
        assertEquals(0, in.u8()); // now, not booked
        assertEquals(0x01, in.u8()); // taxi, as decimal digits
        assertEquals(order.getCreateDate(), in.hex(6)); // packed decimal digits
        assertEquals((int) (114.065944 * 600000), in.i32()); // the start: longitude, then latitude, degrees x 600000
        assertEquals((int) (22.548554 * 600000), in.i32());
        assertEquals("00000000000000000000", in.hex(10)); // no plate
        assertEquals(0, in.u8()); // car class: none for a taxi
        assertEquals("000000000000", in.hex(6)); // no booking time
        in.skip(9);
        assertEquals((int) (114.06518 * 600000), in.i32());
        assertEquals((int) (22.53748 * 600000), in.i32());
        assertEquals("13800000001", in.str());
        assertEquals("5", ModuleUtils.DesDecrypt(in.str()));
        assertEquals("福田区福中三路", in.str());
        assertEquals("深圳市福田区会展中心", in.str());
        assertEquals("", in.str());
        assertTrue(!in.more());

        f = read(ControlCmd.getCancleOrderCmd("10001", 3));
        assertEquals("8F09", f.msgId);
        assertEquals("0000271103", Frame.hex(f.content));
    }

    @Test
    public void flagAndEscapeBytesAreEscapedOnTheWireAndRestoredAtAnyPosition() throws Exception {
        // written: an order serial 0x7E7D and a reason 0x7E travel escaped, the check byte is of the plain body
        String wire = ControlCmd.getCancleOrderCmd(String.valueOf(0x7E7D), 0x7E);
        for (int i = 2; i < wire.length() - 2; i += 2) assertTrue(wire, !wire.substring(i, i + 2).equals("7E"));
        Frame f = read(wire);
        assertNotNull("check byte", f);
        assertEquals("00007E7D7E", Frame.hex(f.content));

        // read: the platform escapes 7E and 7D wherever they fall; other bytes that only look like an escape stay
        byte[] content = ConvertUtils.HexStrToByte("0100002711" + "7E7D" + "17D02A" + "A7D01B" + "0417D02A00CE73CC");
        String frame = Frame.hex(Frame.build("8F01", ACCOUNT, Frame.bcd("12", 2), content));
        ReceiveConCmd cmd = ReceiveControlCmd.parseReceiveCmd(frame);
        assertEquals(Frame.hex(content), cmd.getContent().toUpperCase());
        assertEquals(cmd.getCheckCode(), cmd.getCheckCodeCalc());
        assertEquals("10001", ReceiveControlCmd.parseOrderAccepctResponse(cmd.getContent()).getOrderSerialNo());
    }

    @Test
    public void decoderCutsFramesThatArriveTogetherOrInPieces() throws Exception {
        byte[] a = Frame.build("8F02", ACCOUNT, Frame.bcd("1", 2), new Frame.Out().i32(10001).i32(3).i32(2).toBytes());
        byte[] b = Frame.build("8F04", ACCOUNT, Frame.bcd("2", 2), new Frame.Out().i32(10001).toBytes());
        byte[] both = new byte[a.length + b.length];
        System.arraycopy(a, 0, both, 0, a.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        List<Object> out = decode(Arrays.copyOfRange(both, 0, 30), Arrays.copyOfRange(both, 30, both.length));
        assertEquals(Arrays.asList(Frame.hex(a), Frame.hex(b)), out);
    }

    @Test
    public void framesWithABadCheckByteOrLengthAreDropped() throws Exception {
        final List<String> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction());
            }
        }, BrocastReceiverUtils.getControlBroInfilter());
        byte[] good = Frame.build("8F06", ACCOUNT, Frame.bcd("3", 2), new Frame.Out().i32(10001).toBytes());
        byte[] bad = good.clone();
        bad[bad.length - 2] ^= 0x01; // the check byte
        new HandReceiveMsgTask(Frame.hex(bad)).run();
        new HandReceiveMsgTask(Frame.hex(Frame.build("8F99", ACCOUNT, Frame.bcd("4", 2), new byte[4]))).run(); // unknown
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new ArrayList<String>(), got);
        new HandReceiveMsgTask(Frame.hex(good)).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("response_passgerincar"), got);

        assertNull(ReceiveControlCmd.parseReceiveCmd("7E8F0600007E")); // shorter than a header
        assertNull(ReceiveControlCmd.parseReceiveCmd(Frame.hex(good).substring(0, Frame.hex(good).length() - 2))); // no closing flag
        assertNull(ReceiveControlCmd.parseCommonResponse("0001" + "8F00" + "00")); // 9001 without the order serial
        assertNull(ReceiveControlCmd.parseOrderDispatchResponse("00002711" + "00000003")); // 8F02 without one count
        assertNull(ReceiveControlCmd.parseOrderAmountResponse("00002711" + "00" + "0012" + "000003" + "00")); // 8F05 without its strings
    }

    /** TcpClient's decoder (a CumulativeProtocolDecoder keeping the rest per session) fed the reads in turn. */
    static List<Object> decode(byte[]... reads) throws Exception {
        Class<?> decoderClass = null;
        for (Class<?> c : TcpClient.class.getDeclaredClasses()) {
            if (CumulativeProtocolDecoder.class.isAssignableFrom(c)) decoderClass = c;
        }
        Constructor<?> ctor = decoderClass.getDeclaredConstructor(TcpClient.class);
        ctor.setAccessible(true);
        CumulativeProtocolDecoder decoder = (CumulativeProtocolDecoder) ctor.newInstance(new TcpClient());
        DummySession session = new DummySession(); // a stream: reads may cut frames anywhere
        session.setTransportMetadata(new DefaultTransportMetadata("mina", "dummy", false, true, SocketAddress.class, IoSessionConfig.class, Object.class));
        AbstractProtocolDecoderOutput out = new AbstractProtocolDecoderOutput() {
            @Override
            public void flush(IoFilter.NextFilter nextFilter, IoSession session) {
            }
        };
        for (byte[] r : reads) decoder.decode(session, IoBuffer.wrap(r), out);
        return new ArrayList<>(out.getMessageQueue());
    }
}
