/*
 * Holds the passenger app's shared constants: integer message and result codes, string keys and
 * action names, SQLite table and column names, file paths, colours and display text, grouped
 * loosely into nested classes by feature. Two enums pair a server status string with a message and
 * an integer code, and offer static lookups from the integer to the message and from the string to
 * the integer. Classes that implement the interface reach the top-level fields without
 * qualification, and also inherit the _ID and _COUNT column names from Android's BaseColumns.
 * Integer values repeat across groups (401, 9 and 10000 each appear more than once), so a handler
 * must know which group a received code came from.
 */
package com.elnevan.android.taxi.passenger.util;

import android.provider.BaseColumns;

import java.io.File;

/**
 * Every field declared directly in an interface is implicitly public, static and final, and int or
 * String fields with literal initialisers are compile-time constants that the compiler copies into
 * each class that reads them, so changing a value here needs those callers recompiled as well.
 */
public interface Constant extends BaseColumns {
	/**
	 * These direction markers are String values, so callers must compare them with equals rather
	 * than ==.
	 */
	String IN_COMMING = "1";
	String OUT_GOING = "2";
	String FROM_OUT = "OUT";
	String FROM_IN = "IN";

	String TAG = "TAXI_PASSENGER";
	String TAXI_PASSENGER = TAG;
	/**
	 * The value 10000 is also the integer code of the SMERROR and USERROR enum constants below, so
	 * a bare 10000 does not by itself say which meaning applies.
	 */
	int HTTPS_ERROR = 10000;
	int HTTP_ERROR = 11000;

	/**
	 * The first element is above 90, so it cannot be a latitude; the pair is ordered longitude
	 * then latitude. Final fixes only the array reference, so a write to an element changes the
	 * value seen by every reader for the rest of the process.
	 */
	double[] SHENZHEN_CENTER = { 114.064493, 22.548457 };
	int WAIT_TAXI_TIME = 5;

	int INTERVAL_LOCATE = 60;
	int GPS_INTERVAL = 10;

	/**
	 * Nested classes in an interface are implicitly public and static, so these groups are used as
	 * HOME_OPTION.POINT_CAR and so on without any instance. This group stays in the 901 to 951
	 * band, apart from the other groups' bands.
	 */
	class HOME_OPTION {
		public static final int OPTIONAL_MY_PLACE = 901;
		public static final int POINT_CAR = 902;
		public static final int SELECT_END_ADDRESS = 903;
		public static final int APPOINT_TAXI_ORDER = 904;
		public static final int RESERVE_TIME_SELECT = 905;
		public static final int RESERVE_START_PLACE_SELECT = 906;
		public static final int RESERVE_END_PLACE_SELECT = 907;
		public static final int RESERVE_TAXI = 908;
		public static final int DRIVER_RESPONSE = 909;
		public static final int REQUEST_PAY_RESULT = 910;
		public static final int REQUEST_NO_GET_ON_REASON_RESULT = 911;
		public static final int REQUEST_FINISH_ORDER_RESULT = 912;
		public static final int REQUEST_DRIVER_CANCEL_ORDER = 913;
		public static final int REQUEST_CLOSE_EVALUATION_add_RESULT = 914;
		public static final int REQUEST_CLOSE_COLLECTLIST_RESULT = 915;
		public static final int REQUEST_DRIVER_RESPONSE_ORDER_RESULT = 916;
		public static final int REQUEST_CANCEL_ORDER_RESULT = 916;
		public static final int SELECT_NO_COMMON_ADDRESS = 930;
		public static final int REQUEST_CONPONS_RESULT = 951;
	}

	/**
	 * Each of these small classes gives one operation its own band of outcome codes, such as 601
	 * to 603 here and 611, 622, 633 for verification, so one handler can receive codes from
	 * several groups as long as the bands do not meet.
	 */
	class PHONE_NUM_EXISTS {
		/** 该手机号码存在 **/
		public static final int isTrue = 601;
		/** 该手机号码不存在 **/
		public static final int isFalse = 602;
		public static final int NETWORK_ERROR = 603;
	}

	class VERIFICATION_CODE {
		public static final int isTrue = 611;
		public static final int isFalse = 622;
		public static final int NETWORK_ERROR = 633;
	}

	class FIND_PASSWORD_RECEIVER_PHONENUM {
		public static final int OK = 501;
		public static final int ERROR = 502;
		public static final int NETWORK_ERROR = 503;
		public static final int NOT_REG = 504;
	}

	/**
	 * Most outcome codes here sit in the 701 to 710 band, while the two locate and order load
	 * codes sit at 1709 and 1710, outside it.
	 */
	class RESULT {
		public static final int OK = 701;
		public static final int NETWORK_ERROR = 702;
		public static final int ERROR = 703;
		public static final int TIMEOUT = 704;
		public static final int CANCELED = 705;
		public static final int LOGIN_PASSWORD_ERROR = 706;
		public static final int LOGIN_USER_NOT_EXISTS = 707;
		public static final int NO_DATA = 708;
		public static final int DRIVER_INFO_LOAD_OK = 710;

