/*
 * Builds and sends the passenger app's server requests. Each public static method fills a new
 * HashMap with a "module" and an "action" string that pick the server operation, adds any
 * arguments under fixed key names, and passes the map with the caller's Volley listener pair to
 * HttpClient.doStringPost. Nothing is returned, so any result or failure reaches the caller only
 * through those listeners. The class keeps no mutable state, so the methods are independent and
 * can be called in any order. Key names are sent exactly as written, with mixed case and spelling,
 * so renaming one changes the request.
 */
package com.elnevan.android.taxi.passenger.engine.api.remote;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.elnevan.android.taxi.passenger.engine.api.HttpClient;
import com.elnevan.android.taxi.passenger.entity.User;
import com.elnevan.android.taxi.passenger.utils.ModuleUtils;
import com.mivarex.utils.data.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络接口类
 */
public class PlatformApi {
	/**
	 * Sent as the companyid value by login, loginByAuthCode, registerByPhone, ResetPassword,
	 * getUserDetails and getAreaCarList. getDriverDetails sends its own separate literal instead,
	 * so changing this constant does not affect that request.
	 */
	private static final String COMPANYID = "YOUR_COMPANY_ID";

	/**
	 * 检测版本更新
	 * 
	 * @param listener
	 * @param errorListener
	 */
	public static void checkNewVersion(Response.Listener listener, ErrorListener errorListener) {
		// Takes no input: every value is a fixed literal, so each call sends the same request. The
		// numeric strings are passed as text and are not interpreted here.
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "User");
		param.put("action", "GetVesionNow");
		param.put("platform", "0");
		param.put("productType", "1");

