/*
 * Keeps one TCP connection to a fixed host and port open with Apache MINA. Outgoing hex strings
 * are turned into bytes, and incoming bytes are cut into hex-string frames bounded by 7E flags.
 * run() builds the connector and filter chain, then startConn() connects; the connect future's
 * callback either reports the session to the SocketEngineListener or calls restartClient(), which
 * waits 2 seconds and tries again. A heartbeat goes out when the session is idle and must be
 * answered in time or the session is closed, and every close seen by the reconnection filter also
 * leads to restartClient() unless stop() is disposing the connector.
 */
package com.elnevan.android.taxi.passenger.engine.control;

import com.elnevan.android.taxi.passenger.engine.control.cmd.ControlCmd;
import com.elnevan.android.taxi.passenger.engine.control.cmd.ReceiveControlCmd;
import com.elnevan.android.taxi.passenger.utils.ModuleUtils;
import com.elnevan.android.taxi.passenger.utils.ThreadManger;
import com.mivarex.utils.data.ConvertUtils;
import com.mivarex.utils.debug.LogUtil;

import java.net.InetSocketAddress;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.IoFilter;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.IoFuture;
import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * 长连接，负责维护心跳以及链接状态
 */
public class TcpClient implements Runnable{

    /**
     * Seconds; passed to KeepAliveFilter as its request interval, so a heartbeat is sent after 5
     * seconds without reads or writes.
     */
    private static final int HEARTBEATRATE = 5;// 心跳间隔时间
    private static final int HEARTIMEOUT = 5;// 心跳超时时间
    private static final int IDELTIMEOUT = 10;// 读写空闲时间(秒)

    /**
     * Milliseconds; an attempt still pending after this long completes the connect future as
     * failed.
     */
    private static final long CONNECT_TIMEOUT = 5000L; // 连接超时时间

    private static final String IP = "customersocket.taxi.example"; // 连接地址
    private static final int PORT = 6222; // 连接端口

    private NioSocketConnector connector;
    private ConnectFuture future;
    /**
     * Last session taken from a connect future; null until the first attempt completes, and it may
     * still hold a closed session afterwards.
     */
    private IoSession session = null;

    /**
     * True only while a connect attempt is pending, so startConn() will not open a second
     * connection; the future callback clears it.
     */
    private boolean isConnNow = false;

    private SocketEngineListener listener;

    public void setListener(SocketEngineListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        initSocketMina();
        startConn();
    }

    /**
     * 关闭长连接
     */
    public void stop(){
        // connector exists only after initSocketMina(), so run() must have been called before
        // stop(). Sessions closed during dispose see isDisposing() true in filterAdapter, so no
        // reconnect starts, and isAlive() returns false once the field is null.
        connector.dispose(true);
        connector = null;
    }

    public void initSocketMina(){
         connector = new NioSocketConnector();
        //设置链接超时时间
        connector.setConnectTimeoutMillis(CONNECT_TIMEOUT);
        //读写通道10秒内无操作进入空闲状态
        connector.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, IDELTIMEOUT);
        // 设置缓存
        connector.getSessionConfig().setReceiveBufferSize(1024*1024);
        connector.getSessionConfig().setReadBufferSize(1024*1024);
        //心跳过滤器
        KeepAliveRequestTimeoutHandler keepAliveRequestTimeoutHandler = new KeepAliveRequestTimeoutHandlerImpl();
        KeepAliveMessageFactory keepAliveMessageFactory = new KeepAliveMessageFactoryI();
        // BOTH_IDLE means the filter reacts only when neither a read nor a write happened for the
        // idle period.
        KeepAliveFilter heartFilter = new KeepAliveFilter(
                keepAliveMessageFactory, IdleStatus.BOTH_IDLE, keepAliveRequestTimeoutHandler);
        heartFilter.setForwardEvent(true);// 允许转发空闲消息
        heartFilter.setRequestInterval(HEARTBEATRATE);// 5秒发送一次心跳
        heartFilter.setRequestTimeout(HEARTIMEOUT);// 5秒没收到回复消息就认为连接已断开
        // 编解码过滤器
        connector.getFilterChain().addLast("codec",new ProtocolCodecFilter(new CodecFactory()));

        // The order of addLast matters: incoming data passes the codec before keepAlive, so
        // isResponse() sees decoded hex strings. A heartbeat string from getRequest() passes back
        // through the codec encoder on its way out and becomes bytes.
        connector.getFilterChain().addLast("keepAlive" ,heartFilter);
        // 日志输出
        connector.getFilterChain().addLast("log", new LoggingFilter());

        // 添加重连过滤器
        connector.getFilterChain().addLast( "reconnection",new filterAdapter());