		public static final int DRIVER_LOCATE_LOAD_OK = 1709;
		public static final int ORDER_LOAD_OK = 1710;
	}

	/**
	 * SUBMIT, SAVE_SUBMIT and DELETE_SUBMIT share the same six outcome names but use the 4001, 301
	 * and 201 bands, so the numeric value alone tells which operation it came from.
	 */
	class SUBMIT {
		public static final int OK = 4001;
		public static final int NETWORK_ERROR = 4002;
		public static final int ERROR = 4003;
		public static final int TIMEOUT = 4004;
		public static final int CANCELED = 4005;
		public static final int NO_DATA = 4006;
	}

	class SAVE_SUBMIT {
		public static final int OK = 301;
		public static final int NETWORK_ERROR = 302;
		public static final int ERROR = 303;
		public static final int TIMEOUT = 304;
		public static final int CANCELED = 305;
		public static final int NO_DATA = 306;
	}

	class DELETE_SUBMIT {
		public static final int OK = 201;
		public static final int NETWORK_ERROR = 202;
		public static final int ERROR = 203;
		public static final int TIMEOUT = 204;
		public static final int CANCELED = 205;
		public static final int NO_DATA = 206;
	}

	class RESERVATION_REQUEST_REPLY {
		public static final int IGNORE_OK = 801;
		public static final int REFUSE_OK = 802;
		public static final int ACCEPT_OK = 803;
		public static final int CANCEL_OK = 804;

	}

	public static final String DESCRIPTOR = "com.umeng.share";
	int ADDRESS_PLACES = 114;

	public class USER_MSG_RESULT {
		public static final int US0013 = 41101;
		public static final int US0014 = 41102;
		public static final int US0015 = 41103;
		public static final int US0016 = 41104;

	}

	public class COUPONS_RESULT {
		public static final int PK0013 = 80009;
		public static final int PK0014 = 800010;

	}

	public class EXCHANGE_RESULT {
		public static final int PK0005 = 505;
		public static final int PK0008 = 508;
		public static final int KS0001 = 501;
		public static final int KS0002 = 502;
	}

	/**
	 * Top-level int fields like these are compared directly against a received code, typically in
	 * a switch, which is possible only because they are compile-time constants.
	 */
	int ERROR_SERVICE = 7001;
	int HISTORY_SHOW = 7007;
	int RESULT_HISTORY_OK = 7008; // 加载历史订单成功

	int AUTO_ORDER_SUCCESS = 7002;// 确认下单

	int NETWORK_ERROR = 401;
	int RESULT_ERROR = 403;

	public class COLLECT_OPTION {
		// 刷新数据;
		public static final int REQUEST_REFRESH_RESULT = 1060;

	}

	public class MYHISTORY_OPTION {
		// 刷新数据;
		public static final int REQUEST_REFRESH_RESULT = 1015;

	}

	/**
	 * TIPS and END_TIPS are the same text that opens and closes the two full messages below, but
	 * those messages are separate literals, so editing TIPS or END_TIPS does not change them.
	 */
	String END_TIPS = ", 查看相关说明.";
	String TENCENT_OPEN_URL = "请移步官方网站 http://wiki.connect.qq.com/android_sdk使用说明, 查看相关说明.";
	String PERMISSION_URL = "请移步官方网站 http://wiki.connect.qq.com/openapi权限申请, 查看相关说明.";

	/**
	 * RESULT is a String key, while SUC, FAIL and NETWORK_ERROR are the int outcomes in the 3101
	 * to 3103 band; the next class follows the same pattern in the 1101 to 1103 band.
	 */
	public class QueryShareCarFriends {
		public static final String RESULT = "query_share_car_friends";
		public static final int SUC = 3101;
		public static final int FAIL = 3102;
		public static final int NETWORK_ERROR = 3103;

	}

	public class QueryIfSentRequestAndReply {
		public static final String RESULT = "query_if_sent_request_and_reply_result";
		public static final int SUC = 1101;
		public static final int FAIL = 1102;
		public static final int NETWORK_ERROR = 1103;

	}

	/**
	 * The three states are numbered 1 to 3 and nothing else in the interface defines further
	 * states.
	 */
	public class AppStatus {
		public static final int BEFORE_CALL_CAR = 1;
		public static final int WAIT_DRIVER_RESPONSE = 2;
		public static final int DRIVER_IS_COMMING = 3;
	}

