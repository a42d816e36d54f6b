/*
 * Holds constants and static helpers for the control-center protocol, where fields travel as
 * hexadecimal text with two characters per byte. getTransferredProtocl escapes a body so the 7E
 * flag byte does not appear inside it, and getTransReceiveProtocl turns the escapes back into the
 * bytes 7d and 7e. getProtoclCheckCode folds the bytes into one check code by XOR. The other
 * helpers encode and decode single fields: zero padding, account codes, order serial numbers,
 * coordinates and zero-terminated GBK strings. Every member is static and the fields are
 * constants, so nothing keeps state.
 */
package com.elnevan.android.taxi.passenger.engine.control;

import com.mivarex.utils.data.ConvertUtils;
import com.mivarex.utils.data.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 协议信息
 */
public class Protocl {

    /**
     * 协议标识位
     */
    public static final String PROTOCOL_FLAG = "7E";
    /**
     * 协议长度信息最小长度
     */
    public static final int PROTOCL_SIZE_MIN = 27;
    //成功
    public static final int RESULT_SUCCESS = 0;
    //失败
    public static final int RESULT_FAILED = 1;
    //消息有误
    public static final int RESULT_MSG_ERROR = 2;
    // 账号编码长度
    protected static final int ACCOUNT_SIZE = 20;

    /**
     * 信息ID
     */
    public static final String MSG_ID_CENTER_RESPONSE     = "9001";
    public static final String MSG_ID_COMMONRESPONSE      = "9002";
    public static final String MSG_ID_HEART               = "0002";
    public static final String MSG_ID_UPORDER             = "8F00";//上传订单
    public static final String MSG_ID_ORDERCANCLE	      = "8F09";//取消订单上传
    public static final String MSG_ID_UPORDERPAYRESULT	  = "8F20";//车机订单支付结果上传

    /**
     * Each of these seven ids is handled in HandReceiveMsgTask, which replies to each with
     * RESULT_SUCCESS.
     */
    public static final String MSG_ID_CENTER_ORDER_ACCEPT     = "8F01";//订单接收情况
    public static final String MSG_ID_CENTER_ORDER_DISPATCH   = "8F02";//订单分发情况
    public static final String MSG_ID_CENTER_ORDER_FILTER     = "8F03";//订单正在筛选
    public static final String MSG_ID_CENTER_ORDER_DRIVER_INCOME = "8F04";//司机正在接驾
    public static final String MSG_ID_CENTER_ORDER_AMOUNT     = "8F05";//订单车费
    public static final String MSG_ID_CENTER_ORDER_PASSGER_INCAR = "8F06";//乘客上车
    public static final String MSG_ID_CENTER_ORDER_DRIVER_CANCLE = "8F08";//司机取消订单
    /**
     * 获取校验码
     * @param protocl
     * @return
     */
    protected static byte getProtoclCheckCode(byte[] protocl) {
        // XORs every byte into the first, so byte order does not change the result. For example,
        // {0x01, 0x03, 0x04} gives 0x06. An empty array fails on the first read with
        // ArrayIndexOutOfBoundsException.
        byte result = protocl[0];
        for(int i = 1; i < protocl.length; i++) {
            result = (byte)(result^protocl[i]);
        }
        return result;
    }

    /**
     * 字符串填充
     * @param valueStr
     * @param size
     * @param isRight true:右侧填充
     * @return
     */
    protected static String fillingZero(String valueStr, int size, boolean isRight) {
        String result = valueStr;
        int currentSize = result.length();
        // Text already at or beyond size is returned unchanged, never cut. For example, ("AB", 4,
        // false) gives "00AB" and ("AB", 4, true) gives "AB00".
        if(currentSize < size) {
            int dis = size-currentSize;
            String tempZero = "";
            for(int i = 0; i < dis; i++) {
                tempZero += "0";
            }
            if(isRight) {
                result = result + tempZero;
            } else {
                result = tempZero + result;
            }
        }
        return result;
    }

