/*
 * Sends the passenger's taxi order to the server over the socket held by the application object,
 * and in a separate method reads the server's reply that lists the matched drivers. The
 * constructors cast the context to ActivityConfirmingCar and reach MyApp through it, and every
 * result is posted as a Message to that activity's handler. run() chooses an appointment order
 * when type is "A" and an automatic order otherwise, then clears the stored destination.
 * receievmessage() reads from the same socket until a reply holding "AC" and "(" arrives. It
 * stores each parsed driver and order code in MyApp and posts message 2, while failures post 702.
 */
package com.elnevan.android.taxi.passenger.util;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.activity.ActivityConfirmingCar;
import com.elnevan.android.taxi.passenger.entity.Driver;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

//用来呼叫车辆车辆给服务器发送的信息
public class TaskNewOrder implements Runnable,Constant
{

    Context mContext;
    ActivityConfirmingCar activityConfirmingCar;
    MyApp myApp;
    private String type = null;
    private String voicePath = null;

    /**
     * 构造函数
     *
     * @param context
     * @param type 那种车类型 A为预约
     */
    public TaskNewOrder(Context context, String type)
    {
        this.mContext = context;
        // The cast fails with ClassCastException unless the context is an ActivityConfirmingCar,
        // so the caller must pass that activity.
        this.activityConfirmingCar = (ActivityConfirmingCar) mContext;
        this.myApp = (MyApp) activityConfirmingCar.getApplication();
        this.type = type;
        Log.d("TAXI_PASSENGER", "Thread TaskNewOrder started...");
    }

    /**
     * 带录音文件路径的构造函数
     *
     * @param context
     * @param type      车类型
     * @param voicePath 录音文件路径
     */
    public TaskNewOrder(Context context, String type, String voicePath)
    {
        this.mContext = context;
        this.activityConfirmingCar = (ActivityConfirmingCar) mContext;
        this.myApp = (MyApp) activityConfirmingCar.getApplication();
        this.type = type;
        this.voicePath = voicePath;
        Log.d("TAXI_PASSENGER", "Thread TaskNewOrder  started...and upload voice....");

    }


    public void run()
    {
        Socket socket;
        JTJClient client;
        // The interrupt flag is checked only once, at the start, and an interrupted thread neither
        // sends an order nor posts a message.
        if (!Thread.currentThread().isInterrupted())
        {
            socket = myApp.getSocket();
            // With no socket nothing is sent and 702 is posted, the same code used for a failed
            // send.
            if (socket == null)
            {
                Message msg = new Message();
                msg.what = 702;
                activityConfirmingCar.getHandler().sendMessage(msg);
            } else
            {
                client = new JTJClient();
                String tel = myApp.getAccount()[1];

                double lati = 0.0, longi = 0.0;
                //位置固定为0
                System.out.println("-----11111111111----lati:" + lati);
                System.out.println("-----11111111111----longi:" + longi);
                String price;
                // The tip is padded to at least two digits, so a tip of 5 is sent as "05" and a
                // tip of 12 as "12".
                if (myApp.getTipMoney() < 10)
                    price = "0" + myApp.getTipMoney();
                else
                    price = myApp.getTipMoney() + "";


                // The flag stays "0" and destAddr stays null unless the destination has text after
                // trimming, so a destination of "  " still sends "0".
                String hadDesti = "0";
                String startAdd = myApp.getStartPlace(); // 填入上车地址
                String destAddr = null; // 填入目标地（没有的话，就不填）
                String destinationLatLongtiStr = myApp.getDestinationLatLongtiStr();//目的地经纬度
                System.out.println("###########destinationLatLongtiStr:"+destinationLatLongtiStr);
                String destination = myApp.getDestination();
                System.out.println("###########myApp.getDestination():"+destination);
                if (destination != null && destination.trim().length() > 0)
                {
                    //填入目的地
                    hadDesti = "1";
                    destAddr = destination;
                }
                System.out.println("###########type:"+type +" hadDesti:"+hadDesti);
                try
                {
                    if (type.equals("A"))
                    {  //假如是预约订单

                        // A stored driver is required here: a null driver throws inside the try
                        // and is reported as 702.
                        Driver driver = myApp.getDriver();
                        String carCode = driver.getCarCode();
                        client.appointOrder(socket, tel, lati, longi, carCode, price, hadDesti, startAdd, destAddr, destinationLatLongtiStr);
                    } else
                    {   //假如是呼叫中的订单
                        String distance = myApp.getFindCarDistanceValue();
                        client.autoOrder(socket, tel, lati, longi, distance,
                                price, hadDesti, startAdd, destAddr, destinationLatLongtiStr);
                    }
                } catch (Exception e)
                {
                    // Any exception from either order call posts 702, so the activity cannot tell
                    // a send failure from a missing socket.
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 702;
                    activityConfirmingCar.getHandler().sendMessage(msg);
                } finally
                {
                    // The destination is cleared on success and on failure alike, so the next
                    // order carries no destination unless one is set again.
                    myApp.setDestination(null);
                }
            }
        }
    }