	int COMMENT_ERROR = 101;
	int COMMENT_SUC = 102;
	int COMMENT_INTERRUPTED = 103;
	int COMPLETE_ORDER = 115;// 加载完成订单
	int INFO_OK = 116;
	/**
	 * These String fields are key names, not data; a value stored under one of them must be read
	 * back with the same field so the keys match exactly.
	 */
	String JSONARRAY_INDEX = "jsonArray_index";
	String COMMENT_ORDER_ID = "comment_order_id";
	String COMMENT_ORDER_TYPE = "comment_order_type";
	String COMMENT_TYPE = "comment_type";
	String COMMENT_RANK = "commentRank";
	String COMMENT_TEXT = "commentText";
	String PASSENGER_TYPE = "passenger_type";
	String DRIVER_ID = "driver_id";

	/**
	 * The share text, link, title and image address are plain literals; SOCIAL_CONTENT ends with
	 * the same address as SOCIAL_LINK, but as a separate literal, so the two must be edited
	 * together to stay in step.
	 */
	public static final String SOCIAL_CONTENT = "友盟社会化组件（SDK）让移动应用快速整合社交分享功能，我们简化了社交平台的接入，为开发者提供坚实的基础服务：（一）支持各大主流社交平台，（二）支持图片、文字、gif动图、音频、视频；@好友，关注官方微博等功能（三）提供详尽的后台用户社交行为分析。http://www.umeng.com/social";
	public static final String SOCIAL_LINK = "http://www.umeng.com/social";
	public static final String SOCIAL_TITLE = "友盟社会化组件帮助应用快速整合分享功能";
	public static final String SOCIAL_IMAGE = "http://www.umeng.com/images/pic/banner_module_social.png";

	int LOGIN_OK = 20004;
	int BIND_FINISH = 20010;
	int THIRD_LOGIN_NO_TOKEN = 90001;
	int QUERY_COMPLETE_ORDER = 77;// 加载完成订单
	int QUERY_NO_COMPLETE_ORDER = 78; // 加载未支付订单
	/**
	 * The ACTION_ strings carry the app's package prefix, while the RECEIVE_ and other broadcast
	 * names further down are bare words, so the two sets follow different naming rules.
	 */
	String ACTION_CANCEL = "com.elnevan.android.taxi.passenger.action.cancel";
	String ACTION_CONFIRM_GET_ON_NOTICE = "com.elnevan.android.taxi.passenger.action.confirm_get_on";
	String ACTION_CONFIRM_GET_ON_CONFIRMED = "com.elnevan.android.taxi.passenger.action.get_on_confirmed";
	String ACTION_DRIVER_BUSY = "com.elnevan.android.taxi.passenger.action.driver_is_busy";
	String ACTION_ORDER_QUERIED_NEWLY = "com.elnevan.android.taxi.passenger.action.order_queried_newly";
	String IS_BROADCAST_TYPE = "is_broadcast_type";
	String ACTION_RECEIVERD_NEW_MESSAGE = "com.elnevan.android.taxi.passenger.action.receiver_new_message";
	String ACTION_RESPONSE_FOR_NEW_ORDER = "com.elnevan.android.taxi.passenger.action.response_for_new_order";
	String ACTION_UPDATE_CHAT_LIST = "com.elnevan.android.taxi.passenger.action.update_chat_list";
	String ALARM_RESERVATION_ID = "alarm_reservation_id";
	String ALARM_CONTENT = "alarm_content";
	int WHAT_FOR_NEW_RESERVATION = 500;
	int WHAT_FOR_RESERVATION_READ = 501;
	String ALERT_TEXT = "alert_text";
	String FEEDBACK_CONTENT = "feedback_content";
	int SUBMIT_COMMENT = 11;

	int HISTORY_TRACK_OK = 1380;
	int HISTORY_TRACK_ERROR = 1381;

	int RESERVATION_SAVE_SUC = 19;
	int RESERVATION_SAVE_FAIL = 20;
	int RESERVATION_SAVE_NETWOK_ERROR = 21;

	int READ_RESERVATION_ORDER_SUC = 22;
	int READ_RESERVATION_ERROR = 23;
	int READ_HISTORY_ORDER_SUC = 9;
	int READ_HISTORY_ERROR = 10;
	int SELECT_MENU_REQUEST = 1000;
	String SOURCE_ACTIVITY = "source_activity";
	String REQUEST_ONE_SENTENCE = "request_one_sentence";
	String RECEIVE_DRIVER_RESPONSE_BROADCAST = "reveive_driver_resopnse_success";
	String RECEIVE_DRIVER_CONFIRM_GET_ON_BROADCAST = "reveive_driver_confirm_get_on_success";
	String RECEIVE_NOTICE_ORDER_INDEAL_BROADCAST = "reveive_notice_order_indeal_success";
	String RECEIVE_NOTICE_DATA_BROADCAST = "reveive_notice_data_success";
	String RECEIVE_DRIVER_ARRIVE_GETON_BROADCAST = "receive_driver_arrive_geton_finish_order";
	String RECEIVE_DRIVER_CANCEL_BROADCAST = "receive_driver_cancel_order";
	String RECEIVE_DRIVER_FINISH_BROADCAST = "receive_driver_finish_order";
	String RECEIVE_CAR_PRICE_BROADCAST = "receive_car_price";
	String UPLOAD_ORDER_SUCCESS_BROADCAST = "upload_order_success";
	String FINISH_ORDER_BROADCAST = "finish_order";
	String REGISTER_RETURN_URL = "register_return_url";