    /**
     * 转码，保证协议转义字符不发生混淆
     * @param protoclBody
     * @return
     */
    protected static String getTransferredProtocl(String protoclBody) {
        int size = protoclBody.length();
        StringBuilder sb = new StringBuilder();
        // Steps one byte (two hex characters) at a time so only whole bytes match. "a7e1" holds
        // the bytes a7 and e1 and stays as it is, while "7e41" becomes "7d0241". 7d is escaped as
        // well, otherwise an escaped 7e and a literal 7d 02 would read the same.
        for(int i = 0; i < size; i+=2) {
            int startIndex = i;
            int endIndex = i+2;
            String tmp = null;
            // The last step takes the rest with substring(startIndex), so an odd trailing
            // character is copied as it is instead of raising an index error.
            if(endIndex > size-1) {
                tmp = protoclBody.substring(startIndex);
            } else {
                tmp = protoclBody.substring(startIndex, endIndex);
            }
            if("7d".equalsIgnoreCase(tmp)) {
                sb.append("7d01");
            } else if("7e".equalsIgnoreCase(tmp)) {
                sb.append("7d02");
            } else {
                sb.append(tmp);
            }
        }
        return sb.toString();
    }
    /**
     * 字符串反转义
     * @param protoclStr
     * @return
     */
    protected static String getTransReceiveProtocl(String protoclStr) {
        // Walks whole bytes, like getTransferredProtocl: 7d01 gives 7d and 7d02 gives 7e. Example:
        // escaped "7d0102" (bytes 7d 02) gives "7d02", and "a7d02b" (bytes a7 d0 2b) stays.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < protoclStr.length(); i += 2) {
            String tmp = protoclStr.substring(i, Math.min(i + 2, protoclStr.length()));
            // next is empty when fewer than two characters follow, so a 7d at the very end is
            // copied unchanged.
            String next = i + 4 <= protoclStr.length() ? protoclStr.substring(i + 2, i + 4) : "";
            if ("7d".equalsIgnoreCase(tmp) && ("01".equals(next) || "02".equals(next))) {
                sb.append("01".equals(next) ? "7d" : "7e");
                // Skips the escape's second byte, because the loop adds another 2.
                i += 2;
            } else {
                sb.append(tmp);
            }
        }
        return sb.toString();
    }

    /**
     * 获取流水号
     * @param num
     * @return
     */
    protected static String getSerialNumber(int num) {
        String numStr = num+"";
        char[] numArray = numStr.toCharArray();
        StringBuilder sb = new StringBuilder();
        // Left-pads the decimal digits to four. For example, 7 gives "0007", while 12345 already
        // has five digits, so the loop does not run.
        for(int i = 0; i < (4-numArray.length); i++) {
            sb.append("0");
        }
        sb.append(numStr);
        return sb.toString();
    }

    /**
     * 账户编码
     * @param account
     * @return
     */
    protected static String getAccountEncap(String account) {
        String cmdStr = ConvertUtils.stringToAsciiHex(account);
        // Left-pads the hex text with '0' to 40 characters. Longer text is kept whole.
        cmdStr = fillingZero(cmdStr, 40, false);
        return cmdStr;
    }

    /**
     * 解析账户编码
     * @param accountCmd
     * @return
     */
    protected static String parseAccountCmdStr(String accountCmd) {
        String reg = "0{2,}";
        // Strips every run of two or more '0' characters anywhere in the text, not only the
        // leading padding, before decoding. For example, "0000003132" becomes "3132".
        String phoneNumCmd = accountCmd.replaceAll(reg, "");
        return ConvertUtils.AsciiStringToString(phoneNumCmd);
    }

    /**
     * 封装订单流水号
     * @param orderSerialNo
     * @return
     */
    protected static String getOrderSerialNo(String orderSerialNo) {
        // Parses the text as a decimal int, which throws NumberFormatException on non-numeric or
        // out-of-range text, and writes its four bytes as hex.
        return ConvertUtils.bytes2hex(ConvertUtils.intToByte4(Integer.parseInt(orderSerialNo)));
    }

    /**
     * 解析订单流水号
     * @param orderSerialCmdStr
     * @return
     */
    protected static String parseOrderSerialNo(String orderSerialCmdStr) {

        // Reads the field as hexadecimal and returns decimal text. For example, "0000007B" gives
        // "123". Integer.parseInt accepts at most 7FFFFFFF, so a field with the top bit set throws
        // NumberFormatException.
        return Integer.parseInt(orderSerialCmdStr, 16)+"";
    }

    /**
     * 经纬度转uint32格式
     * @param latOrlng
     * @return
     */
    public static String latLngToUINT32(String latOrlng) {
        // Scales degrees by 600000, and the int cast truncates toward zero. For example, "31.5"
        // gives 18900000. Values beyond about 3579 degrees saturate at Integer.MAX_VALUE.
        double data = Double.parseDouble(latOrlng)*600000;
        byte[]dataBu = ConvertUtils.intToByte4((int)data);
        return ConvertUtils.bytes2hex(dataBu);
    }

    /**
     * 字符串转GBK十六进制码加结尾00
     * @param strValue
     * @return
     */
    public static String getString(String strValue) {
        // Starts as the bare "00" terminator, which is also the result for input that
        // StringUtils.isEmpty rejects or when GBK encoding fails.
        String result = "00";
        if(!StringUtils.isEmpty(strValue)) {
            try {
                // The GBK bytes are written as hex and the terminator is appended after them. For
                // example, "AB" gives the bytes 41 42 and so "414200".
                result = ConvertUtils.bytes2hex(strValue.getBytes("gbk"))+result;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 16进制的字符串码转String字符串
     * @param cmdStringValue
     * @return
     */
    public static String cmdStringstr2String(String cmdStringValue) {
        String result = null;
        try {
            // result stays null when the GBK charset is unsupported, so callers can get null back.
            result = new String(ConvertUtils.HexStrToByte(cmdStringValue), "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 解析00结尾的命令字符串
     * @param str
     * @return
     */
    public static List<String> end00StringToArray(String str) {
        String temp = "";
        List<String> strArray = new ArrayList<String>();
        // Walks whole bytes, and each "00" closes the current piece. For example, "414200434400"
        // gives ["4142", "4344"]. Two "00" in a row give an empty piece, and text after the last
        // "00", or an odd final character, is dropped.
        for(int i = 0; i < (str.length()/2); i++) {
            String s = str.substring(i*2, i*2+2);
            if(s.equals("00")) {//结尾
                strArray.add(temp);
                temp = "";
            } else {
                temp += s;
            }
        }
        return strArray;
    }
}