		// The methods from here through ResetPassword call the doStringPost overload that takes an
		// extra boolean and pass false. Those from getUserDetails on use the overload without it,
		// so moving a request between the two groups changes which overload handles it.
		HttpClient.doStringPost(param, false, listener, errorListener);
	}

	/**
	 * 检测手机号未被占用
	 * 
	 * @param phone
	 * @param listener
	 * @param errorListener
	 */
	public static void checkPhoneUnie(String phone, Response.Listener listener, ErrorListener errorListener) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "Public");
		param.put("action", "IsUniquePhone");
		// The phone string goes out unchanged under the capitalized key PhoneNo, alongside a fixed
		// userType of "0".
		param.put("PhoneNo", phone);
		param.put("userType", "0");

		HttpClient.doStringPost(param, false, listener, errorListener);
	}

	/**
	 * 是否能下单
	 * 
	 * @param userID
	 * @param listener
	 * @param errorListener
	 */
	public static void checkUserCall(String userID, Response.Listener listener, ErrorListener errorListener) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "Order");
		param.put("action", "P_TaxiCall_CheckCall");
		// The key userID has a lower-case u and an upper-case ID, unlike the userId key used by
		// other requests, and the server receives the key exactly as spelled.
		param.put("userID", userID);

		HttpClient.doStringPost(param, false, listener, errorListener);
	}

	/**
	 * 登录
	 * 
	 * @param phone
	 * @param pwd
	 * @param lisener
	 * @param errorLisener
	 */
	public static void login(String phone, String pwd, Response.Listener lisener, ErrorListener errorLisener) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "User");
		param.put("action", "UserLoginCheck");
		param.put("PhoneNo", phone);
		// The password is sent only after passing through ModuleUtils.DesEncry, never as the raw
		// argument. registerByPhone and ResetPassword apply the same call to their passwords.
		param.put("pwd", ModuleUtils.DesEncry(pwd));
		param.put("companyid", COMPANYID);

		HttpClient.doStringPost(param, false, lisener, errorLisener);
	}

	/**
	 * 第三方登录对比绑定手机号
	 * 
	 * @param openId
	 * @param loginType
	 * @param lisener
	 * @param errorLisener
	 */
	public static void getThirdLoginInfo(String openId, String loginType, Response.Listener lisener, ErrorListener errorLisener) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "User");
		param.put("action", "GetThirdLoginInfo");
		// openId and loginType are forwarded as given. A null argument becomes a null map value,
		// since HashMap accepts nulls.
		param.put("openId", openId);
		param.put("loginType", loginType);

		HttpClient.doStringPost(param, false, lisener, errorLisener);
	}

	/**
	 * 绑定手机号
	 * 
	 * @param userId
	 * @param userTel
	 * @param openId
	 * @param loginType
	 * @param accessTokenId
	 * @param lisener
	 * @param errorLisener
	 */
	public static void thirdLoginBang(String userId, String userTel, String openId, String loginType, String accessTokenId, Response.Listener lisener, ErrorListener errorLisener) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "User");
		param.put("action", "ThirdLoginBang");
		// All five identifiers are forwarded unchanged and none is checked or defaulted here, so
		// the caller must supply the user id, phone and third-party token together.
		param.put("userId", userId);
		param.put("userTel", userTel);
		param.put("openId", openId);
		param.put("loginType", loginType);
		param.put("accessTokenId", accessTokenId);

		HttpClient.doStringPost(param, false, lisener, errorLisener);
	}

	/**
	 * 发验证码
	 * 
	 * @param phone
	 * @param type
	 * @param lisener
	 * @param errorLisener
	 */
	public static void sendAuthCode(String phone, String type, Response.Listener lisener, ErrorListener errorLisener) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "Public");
		param.put("action", "SendAuthCode");
		param.put("PhoneNo", phone);
		// type is passed through unchanged. The same kind of type string is also a parameter of
		// loginByAuthCode and authPhoneByCode.
		param.put("type", type);

		HttpClient.doStringPost(param, false, lisener, errorLisener);
	}

	/**
	 * 根据验证码登录
	 * 
	 * @param phone
	 * @param code
	 * @param type
	 * @param lisener
	 * @param errorLisener
	 */
	public static void loginByAuthCode(String phone, String code, String type, Response.Listener lisener, ErrorListener errorLisener) {
		Map<String, String> param = new HashMap<String, String>();
		// Unlike authPhoneByCode, this request uses module User, sends the phone under lower-case
		// phoneNo rather than PhoneNo, and adds companyid. The code goes under key in both.
		param.put("module", "User");
		param.put("action", "AuthenticatePhoneRegister");
		param.put("key", code);
		param.put("phoneNo", phone);
		param.put("type", type);
		param.put("companyid", COMPANYID);

		HttpClient.doStringPost(param, false, lisener, errorLisener);
	}

	/**
	 * 验证手机验证码
	 * 
	 * @param key
	 * @param phone
	 * @param type
	 * @param lisener
	 * @param errorLisener
	 */
	public static void authPhoneByCode(String key, String phone, String type, Response.Listener lisener, ErrorListener errorLisener) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "Public");
		param.put("action", "AuthenticatePhoneByCode");
		// Sends the same key, PhoneNo and type values as a verification request, but under module
		// Public and without companyid.
		param.put("key", key);
		param.put("PhoneNo", phone);
		param.put("type", type);

		HttpClient.doStringPost(param, false, lisener, errorLisener);
	}

	/**
	 * 手机注册
	 * 
	 * @param phone
	 * @param pwd
	 * @param lisener
	 * @param errorLisener
	 */
	public static void registerByPhone(String phone, String pwd, Response.Listener lisener, ErrorListener errorLisener) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "User");
		param.put("action", "PhonePwdRegister");
		// Stores the transformed password, not the raw one, under pwd, and the phone under
		// PhoneNo.
		param.put("pwd", ModuleUtils.DesEncry(pwd));
		param.put("PhoneNo", phone);
		param.put("companyid", COMPANYID);

		HttpClient.doStringPost(param, false, lisener, errorLisener);
	}

	/**
	 * 重设密码
	 * 
	 * @param phone
	 * @param pwd
	 * @param lisener
	 * @param errorLisener
	 */
	public static void ResetPassword(String phone, String pwd, Response.Listener lisener, ErrorListener errorLisener) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "User");
		param.put("action", "ResetPassword");
		// The new password goes under newpwd rather than pwd, after the same ModuleUtils.DesEncry
		// transform that login and registerByPhone use.
		param.put("newpwd", ModuleUtils.DesEncry(pwd));
		param.put("PhoneNo", phone);
		param.put("companyid", COMPANYID);

		HttpClient.doStringPost(param, false, lisener, errorLisener);

	}

	/**
	 * 获取用户信息
	 * 
	 * @param userId
	 * @param lisener
	 * @param errorLisener
	 */
	public static void getUserDetails(String userId, Response.Listener lisener, ErrorListener errorLisener) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "User");
		param.put("action", "GetClientDetail");
		// The user id is sent under the key WorkNo. updateUserInfo sends user.getWorkNo() under
		// the same key.
		param.put("WorkNo", userId);
		param.put("companyid", COMPANYID);

		HttpClient.doStringPost(param, lisener, errorLisener);
	}

	/**
	 * 设置用户信息
	 * 
	 * @param user
	 * @param lisener
	 * @param errorLisener
	 */
	public static void updateUserInfo(User user, Response.Listener lisener, ErrorListener errorLisener) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "User");
		param.put("action", "UpdateUserInfo");
		// WorkNo is the one field sent without a null default. user itself must be non-null, or
		// this line throws NullPointerException.
		param.put("WorkNo", user.getWorkNo());
		param.put("name", user.getName() == null ? "" : user.getName());
		// Null fields are replaced before sending: name, age and postAddress become the empty
		// string, while sex defaults to "1". For example, a user with only WorkNo set sends name
		// "", sex "1", age "" and postAddress "".
		param.put("sex", user.getSex() == null ? "1" : user.getSex());
		param.put("age", user.getAge() == null ? "" : user.getAge());
		param.put("postAddress", user.getPostAddress() == null ? "" : user.getPostAddress());

		HttpClient.doStringPost(param, lisener, errorLisener);
	}

	/**
	 * 获取用户的余额信息
	 * 
	 * @param userId
	 * @param lisener
	 * @param errorLisener
	 */
	public static void getUserAmountDetails(String userId, Response.Listener lisener, ErrorListener errorLisener) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "User");
		param.put("action", "GetUserCashInfo");
		// Sends only userId. getChargeHistory sends the same single key, but under module Pocket.
		param.put("userId", userId);

		HttpClient.doStringPost(param, lisener, errorLisener);
	}

	/**
	 * 获取用户充值历史记录
	 * 
	 * @param userId
	 * @param lisener
	 * @param errorLisener
	 */
	public static void getChargeHistory(String userId, Response.Listener lisener, ErrorListener errorLisener) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "Pocket");
		param.put("action", "Custormer_RechargeLists");
		param.put("userId", userId);

		HttpClient.doStringPost(param, lisener, errorLisener);
	}

	/**
	 * 获取司机的信息
	 * 
	 * @param driverId
	 * @param lisener
	 * @param errorLisener
	 */
	public static void getDriverDetails(String driverId, Response.Listener lisener, ErrorListener errorLisener) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "Driver");
		param.put("action", "GetDriverDetailToCustomer");
		param.put("driverID", driverId);
		// The companyid here is a literal rather than COMPANYID, so this request does not follow
		// changes to that constant.
		param.put("companyid", "YOUR_DRIVER_COMPANY_ID");

		HttpClient.doStringPost(param, lisener, errorLisener);
	}

	/**
	 * 获取司机的评论列表 以及 平均分
	 * 
	 * @param driverCounts
	 * @param driverId
	 * @param pageIndex
	 * @param lisener
	 * @param errorLisener
	 */
	public static void getDriverEvaluationList(String driverCounts, String driverId, int pageIndex, Response.Listener lisener, ErrorListener errorLisener) {

		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "Evaluation");
		param.put("action", "GetEvalustionList");
		// Arguments that StringUtils.isEmpty reports as empty are sent as the empty string, and
		// other values pass through unchanged.
		param.put("driverCounts", StringUtils.isEmpty(driverCounts) ? "" : driverCounts);
		param.put("driverId", StringUtils.isEmpty(driverId) ? "" : driverId);
		// pageIndex is turned into text by string concatenation, so 3 becomes "3". The page size
		// is fixed at 20, so callers page only by index.
		param.put("pageIndex", pageIndex + "");
		param.put("pageSize", "20");

		HttpClient.doStringPost(param, lisener, errorLisener);
	}

	/**
	 * 获取车辆照片
	 * 
	 * @param carNO
	 * @param pageIndex
	 * @param lisener
	 * @param errorLisener
	 */
	public static void getDriverImgs(String carNO, int pageIndex, Response.Listener lisener, ErrorListener errorLisener) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "Evaluation");
		param.put("action", "GetCarPhotoes");
		param.put("carNo", carNO);
		param.put("pageIndex", pageIndex + "");
		// Car photos come six per page. For example, pageIndex 2 is sent as "2" with pageSize "6".
		param.put("pageSize", "6");

		HttpClient.doStringPost(param, lisener, errorLisener);
	}

	/**
	 * 评价
	 * 
	 * @param orderID
	 * @param userID
	 * @param driverID
	 * @param level
	 * @param contents
	 * @param lisener
	 * @param errorLisener
	 */
	public static void evaluationAdd(String orderID, String userID, String driverID, int level, String contents, Response.Listener lisener, ErrorListener errorLisener) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "Evaluation");
		param.put("action", "EvaluationAdd_New");
		param.put("orderID", orderID);
		param.put("userID", userID);
		// The driverID argument is sent under the key driversID. level is converted by
		// concatenation, so 5 becomes "5".
		param.put("driversID", driverID);
		param.put("level", level + "");
		param.put("contents", contents);
		HttpClient.doStringPost(param, lisener, errorLisener);
	}

	/**
	 * 更新金豆
	 * 
	 * @param userID
	 * @param credit
	 * @param touType
	 * @param lisener
	 * @param errorLisener
	 */
	public static void updateJinDou(String userID, int credit, String touType, Response.Listener lisener, ErrorListener errorLisener) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "KongtouStore");
		param.put("action", "UpdateCredits");
		param.put("userID", userID);
		// credit is converted by concatenation, which keeps its sign: -10 is sent as "-10".
		param.put("credit", credit + "");
		param.put("touType", touType);
		HttpClient.doStringPost(param, lisener, errorLisener);
	}

	/**
	 * 获取兑换商品列表
	 * 
	 * @param lisener
	 * @param errorLisener
	 */
	public static void getMaterialList(Response.Listener lisener, ErrorListener errorLisener) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "KongtouStore");
		// Only module and action are sent, because the list needs no user or paging input.
		param.put("action", "MaterialList");
		HttpClient.doStringPost(param, lisener, errorLisener);
	}

	/**
	 * 获取金豆历史记录
	 * 
	 * @param userId
	 * @param lisener
	 * @param errorLisener
	 */
	public static void getJinDouHistory(String userId, Response.Listener lisener, ErrorListener errorLisener) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "KongtouStore");
		param.put("action", "RecordList");
		// Sends the user under userID, the same key updateJinDou uses in this module.
		param.put("userID", userId);
		HttpClient.doStringPost(param, lisener, errorLisener);

	}

	/**
	 * 获取投诉标签
	 * 
	 * @param lisener
	 * @param errorLisener
	 */
	public static void getCompainList(Response.Listener lisener, ErrorListener errorLisener) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "Complaint");
		// Like getMaterialList, this request carries only module and action.
		param.put("action", "ReturnCompainList");
		HttpClient.doStringPost(param, lisener, errorLisener);
	}

	/**
	 * 通过订单id获取订单是否投诉
	 * 
	 * @param orderId
	 * @param lisener
	 * @param errorLisener
	 */
	public static void getCompaintByOrderID(String orderId, Response.Listener lisener, ErrorListener errorLisener) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "Complaint");
		param.put("action", "GetComplaint");
		param.put("orderID", orderId);
		HttpClient.doStringPost(param, lisener, errorLisener);
	}

	/**
	 * 添加投诉
	 * 
	 * @param orderID
	 * @param userID
	 * @param driversID
	 * @param content
	 * @param complainCode
	 * @param lisener
	 * @param errorLisener
	 */
	public static void addCompaint(String orderID, String userID, String driversID, String content, String complainCode, Response.Listener lisener, ErrorListener errorLisener) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "Complaint");
		param.put("action", "ComplaintionAdd");
		// All five values are sent unchanged, with the driver under driversID as in evaluationAdd.
		// complainCode is passed as a string.
		param.put("orderID", orderID);
		param.put("userID", userID);
		param.put("driversID", driversID);
		param.put("content", content);
		param.put("complainCode", complainCode);

		HttpClient.doStringPost(param, lisener, errorLisener);
	}

	/**
	 * 用户投诉司机回复消息
	 * 
	 * @param complaintID
	 * @param contentOfReply
	 * @param lisener
	 * @param errorLisener
	 */
	public static void replayCompaint(String complaintID, String contentOfReply, Response.Listener lisener, ErrorListener errorLisener) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "Complaint");
		param.put("action", "ComplaintionReply");
		param.put("complaintID", complaintID);
		param.put("contentOfReply", contentOfReply);

		HttpClient.doStringPost(param, lisener, errorLisener);
	}

	/**
	 * 获取周边车辆
	 * 
	 * @param lat
	 * @param lon
	 * @param cartype
	 * @param lisener
	 * @param errorLisener
	 */
	public static void getAreaCarList(String lat, String lon, int cartype, Response.Listener lisener, ErrorListener errorLisener) {
		// The search radius is fixed at "2000" for every call, and callers cannot change it.
		String radius = "2000";
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "Z_MapGPS");
		param.put("action", "AreaRadiusCar_Z");
		param.put("companyid", COMPANYID);
		param.put("lat", lat);
		// The lon argument is sent under the key lng. mapType is always "1", and cartype is
		// converted by concatenation, so 2 becomes "2".
		param.put("lng", lon);
		param.put("radius", radius);
		param.put("mapType", "1");
		param.put("carType", cartype + "");
		HttpClient.doStringPost(param, lisener, errorLisener);
	}

	/**
	 * 获取订单详情
	 * 
	 * @param orderSerno
	 * @param lisener
	 * @param errorLisener
	 */
	public static void getOrderDetailByOrderSerNo(String orderSerno, Response.Listener lisener, ErrorListener errorLisener) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "Order");
		param.put("action", "GetSignalOrderDetail_All");
		param.put("orderID", orderSerno);
		HttpClient.doStringPost(param, lisener, errorLisener);

	}

	/**
	 * 获取实时计费数据
	 * 
	 * @param orderId
	 * @param lisener
	 * @param errorLisener
	 */
	public static void getOrderCurrCost(String orderId, Response.Listener lisener, ErrorListener errorLisener) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "Z_Cost");
		param.put("action", "GetCurrentdata");
		// This key is orderId with a lower-case d, while the order detail lookup sends orderID.
		param.put("orderId", orderId);
		HttpClient.doStringPost(param, lisener, errorLisener);
	}

	/**
	 * 根据线路来预估线路金额
	 * 
	 * @param startAddr
	 * @param startLat
	 * @param startLng
	 * @param endAddr
	 * @param endLat
	 * @param endLng
	 * @param carType
	 * @param useTime
	 * @param userID
	 * @param lisener
	 * @param errorLisener
	 */
	public static void estimateSpecarCost(String startAddr, String startLat, String startLng, String endAddr, String endLat, String endLng, String carType, String useTime, String userID, Response.Listener lisener, ErrorListener errorLisener) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "Z_Cost");
		param.put("action", "Z_EstimatedCost");
		param.put("startAddr", startAddr);
		// All coordinate keys are lower case (startlng, startlat, endlng, endlat), and useTime is
		// sent as userCarTime. The order of the put calls has no effect on the map's contents.
		param.put("startlng", startLng);
		param.put("startlat", startLat);
		param.put("endAddr", endAddr);
		param.put("endlng", endLng);
		param.put("endlat", endLat);
		param.put("cartype", carType);
		param.put("userCarTime", useTime);
		param.put("userId", userID);
		HttpClient.doStringPost(param, lisener, errorLisener);
	}

	/**
	 * 获取订单历史记录
	 * 
	 * @param userId
	 * @param pageSize
	 * @param curPage
	 * @param type
	 *            -1 表示不按类型查询
	 * @param lisener
	 * @param errorLisener
	 */
	public static void getOrderHistory(String userId, int pageSize, int curPage, int type, Response.Listener lisener, ErrorListener errorLisener) {
		Map<String, String> param = new HashMap<String, String>();
		// type -1 selects the untyped GetHistoryOrder action and leaves out the type key. Any
		// other value selects GetHistoryOrder_Type and adds that key. For example, type 2 sends
		// type "2", while -1 sends only userID, pageSize and curPage besides module and action.
		if (type == -1) {
			param.put("module", "Order");
			param.put("action", "GetHistoryOrder");
			param.put("userID", userId);
			param.put("pageSize", pageSize + "");
			param.put("curPage", curPage + "");
		} else {
			param.put("module", "Order");
			param.put("action", "GetHistoryOrder_Type");
			param.put("userID", userId);
			param.put("pageSize", pageSize + "");
			param.put("curPage", curPage + "");
			param.put("type", type + "");
		}
		HttpClient.doStringPost(param, lisener, errorLisener);
	}

	/**
	 * Unlike getOrderHistory, there is no -1 special case: type is always sent, under orderType,
	 * with action GetHistoryOrder_M. For example, type -1 is sent as "-1".
	 */
	public static void getOrderHistory_M(String userId, int pageSize, int curPage, int type, Response.Listener lisener, ErrorListener errorLisener) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "Order");
		param.put("action", "GetHistoryOrder_M");
		param.put("userID", userId);
		param.put("pageSize", pageSize + "");
		param.put("curPage", curPage + "");
		param.put("orderType", type + "");
		HttpClient.doStringPost(param, lisener, errorLisener);
	}

	/**
	 * 获取司机到客户的位置
	 * 
	 * @param driversID
	 * @param carNo
	 * @param terminal
	 * @param customerLat
	 * @param customerLng
	 * @param lisener
	 * @param errorLisener
	 */
	public static void getDriverPostion(String driversID, String carNo, String terminal, String customerLat, String customerLng, Response.Listener lisener, ErrorListener errorLisener) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "Order");
		param.put("action", "GetDistanceCartoCustomer");
		// Forwards the driver, car, terminal and customer coordinates as given. No distance is
		// computed on this side.
		param.put("driversID", driversID);
		param.put("carNo", carNo);
		param.put("terminal", terminal);
		param.put("customerLat", customerLat);
		param.put("customerLng", customerLng);
		HttpClient.doStringPost(param, lisener, errorLisener);
	}

	/**
	 * Asks for a user's coupons filtered by car type. The int type is sent as text under carType.
	 */
	public static void getCouponList(String userId, int type, Response.Listener lisener, ErrorListener errorLisener) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "User");
		param.put("action", "ReturnCouponsUsingList_CarType");
		param.put("userId", userId);
		param.put("carType", type + "");
		HttpClient.doStringPost(param, lisener, errorLisener);
	}

	/**
	 * lat and lon are sent as startLat and startLng, and type, already a string, goes under
	 * carType. money is forwarded as given, without parsing.
	 */
	public static void getCouponBest(String userId, String lat, String lon, String money, String type, Response.Listener lisener, ErrorListener errorLisener) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "User");
		param.put("action", "ReturnOneUsingCoupons_CarType");
		param.put("userId", userId);
		param.put("startLat", lat);
		param.put("startLng", lon);
		param.put("money", money);
		param.put("carType", type);
		HttpClient.doStringPost(param, lisener, errorLisener);
	}

	/**
	 * Requests a recharge order with signId fixed to "App". tradeFair and tradeType go out
	 * unchanged.
	 */
	public static void getChargeSerNo(String userId, String tradeFair, String tradeType, Response.Listener lisener, ErrorListener errorLisener) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "Pocket");
		param.put("action", "CreateRechargeOrder_Type");
		param.put("signId", "App");
		param.put("userId", userId);
		param.put("tradeFair", tradeFair);
		param.put("tradeType", tradeType);
		HttpClient.doStringPost(param, lisener, errorLisener);
	}

	/**
	 * 获取支付流水及不启用优惠券
	 * 
	 * @param orderID
	 * @param money
	 * @param payMode
	 * @param lisener
	 * @param errorLisener
	 */
	public static void getPaySerNo(String orderID, String money, String payMode, Response.Listener lisener, ErrorListener errorLisener) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "Pocket");
		param.put("action", "CreatePayOrder_Type");
		param.put("orderID", orderID);
		// The money argument is sent under wallet. Unlike getPaySerNo_M, no coupon keys are added.
		param.put("wallet", money);
		param.put("payMode", payMode);
		HttpClient.doStringPost(param, lisener, errorLisener);
	}

	/**
	 * 获取支付流水启用优惠券
	 * 
	 * @param orderID
	 * @param money
	 * @param payMode
	 * @param couponsID
	 * @param couponsAmt
	 * @param lisener
	 * @param errorLisener
	 */
	public static void getPaySerNo_M(String orderID, String money, String payMode, String couponsID, String couponsAmt, Response.Listener lisener, ErrorListener errorLisener) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "Pocket");
		param.put("action", "CreatePayOrder_Type_M");
		param.put("orderID", orderID);
		param.put("wallet", money);
		param.put("payMode", payMode);
		// Adds CouponsID and CouponsAmt, both capitalized, on top of the same orderID, wallet and
		// payMode keys that getPaySerNo sends.
		param.put("CouponsID", couponsID);
		param.put("CouponsAmt", couponsAmt);
		HttpClient.doStringPost(param, lisener, errorLisener);

	}

	/**
	 * 钱包余额支付
	 * 
	 * @param orderID
	 * @param moneydes
	 * @param lisener
	 * @param errorLisener
	 */
	public static void doQbPay(String orderID, String moneydes, Response.Listener lisener, ErrorListener errorLisener) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "Pocket");
		param.put("action", "PayRecord");
		param.put("orderID", orderID);
		param.put("wallet", moneydes);
		// payMode and payStatus are fixed at "0" here, whereas getPaySerNo takes payMode from the
		// caller. moneydes goes under wallet.
		param.put("payMode", "0");
		param.put("payStatus", "0");

		HttpClient.doStringPost(param, lisener, errorLisener);
	}

	/**
	 * 启用优惠券支付
	 * 
	 * @param orderID
	 * @param moneydes
	 * @param couponsID
	 * @param couponsAmt
	 * @param lisener
	 * @param errorLisener
	 */
	public static void doQbPay_M(String orderID, String moneydes, String couponsID, String couponsAmt, Response.Listener lisener, ErrorListener errorLisener) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "Pocket");
		param.put("action", "PayRecord_M");
		param.put("orderID", orderID);
		param.put("wallet", moneydes);
		param.put("payMode", "0");
		param.put("payStatus", "0");
		// Uses the same fixed payMode and payStatus as doQbPay, plus the coupon id and amount
		// under the capitalized keys that getPaySerNo_M uses.
		param.put("CouponsID", couponsID);
		param.put("CouponsAmt", couponsAmt);

		HttpClient.doStringPost(param, lisener, errorLisener);
	}

	/**
	 * 获取优惠券流水号
	 * 
	 * @param couponId
	 * @param orderId
	 * @param lisener
	 * @param errorLisener
	 */
	public static void createCouponOrder(String couponId, String orderId, Response.Listener lisener, ErrorListener errorLisener) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("module", "User");
		param.put("action", "CreateCouponOrders");
		// signId is fixed to "App", as in getChargeSerNo. couponId and orderId are sent as given.
		param.put("signId", "App");
		param.put("couponId", couponId);
		param.put("orderId", orderId);
		HttpClient.doStringPost(param, lisener, errorLisener);
	}

}