	int CHK_MY_DRIVERS_SUC = 50;
	String MY_CAR_FRIENDS_DEL_ID = "my_car_friends_del_id";
	String REQUEST_P2P_ID = "request_p2p_id";

	int DRIVER_ACCPTED_KNOWN_SUC = 51;

	String DRIVER_DETAIL_PHONE_NUM = "driver_detail_phone_num";
	String ORDER_DEL_ID = "order_del_id";
	String TIPS = "请移步官方网站 ";

	String DRIVER_COME_TIME_LONG = "driver_come_time_long";
	String ACTION_DRIVER_COME_TIME_LONG = "com.elnevan.android.taxi.passenger.action.driver_come_time_long";
	int SHOW_DRIVER_COME_TIME_LONG = 13;

	String DB_NAME = "elnevan_database";

	String FIND_PASSWORD_PHONE_NUM = "find_password_phone_num";
	int REGISTER_ERROR = 26;
	int NETWORK_NOT_GOOD = 24;
	int DATA_CONNECT_FINISH = 8;
	int DATA_ALLDRIVERBRORDCAST_FINISH = 9;

	String NEW_REQUEST_NUM = "new_request_num";
	int CURRENT_IS_NEWEST = 28;
	int CHK_NEW_REQUEST_SUC = 29;
	String CURRENT_PAGE_NUM = "current_page_num";

	String BAIDU_MAP_KEY = "YOUR_BAIDU_MAP_KEY";

	int DRIVER_DETAIL = 10;
	/** 下载离线地图数据位置 */
	String BAIDU_OFFLINE_MAP_DATA_PATH = File.separator + "mnt"
			+ File.separator + "sdcard" + File.separator + "BaiduMapSdk"
			+ File.separator + "Mapdata";
	int OFFLINE_MAP_NOT_EXISTS = 17;

	int REFRESH_DRIVER_GPS_LIST = 11;
	int NEED_REFRESH_DRIVER_GPS_LIST = 12;

	String REPLY_NEW_REQUEST = "reply_new_request";

	int SHOW_MY_CALLER = 4;
	int DRIVER_CANCELED_ORDER = 18;
	String RELATION_P2P_REPLY_ACTION = "relation_p2p_reply_action";
	String RELATION_P2P_ID = "relation_p2p_id";

	/** 回复广播 */
	String RESPONSE_FOR_NEW_ORDER = "response_for_new_order";

	int NEW_ORDER_UPLOAD_ERROR = 4;
	int NEW_ORDER_UPLOAD_SUC = 5;
	int NEW_ORDER_COUNT_NUM = 6;

	int ETA_TASK = 3;

	/**
	 * TYPE ends with an underscore, so it reads as a prefix that a suffix is appended to.
	 */
	String TYPE = "type_";

	/** 定位经纬度 广播 */
	String DRIVER_CURRENT_LATI = "driver_current_lati";
	String DRIVER_CURRENT_LONGI = "driver_current_longi";

	int QUERY_DRIVER_LOCATION_SUC = 7;
	int QUERY_DRIVER_LOCATION_ERROR = 8;
	int QUERY_HISTORY_DRIVER_LOCATION_SUC = 79;

	int SELECT_CAR_TYPE = 13;
	/**
	 * User type and gender codes are the Strings "1" and "2", and MY_USER_TYPE has the same value
	 * as USER_TYPE_PASSENGER.
	 */
	String USER_TYPE_PASSENGER = "1";
	String OVERLAY_CAR_TYPE_SELECTED = "overlay_car_type_selected";
	public String USER_TYPE_DRIVER = "2";
	public String USER_GENDER_MALE = "1";
	public String MY_USER_TYPE = "1";
	public String USER_GENDER_FEMALE = "2";

	int DRIVER_GPS = 5;
	int DRIVER_TASK = 6;
	String RESERVATION_ID = "new_reservation_id";
	String RESERVATION_ORDER_INDEX = "reservation_order_index";
	int DRIVER_REFUSED = 1;
	int DRIVER_ACCEPT = 2;
	int DRIVER_CONFIRMED = 2;
	int DRIVER_NO_RESPONSE = 3;

