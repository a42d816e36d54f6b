/*
 * Converts values into pieces of dispatch-center command strings: numeric command ids become
 * two-letter codes, rating grades become single letters, and coordinates become integer
 * microdegrees. It also holds start and end marker strings. No method here joins the pieces; each
 * method converts one value.
 */
package com.elnevan.android.taxi.passenger.util;

/**
 * 封装与指挥中心通信的字符串工具
 */
public class MakeCMD
{
	public static int LOGIN = 1;// 用户登录
	public static int NEAR_CAR = 2;// 寻找身边的出租车
	public static int AUTO_ORDER = 3;// 自动叫车
	public static int APPOINT_ORDER = 4;// 预约叫车
	public static int LOCATION_QUERY = 5;// 车的位置查询
	public static int CANCEL_ORDER = 6;// 取消打车
	public static int ORDER_RESULT = 7;// 打车订单结果查询
	public static int SERVICE_EVALUATE = 8;// 服务评价
	public static int REMOTE_UPDATE = 9;//远程升级
	public static int HEARTBEAK_PACKAGE = 10;//心跳包
	public static int REGISTE = 11;//注册
	public static int INFO = 12;//app信息推送
	public static int UPDATE_ACCOUNT=13;//更新	账户信息
	public static String A = "A";
	public static String B = "A";
	public static String C = "C";
	public static String D = "D";
	public static String STAER_CODE = "*HQ23";// 开始标记符
	public static String END_CODE = "#";// 结束标记符

	/**
	 * Maps the ids declared above to codes, and any id outside 1–13 returns null. Ids 1–9 run from
	 * AA to AI, and 11 and 12 continue with AJ and AK. Id 13 skips to AM, and the heartbeat id 10
	 * uses BA.
	 */
	public static String getCMD(int cmd)
	{
		String command = null;
		switch (cmd)
		{
			case 1:
				command = "AA";
				break;
			case 2:
				command = "AB";
				break;
			case 3:
				command = "AC";
				break;
			case 4:
				command = "AD";
				break;
			case 5:
				command = "AE";
				break;
			case 6:
				command = "AF";
				break;
			case 7:
				command = "AG";
				break;
			case 8:
				command = "AH";
				break;
			case 9:
				command = "AI";
				break;
			case 10:
				command = "BA";
				break;
			case 11:
				command = "AJ";
				break;
			case 12:
				command = "AK";
				break;
			case 13:
				command = "AM";
				break;
		}
		return command;
	}
	
	/**
	 * 评价分成四个等级，口头解释如下：
	 * 1	含糊一下		级
	 * 2	勉勉强强	级
	 * 3	硬是要得		级
	 * 4	再来一次	级
	 * 
	 * @param cmd 评价等级1,2,3,4
	 * @return 评价等级对应的字母，无效等级返回null
	 */
	public static String getCommentCMD(int cmd)
	{
		// Any grade outside 1–4 leaves command null.
		String command = null;
		switch (cmd)
		{
			case 1:
				command = "A";
				break;
			case 2:
				command = "B";
				break;
			case 3:
				command = "C";
				break;
			case 4:
				command = "D";
				break;
		}
		return command;
	}

	public static String getLatLng(double lat, double lng)
	{
		String latLng = null;
		// Scaling by 1E6 and casting truncates toward zero, so lat 30.6574219 becomes 30657421.
		// The two numbers are concatenated with no separator, so the length of the result varies
		// with digit count and sign.
		int latInt = (int) (lat * 1E6);
		int lngInt = (int) (lng * 1E6);
		latLng = String.valueOf(latInt) + String.valueOf(lngInt);
		return latLng;
	}

}