    /**
     * 接收服务器发过来的消息
     */
    public void receievmessage()
    {

        try
        {
            Log.d("TAXI_PASSENGER", "-------receievmessage--------");
            Socket socket = myApp.getSocket();
            if (socket != null)
            {
                boolean orderGot = false;
                // Reads that lack "AC" or "(" are discarded and the loop blocks on the next read,
                // so this method returns only after a driver reply or an exception.
                while (!orderGot)
                {

                    // A new 1024-byte buffer is used on each pass, and each read is decoded on its
                    // own with nothing carried over between passes.
                    InputStream is = socket.getInputStream();
                    byte[] buffer = new byte[1024];
                    if (buffer.length != 0)
                    {
                        // At end of stream read returns -1, which makes the String constructor
                        // throw, and the outer catch then posts 702.
                        int n = is.read(buffer);
                        // The bytes are decoded with the platform default charset.
                        String msg = new String(buffer, 0, n);
                        System.out.println("msg===" + msg);
                        if (msg != null
                                && msg.indexOf("AC") > -1)
                        {   //"ERROR#3#AC0123456789ERROR"
                            // The first nine characters are dropped before the search for the
                            // driver list.
                            String s2 = msg.substring(9, msg.length());
                            System.out.println("s2.indexOf():" + s2.indexOf("("));
                            if (s2.indexOf("(") > -1)
                            {
                                //经纬度@订单号@车牌号@电话@距离@用时
                                String driverListStr = s2.substring(0, s2.indexOf("("));
                                // The list runs from just after the first "(" to two characters
                                // before the end: s2 = "(d1)(d2)#" gives "d1)(d2", which the split
                                // below turns into "d1" and "d2".
                                driverListStr = s2.substring(s2.indexOf("(") + 1, s2.length() - 2);//总的司机列表
                                System.out.println("driverListStr:" + driverListStr);
                                String temp[] = driverListStr.split("\\)\\(");//司机列表 利用“)(”分开    分出来也有三个到多个，经纬度项目单独处理
                                for (String driver1 : temp)
                                {
                                    //纬度字段长度是8
                                    System.out.println("####driver:" + driver1);
                                    Driver driver = new Driver();
                                    // The fields are separated by "@", in the order given by the
                                    // comment above: position, order code, car code, phone,
                                    // distance and time.
                                    String temp1[] = driver1.split("@");
                                    // The first eight characters are the latitude in millionths of
                                    // a degree, so "39912345" becomes 39.912345.
                                    Double latiDouble = Double.parseDouble(temp1[0].substring(0, 8)) / 1000000;
                                    driver.setLati(latiDouble);
                                    System.out.println("latiDouble:" + latiDouble);

                                    // The longitude runs from index 8 up to three characters
                                    // before the end, so a 20-character field gives nine longitude
                                    // digits at indices 8 to 16.
                                    Double longiDouble = Double.parseDouble(temp1[0].substring(8, temp1[0].length() - 3)) / 1000000;
                                    System.out.println("longiDouble:" + longiDouble);
                                    driver.setLongi(longiDouble);
                                    // The credibility is read from the fixed offset 17, which
                                    // matches the last three characters only when the field is 20
                                    // characters long.
                                    String credibility = temp1[0].substring(17, temp1[0].length());
                                    System.out.println("credibility:" + credibility);

                                    String orderCode = temp1[1];
                                    System.out.println("orderCode:" + orderCode);

                                    // Each driver overwrites the stored order code, so after the
                                    // loop MyApp holds the last driver's code.
                                    myApp.setStrNewOrderCode(orderCode);

                                    String carCodeStr = temp1[2];
                                    String carCode = null;
                                    try
                                    {
                                        // The car code is Base64 text that decodes to GBK bytes;
                                        // if GBK is unsupported, carCode stays null.
                                        carCode = new String(Base64.decode(carCodeStr), "GBK");
                                    } catch (UnsupportedEncodingException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    driver.setCarCode(carCode);
                                    System.out.println("carCode:" + carCode);

                                    String tel = temp1[3];
                                    System.out.println("tel:" + tel);
                                    driver.setTel(tel);

                                    String dintance = temp1[4];

                                    System.out.println("dintance:" + dintance);
                                    // A distance that is not an integer throws
                                    // NumberFormatException, and the outer catch then drops the
                                    // whole reply and posts 702.
                                    driver.setDistance(Integer.parseInt(dintance));

                                    String useTime = temp1[5];
                                    System.out.println("useTime:" + useTime);
                                    // The driver is stored on each pass, so MyApp ends up holding
                                    // the last driver in the list.
                                    myApp.setDriver(driver);
                                }
                                Message m = new Message();
                                m.what = 2;
                                // The raw reply text goes with message 2 so the activity can read
                                // it as well.
                                m.obj = msg;
                                activityConfirmingCar.getHandler().sendMessage(m);
                                orderGot = true;

                                Log.d("TAXI_PASSENGER", "-------dump--------");
                            }

                        }
                    }
                }
            } else
            {
                Message m = new Message();
                m.what = 702;
                activityConfirmingCar.getHandler().sendMessage(m);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Message m = new Message();
            m.what = 702;
            activityConfirmingCar.getHandler().sendMessage(m);
        }
    }
}