	/** 设置更新 */
	int CHK_NEW_EDITION_SUC = 14;
	int CHK_NEW_EDITION_FAIL = 15;
	int NEW_EDITION_EXISTS = 16;
	int CHK_NEW_EDITION_NETWORK_ERROR = 27;

	/**
	 * File.separator is read at run time rather than being a literal, so this path is not a
	 * compile-time constant; it is built when the interface is first initialised, and on Android,
	 * where the separator is "/", it gives /mnt/sdcard/taxi.apk.
	 */
	String DOWNLOAD_PATH = File.separator + "mnt" + File.separator + "sdcard"
			+ File.separator + "taxi.apk";
	/**
	 * These are SQLite table names used alongside DB_NAME, and the column names for each table sit
	 * in the TABLE_..._COL classes below.
	 */
	String TABLE_NAME = "local_msg";
	String TABLE_USER_NAME = "contact_user";
	String CAR_FRIENDS_ID = "car_friends_id";
	String TABLE_HISTORY_ORDER = "history_order";

	String TABLE_ADDRESS = "address";

	int DB_VERSION_NUM = 8;
	int AD_OK = 20009;

	/**
	 * Unlike the interface's own fields, these column names are public static but not final, so
	 * they are not compile-time constants, cannot serve as switch case labels and can be
	 * reassigned at run time. Unlike the other column classes, the key column here is named
	 * msg_id, not _id.
	 */
	class TABLE_COL {
		public static String ID = "msg_id";
		/** 来自乘客... 司机... */
		public static String SOURCE_TYPE = "type";
		/** 自身用户id */
		public static String MY_USER_ID = "my_user_id";
		/** 正在通信中的用户类型,乘客... 司机 */
		public static String USER_TYPE = "user_type";
		/** 用户名或者电话号码 */
		public static String USER_ID = "user_phone_num";

		/** 语音或者文字 */
		public static String MSG_TYPE = "msg_type";

		/** 收到的信息内容......... 语音路径,,,, 文字 */
		public static String MSG_CONTENT = "msg";
		public static String UNREAD = "unread";
		public static String TIME = "time";

	}

	/** 联系人表 */

	class TABLE_USER_COL {
		/**
		 * "_id" is the same string as BaseColumns._ID, which this interface inherits.
		 */
		public static String ID = "_id";

		/** 姓名 */
		public static String NICKNAME = "nickname";
		/** 电话号码 */
		public static String USER_PHONE_NUM = "user_phone_num";
		/** 用户id */
		public static String USER_ID = "user_id";
		/** 性别 */
		public static String USER_GENDER = "user_gender";
		/** 用户类型 */
		public static String USER_TYPE = "user_type";
		public static String USER_IMAGE_TYPE = "user_image_type";
	}

	public class POCKET_RESULT {
		public static final int PK0001 = 40001;
		public static final int PK0002 = 40002;
		public static final int PK0006 = 40006;
		public static final int PK0007 = 40007;
		public static final int PK0010 = 40008;
		public static final int PK0013 = 40009;
		public static final int PK0014 = 400010;
	}

	public class EVALUATION_RESULT {
		public static final int EL0001 = 40101;
		public static final int EL0002 = 40102;
		public static final int EL0003 = 40103;
		public static final int EL0005 = 40104;
		public static final int EL0006 = 40106;
		public static final int EL0007 = 40107;
		public static final int EL00010 = 40110;
		// 请求数据刷新;
		public static final int REQUEST_EVALUATION_RESULT = 40111;

	}

	public class COMPLAINT_RESULT {
		public static final int CP0001 = 40101;
		public static final int CP0002 = 40102;
		public static final int CP0003 = 40103;
		public static final int CP0005 = 40105;
	}

	/**
	 * Each constant holds three values: the status string the server sends, a message for the
	 * user, and an int code, with the codes running from 10000 to 10010.
	 */
	public enum SMresultEnum {
		SMERROR("error", "请求失败，请稍后再试", 10000), SM0002("SM0002", "短信内容保存成功", 10002), SM0003(
				"SM0003", "短信内容保存失败", 10003), SM0004("SM0004", "验证码为空", 10004), SM0005(
				"SM0005", "验证码已超时", 10005), SM0006("SM0006", "输入的验证码错误", 10006), SM0007(
				"SM0007", "验证码已经验证过，重复验证", 10007), SM0008("SM0008", "未发送验证码",
				10008), SM0009("SM0009", "验证码校验成功", 10009), SM00010("SM0010",
				"类型格式不符合要求", 10010);

		/**
		 * These fields are not final, and each enum constant is a single shared instance, so any
		 * setter call changes the value seen by every later caller, including the static lookups
		 * below.
		 */
		private String enCode;
		private String msg;
		private int codeInt;

		private SMresultEnum(String enCode, String msg, int codeInt) {
			this.enCode = enCode;
			this.msg = msg;
			this.codeInt = codeInt;
		}