        IoHandler handler = new ClientHandler();
       connector.setHandler(handler);


    }

    private void startConn(){
        LogUtil.log_d("control_center", "连接服务器,isconnow="+isConnNow);
        // 1 所有外部调用开启连接都会调用此方法，连接开启时不开启新线程和连接
        if(!isConnNow){
            // Reached only when no attempt is pending; a session that is still connected is
            // reported to the listener again instead of opening a new connection.
            if(session != null && session.isConnected()){
                // 2.连接状态下，不再开启新线程和连接
                LogUtil.log_d("control_center", "连接服务器,sesson 不为空 且为 连接状态");
                if (listener != null) {
                    listener.connected(session);
                }
                isConnNow = false;
            }else {
                // 3.连接断开状态，开始连接
                isConnNow = true;
                // 开始连接
                future = connector.connect(new InetSocketAddress(IP, PORT));
                // The callback runs once the attempt succeeds, fails or times out.
                future.addListener(new IoFutureListener<IoFuture>() {
                    @Override
                    public void operationComplete(IoFuture ioFuture) {
                        // For a failed attempt getSession() may throw; that case and a null or
                        // unconnected session both lead to restartClient().
                        try {
                            session = ioFuture.getSession();
                            // Cleared before restartClient() runs, because its startConn() call
                            // would otherwise stop at the isConnNow guard and never reconnect.
                            isConnNow = false;
                            if(session == null || !session.isConnected()){
                                LogUtil.log_d("control_center", "获取session 失败，重新连接(session为空且没有连接)");
                                restartClient();
                            }else{
                                LogUtil.log_d("control_center", "获取session 成功，连接成功");
                                if(listener != null){
                                    listener.connected(session);
                                }
                            }
                        }catch (RuntimeException e){
                            LogUtil.log_d("control_center", "获取session 失败，重新连接（session获取引发异常）");
                            isConnNow = false;
                            restartClient();
                        }
                    }
                });
            }
        }
    }

    /**
     * Retries with no limit, and each retry first calls listener.sessionClosed(), so the listener
     * can get several sessionClosed calls with no connected call between them. The 2-second sleep
     * blocks whichever thread triggered the retry: the future callback or the filter chain.
     */
    private void restartClient() {
        LogUtil.log_d("control_center", "重新连接");
        if (listener != null) {
            listener.sessionClosed();
        }
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        startConn();
    }

    public boolean isAlive() {
        if(connector != null && connector.isActive() && !connector.isDisposed()){
            return true;
        }else {
            return false;
        }
    }

    private class ClientHandler extends IoHandlerAdapter {

        @Override
        public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
            super.exceptionCaught(session, cause);
        }

        @Override
        public void messageReceived(IoSession session, Object message) throws Exception {
            super.messageReceived(session, message);
            // message is the uppercase hex string written by ProtocolDecoderI; the work is handed
            // to ThreadManger so the I/O thread is not held while the task runs.
            String resultMsg = message.toString();

            // 耗时线程管理
            ThreadManger.getInstance().exec(new HandReceiveMsgTask(resultMsg));

        }

    }

    /**
     * getEncoder() and getDecoder() return the same two instances for every session.
     */
    private class CodecFactory implements ProtocolCodecFactory{

        private ProtocolEncoder encoder;
        private ProtocolDecoder decoder;

        public CodecFactory(){
            encoder = new ProtocolEncoderI();
            decoder = new ProtocolDecoderI();
        }

        @Override
        public ProtocolEncoder getEncoder(IoSession ioSession) throws Exception {
            return encoder;
        }

        @Override
        public ProtocolDecoder getDecoder(IoSession ioSession) throws Exception {
            return decoder;
        }
    }

    /**
     * 编码类：将发送的信息转换为编码发送出去
     */
    private class ProtocolEncoderI extends ProtocolEncoderAdapter{

        @Override
        public void encode(IoSession ioSession, Object o, ProtocolEncoderOutput protocolEncoderOutput) throws Exception {
            // The outgoing object must be hex text; its toString() is converted to bytes, two hex
            // characters per byte.
            byte[] datas = ConvertUtils.HexStrToByte(o.toString());
            IoBuffer buffer = IoBuffer.allocate(datas.length).setAutoExpand(true);
            buffer.put(datas);
            // flip() sets the position back to 0 and the limit to the written length, so write()
            // sends exactly those bytes.
            buffer.flip();
            protocolEncoderOutput.write(buffer);
            protocolEncoderOutput.flush();
            buffer.free();
        }
    }

    /**
     * 解码类：1 负责将接收的二进制信息转换成文本 2 处理拆包，粘包
     */
    private class ProtocolDecoderI extends CumulativeProtocolDecoder{

        @Override
        protected boolean doDecode(IoSession ioSession, IoBuffer ioBuffer, ProtocolDecoderOutput protocolDecoderOutput) throws Exception {
            // Buffers of fewer than 27 bytes are left to accumulate. A frame is at least 27 bytes,
            // and the two 7E flags are located in the hex text of the buffer, so every index below
            // counts hex characters, two per byte.
            String cmdFlag = "7E";
            int flag_size = cmdFlag.length();
            int protocl_minsize = 27;
            // Counted in bytes, while the flag indexes below count hex characters.
            int size = ioBuffer.remaining();
            // 1 判断数据是否满足一条完整数据量
            if (size >= protocl_minsize) {
                // 2 当堆积2条或多条数据时，一次将不完整数据取出
                // 因数据类型为 byte，判断时需转换为string 解析标识符位置。
                ioBuffer.mark();
                // Every remaining byte is copied so the flags can be searched, and reset() below
                // restores the marked position, so the search itself consumes nothing.
                byte[] buffer1= new byte[ioBuffer.remaining()];
                ioBuffer.get(buffer1);
                int[] flagIndex = ModuleUtils.getCmdFlagIndex(ConvertUtils.bytes2hex(buffer1).toUpperCase());
                // As the log text states, these are the first and second positions of 7E, and -1
                // means the second one is missing.
                int fristIndex = flagIndex[0];
                int secondIndex = flagIndex[1];
                LogUtil.log("attemper", "收到的数据信息：数据长度="+size+",7E的第一次出现位置=" + fristIndex
                        + ",7E的第二次出现位置=" + secondIndex + ",完整数据="+ ConvertUtils.bytes2hex(buffer1).toUpperCase());

                ioBuffer.reset();
                // Returning false without consuming lets CumulativeProtocolDecoder keep the bytes
                // and call again when more data arrives.
                if(secondIndex == -1){
                    LogUtil.log("attemper", "该条数据不是完整的命令，不处理");
                    return false;
                }else{
                    // 两个标识符之间(含标识符)的十六进制字符长度
                    int totalLength = secondIndex + flag_size - fristIndex;
                    if(fristIndex != 0 || totalLength/2 < protocl_minsize){
                        // 取出标识符之前的垃圾数据
                        byte[] datas = new byte[fristIndex/2 + flag_size/2];
                        ioBuffer.get(datas);
                        LogUtil.log("attemper", "该条数据存在垃圾数据，取出垃圾数据");
                        // 扔掉混数据部分，若还有数据，继续循环一次
                        return true;
                    }
                    // 一条完整数据的字节长度
                    int totalsize = (secondIndex+flag_size)/2;
                    // 一条完整数据
                    byte[] datas = new byte[totalsize];
                    // Here fristIndex is 0, so the frame runs from the buffer start through the
                    // closing 7E; secondIndex 60 gives (60+2)/2 = 31 bytes.
                    ioBuffer.get(datas);

                    // 去掉混淆数据后，交给业务层处理
                    String result = ConvertUtils.bytes2hex(datas).toUpperCase();
                    protocolDecoderOutput.write(result);
                    LogUtil.log("attemper", "该条数据被成功处理，" + result);

                    // Returning true makes CumulativeProtocolDecoder call doDecode again on the
                    // rest. It requires that a true return has consumed bytes, and every true path
                    // here has done so.
                    if(ioBuffer.remaining() > 0){
                        LogUtil.log("attemper", "该条数据还有数据未处理，" + ioBuffer.remaining());
                        return true;
                    }
                }
            }
            // Also the result for buffers under 27 bytes, which stay queued until more data
            // arrives.
            return false;
        }
    }

    /**
     * 心跳回调接口(可在客户端和服务器端发送心跳回调)
     */
    private class KeepAliveMessageFactoryI implements KeepAliveMessageFactory {

        @Override
        public boolean isRequest(IoSession ioSession, Object o) {
            // With isRequest false and getResponse null, incoming messages are never taken as
            // heartbeat requests and no replies are sent; the client only sends requests and waits
            // for responses.
            return false;
        }

        @Override
        public boolean isResponse(IoSession ioSession, Object o) {
            String receiveMsg =  o.toString();
            // 是心跳命令返回true，将本次数据放弃
            boolean isHeartResponse = ReceiveControlCmd.isHeartCmd(receiveMsg);
            return isHeartResponse;
        }

        @Override
        public Object getRequest(IoSession ioSession) {
            // The heartbeat text goes out through ProtocolEncoderI like any other command.
            String heatPackage = ControlCmd.getHeartCmd();
            return heatPackage;
        }

        @Override
        public Object getResponse(IoSession ioSession, Object o) {
            return null;
        }
    }

    private class KeepAliveRequestTimeoutHandlerImpl implements KeepAliveRequestTimeoutHandler{
        @Override
        public void keepAliveRequestTimedOut(KeepAliveFilter keepAliveFilter, IoSession ioSession) throws Exception {
            // Closing at once fires sessionClosed down the chain, where filterAdapter starts a
            // reconnect.
            ioSession.close(true);
        }
    }

    private class filterAdapter extends IoFilterAdapter{
        @Override
        public void sessionClosed(IoFilter.NextFilter nextFilter, IoSession session) throws Exception {
            // The close event is passed on first, so later filters and the handler see it before
            // the reconnect begins.
            super.sessionClosed(nextFilter, session);
            LogUtil.log_d("control_center", "检测到session关闭" );
            // The field is read once, so the null check and isDisposing() use the same object even
            // if stop() sets the field to null meanwhile.
            NioSocketConnector current = connector;
            if (current != null && !current.isDisposing()) {
                restartClient();
            }
        }
    }

    /**
     * connected() can be called more than once for the same session through startConn(), and
     * sessionClosed() is called on every retry, including failed connect attempts.
     */
    public static interface SocketEngineListener{
        void connected(IoSession session);
        void sessionClosed();
    }


}