		public String getEnCode() {
			return enCode;
		}

		public void setEnCode(String enCode) {
			this.enCode = enCode;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public int getCodeInt() {
			return codeInt;
		}

		public void setCodeInt(int codeInt) {
			this.codeInt = codeInt;
		}

		/**
		 * Maps an int code to a message by switching on the literal codes and then reading the
		 * matching constant's current message; for example 10006 selects SM0006 and returns its
		 * message. A code with no case, such as 10001, prints the code and returns null, so
		 * callers must handle null. Every call also prints the code to standard output first.
		 */
		public static String getMsg(int codeInt) {
			String msg = null;
			System.out.println("handler sm=========:" + codeInt);
			// The case labels are fixed literals, not each constant's codeInt field, so after
			// setCodeInt the switch still selects the constant by its original number.
			switch (codeInt) {
			case 10000:
				msg = SMERROR.getMsg();
				break;
			case 10002:
				msg = SM0002.getMsg();
				break;
			case 10003:
				msg = SM0003.getMsg();
				break;
			case 10004:
				msg = SM0004.getMsg();
				break;
			case 10005:
				msg = SM0005.getMsg();
				break;
			case 10006:
				msg = SM0006.getMsg();
				break;
			case 10007:
				msg = SM0007.getMsg();
				break;
			case 10008:
				msg = SM0008.getMsg();
				break;
			case 10009:
				msg = SM0009.getMsg();
				break;
			case 10010:
				msg = SM00010.getMsg();
				break;
			default:
				System.out.println("sm=========:" + codeInt);
				break;
			}
			return msg;
		}

		/**
		 * Finds a status string's int code by walking values() in declaration order and stopping
		 * at the first match; for example "SM0010" matches the constant SM00010, whose status
		 * string is "SM0010", and returns 10010. An unknown string returns 0, which no constant
		 * uses, so 0 means no match.
		 */
		public static int getCodeIntByCode(String enCode) {
			int codeInt = 0;
			SMresultEnum[] sm = SMresultEnum.values();
			for (SMresultEnum s : sm) {
				// The constant's status string is the receiver of equals, so a null argument
				// simply fails to match and the method returns 0.
				if (s.getEnCode().equals(enCode)) {
					codeInt = s.getCodeInt();
					break;
				}
			}
			return codeInt;
		}

	}

	/**
	 * These int fields repeat some of the enum's codes as compile-time constants for use in switch
	 * labels; SM0014 holds 10010, the same code as the enum constant SM00010.
	 */
	public class SMRESULT {
		public static final int SMERROR = 10000;
		public static final int SM0002 = 10002;
		public static final int SM0006 = 10006;
		public static final int SM0009 = 10009;
		public static final int SM0014 = 10010;

	}

	/**
	 * These values match the int codes of the USresultEnum constants of the same names, so a code
	 * returned by USresultEnum.getCodeIntByCode can be compared with them directly.
	 */
	public class USRESULT {
		public static final int US0002 = 30002;
		public static final int US0003 = 30003;
		public static final int US0004 = 30004;
		public static final int US0006 = 30006;
		public static final int US0010 = 30010;
		public static final int US0017 = 30017;
		public static final int US0022 = 30022;
		public static final int US0023 = 30023;

	}

	// 用户登录注册
	public enum USresultEnum {
		/**
		 * Same layout as SMresultEnum: a status string, a message and an int code. USERROR shares
		 * 10000 with SMERROR, while the other codes sit in the 30002 to 30023 band.
		 */
		USERROR("error", "请求失败，请稍后再试", 10000), US0002("US0002", "密码未加密", 30002), US0003(
				"US0003", "手机号已被注册", 30003), US0004("US0004", "用户注册失败", 30004), US0005(
				"US0005", "用户信息更新失败", 30005), US0006("US0006", "执行成功", 30006), US0007(
				"US0007", "手机未注册", 30007), US0008("US0008", " 密码输入错误",
				30008), US0009("US0009", "账号锁定不能登录", 30009), US00010("US0010",
				"密码重置成功", 30010), US00011("US0011", "密码重置失败", 30011), US00012(
				"US0012", "年龄格式不符合要求", 30012), US0017("US0017", "手机号未被注册，可以使用",
				30017), US0022("US0022", "未绑定授权账户", 30022), US0023("US0023",
				"绑定授权失败", 30023);

		private String enCode;
		private String msg;
		private int codeInt;

		private USresultEnum(String enCode, String msg, int codeInt) {
			this.enCode = enCode;
			this.msg = msg;
			this.codeInt = codeInt;
		}

		public String getEnCode() {
			return enCode;
		}

		public void setEnCode(String enCode) {
			this.enCode = enCode;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public int getCodeInt() {
			return codeInt;
		}

		public void setCodeInt(int codeInt) {
			this.codeInt = codeInt;
		}

		/**
		 * Maps an int code to a message through a switch on literal codes. Each constant of this
		 * enum has a case, so null is returned only for codes outside the list, such as 30013 to
		 * 30016, and those codes are also printed. For example 30017 returns US0017's message.
		 */
		public static String getMsg(int codeInt) {
			String msg = null;
			System.out.println("handler us=========:" + codeInt);
			switch (codeInt) {
			case 10000:
				msg = USERROR.getMsg();
				break;
			case 30002:
				msg = US0002.getMsg();
				break;
			case 30003:
				msg = US0003.getMsg();
				break;
			case 30004:
				msg = US0004.getMsg();
				break;
			case 30005:
				msg = US0005.getMsg();
				break;
			case 30006:
				msg = US0006.getMsg();
				break;
			case 30007:
				msg = US0007.getMsg();
				break;
			case 30008:
				msg = US0008.getMsg();
				break;
			case 30009:
				msg = US0009.getMsg();
				break;
			case 30010:
				msg = US00010.getMsg();
				break;
			case 30011:
				msg = US00011.getMsg();
				break;
			case 30012:
				msg = US00012.getMsg();
				break;
			case 30017:
				msg = US0017.getMsg();
				break;
			case 30022:
				msg = US0022.getMsg();
				break;
			case 30023:
				msg = US0023.getMsg();
				break;
			default:
				System.out.println("=========:" + codeInt);
				break;
			}
			return msg;
		}

		/**
		 * Works as in SMresultEnum: a first-match scan over values() in declaration order, giving
		 * 0 when nothing matches. For example "US0010" matches US00010 and returns 30010.
		 */
		public static int getCodeIntByCode(String enCode) {
			int codeInt = 0;
			USresultEnum[] sm = USresultEnum.values();
			for (USresultEnum s : sm) {
				if (s.getEnCode().equals(enCode)) {
					codeInt = s.getCodeInt();
					break;
				}
			}
			return codeInt;
		}

	}

	/**
	 * Feedback request and outcome codes overlap other fields: 401 equals NETWORK_ERROR, and 301
	 * to 304 equal the SAVE_SUBMIT values, so which field applies depends on where the code is
	 * received.
	 */
	int UPLOAD_FEEDBACK_REQUEST = 400;
	int WHAT_FOR_FEEDBACK_FAIL = 401;
	int WHAT_FOR_FEEDBACK_OK = 402;
	int FEEDBACK_ERROR = 301;
	int FEEDBACK_SUC = 302;
	int FEEDBACK_INTERRUPTED = 303;
	int FEEDBACK_NETWORK_ERROR = 304;

	/** 编辑地址 请求 */
	int EDIT_ADDRESS_RESULT = 300;
	/** 常用地址删除id */
	String ADDRESS_DEL_ID = "address_del_id";
	String MY_DRIVER_DEL_ID = "my_driver_del_id";
	String RESERVATION_TITLE = "reservation_title";
	/** 常用地址(选一个地址) */
	int OPTIONAL_PLACES = 1;

	/**
	 * Status codes are single-letter Strings from B to F; no field in the class uses A.
	 */
	final class RELATION_P2P_STATUS {
		public static final String ACCEPT = "B";
		public static final String REFUSE = "C";
		public static final String RECEIVER_CANCEL = "D";
		public static final String APPLICANT_CANCEL = "E";
		public static final String IGNORE = "F";

	}

	public class ReservationDetail {
		public static final String RESERVATION_ID = "reservation_id";
		public static final String RESERVATION_DRIVER_PHONE_NUM = "reservation_driver_phone_num";
		public static final String RESERVATION_PASSENGER_NAME = "reservation_passengerName";
		public static final String RESERVATION_PASSENGER_PHONE_NUM = "reservation_passengerPhoneNum";
		public static final String RESERVATION_USE_TIME = "reservation_useTime";
		public static final String RESERVATION_DESTINATION = "reservation_destination";
		public static final String RESERVATION_FROM_ADDR = "reservation_fromAddr";
		public static final String RESERVATION_DRIVER_REAL_NAME = "reservation_driver_real_name";
		public static final String RESERVATION_STATUS = "reservation_status";
		public static final String RESERVATION_TIPS = "reservation_tips";
	}

	class RESERVATION {
		public static final int CANCEL_SUC = 2101;
		public static final int CANCEL_FAIL = 2102;
		public static final int NETWORK_ERROR = 2103;
		public static final int INTERRUPTTED = 2104;
	}

	/**
	 * The ids run from 1 to 7 with no repeats inside this class, so each kind of notice has its
	 * own id.
	 */
	class NOTIFICATION_UNIQUE_ID {
		public static final int IM_NEW_MSG = 1;
		public static final int RESERVATION_NEW_HINT = 2;
		public static final int DRIVER_RESPONSE_HINT = 3;
		public static final int DRIVER_CANCEL_HINT = 4;
		public static final int CAR_PRICE_HINT = 5;
		public static final int FINISH_ORDER_HINT = 6;
		public static final int NO_DRIVER_RESPONSE_HINT = 7;
	}

	String RESERVE_DRIVERS = "reserve_drivers";
	String MY_DRIVER_DETAIL = "my_driver_detail";

	String CANCEL_ORDER_NO_DRIVER_BROADCAST = "cancel_order_no_driver";

	int CANCEL_ORDER = 12;

	/**
	 * The plain cancel outcomes use 201 to 206, the same values as DELETE_SUBMIT, while
	 * CANCEL_HAS_KNOWN stands apart at 9001.
	 */
	int CANCEL_ERROR = 201;
	int CANCEL_SUC = 202;
	int CANCEL_INTERRUPTED = 203;
	int CANCEL_NETWORK_ERROR = 204;
	int CANCEL_ORDER_SUC = 205;
	int CANCEL_ORDER_ERROR = 206;
	int CANCEL_HAS_KNOWN = 9001;

	int START_RECORDING_CALL = 6001;
	int STOP_RECORDING_CALL = 6002;
	int CHECK_PASSENGER_OK = 6003;
	int CHECK_PASSENGER_MISS3 = 6004;
	int CHECK_PASSENGER_INVALID = 6005;
	int CHECK_PASSENGER_NODATA = 6006;
	int STOP_RECORD = 6007;

	int REGIST_OK = 20002;
	int REGIST_ERROR = 20003;
	int GetClientDetail_OK = 20006;
	int DESENCRYPT_OK = 20000;
	int DESENCRYPT_ERROR = 20001;
	int DESDECRYPT_OK = 20007;

	int DESDECRYPT_PRICE_OK = 200011;
	int DESDECRYPT_TIP_PRICE_OK = 200012;

	int DESDECRYPT_ERROR = 20008;
	int VERSION_OK = 20005;

	int CAR_OVERLAY_NUM_HEIGHT = 23;
	int CAR_OVERLAY_NUM_WIDTH = 32;
	int CAR_HEIGHT = 40;
	int CAR_WIDTH = 71;
	String VOICE_PATH = "voice_path";
	int TV_TOP_HINT_TWINKLE = 25;// 顶部提示信息闪烁
	int NO_CONNECT_INTERNET = 7; // 未检测到可用网络

	/**
	 * Message type and unread flags are Strings; the unread flag uses "2", not "0", for false, so
	 * code that reads the column must compare against these fields rather than treat it as a
	 * boolean.
	 */
	String MSG_TYPE_TEXT = "1";
	String MSG_TYPE_VOICE = "2";

	String UN_READ_TRUE = "1";
	String UN_READ_FALSE = "2";

	/**
	 * Send states progress through the Strings "1" to "3" and are compared as Strings.
	 */
	public class MSG_STATUS {
		public static final String SENDING = "1";
		public static final String SEND_SUC = "2";
		public static final String SEND_ERROR = "3";
	}

	/**
	 * Colours are six-digit hex strings with a leading #, the form Android's Color.parseColor
	 * accepts.
	 */
	public class SYSTEM_BUTTON_COLOR {
		public static final String PRESSED = "#FFA300";
		public static final String NORMAL = "#E7E7E7";
	}

	/**
	 * The lower-case field type holds "type", the same column name as TABLE_COL.SOURCE_TYPE.
	 */
	public class TABLE_ADDRESS_COL {
		public static String ID = "_id";
		public static String ADDRESSNAME = "address_name";
		public static String LATI = "lati";
		public static String LONGT = "longt";
		public static String type = "type";
	}

	/**
	 * The history table stores a pickup coordinate split across lati and longti columns; the
	 * address table above names its longitude column longt instead, so each table's column class
	 * must be used for its own table.
	 */
	public class TABLE_HISTORY_ORDER_COL {
		public static String ID = "_id";
		public static String CREATE_TIME = "create_time";
		public static String FROM_ADDRESS = "from_address";
		public static String TO_ADDRESS = "to_address";
		public static String CAR_CODE = "car_code";
		public static String LATI = "lati";
		public static String LONGTI = "longti";
		public static String DRIVER_TEL = "driver_tel";
	}

	/**
	 * Request codes for the material detail and wallet screens sit in the 1366 to 1379 band, next
	 * to the history track codes at 1380 and 1381.
	 */
	int REQUEST_MATERIAL_DETAIL = 1376;

	/** 查看钱包 */
	int REQUEST_PAY_WALLECT = 1366;
	int REQUEST_PAY_RESULT_SUCCESS = 1378;
	int UPDATE_FILE_SUCCESS = 1379;

	/** 联系人限制 */
	int CONTACT_LIMIT = 30;

}
