/*
 * Static helpers with no shared state that format dates, money and fares, turn map search results
 * into AddressInfo lists and pick the nearest POI to a reverse-geocoded point. They also
 * DES-encrypt and DES-decrypt strings as Base64 with the key and IV from Constants, build fare
 * page URLs and find 7E flag bytes in hex strings. getMapShowLocMsgByRr relies on getNearestPoi,
 * getCostDetailsUrl encodes through encodeParam, and convertMoney2String delegates to
 * convertMoneyString.
 */
package com.elnevan.android.taxi.passenger.utils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.elnevan.android.taxi.passenger.Constants;
import com.elnevan.android.taxi.passenger.entity.AddressInfo;
import com.mivarex.utils.data.Base64;
import com.mivarex.utils.data.CipherUtils;
import com.mivarex.utils.data.StringUtils;

import datetime.DateTime;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ModuleUtils {

	/**
	 * 格式化定点小数
	 * 
	 * @param num
	 * @param point
	 * @return
	 */
	public static double formatPoint(double num, int point) {
		// valueOf goes through the double's decimal string, so 2.345 with point 2 rounds half up
		// to 2.35 rather than suffering binary error.
		BigDecimal bd = BigDecimal.valueOf(num);
		bd = bd.setScale(point, bd.ROUND_HALF_UP);
		return bd.doubleValue();
	}

	public static String getFridenlyTime(Date date) {

		DateTime nowTime = new DateTime(new Date());
		DateTime upDtTime = new DateTime(date);

		String regex = "MM-dd HH:mm";

		// Only month and day are compared; a match shows the time of day with a morning or
		// afternoon prefix on a 12-hour clock, otherwise month-day and 24-hour time.
		if (nowTime.getMonth() == upDtTime.getMonth() && nowTime.getDay() == upDtTime.getDay()) { // 同一天
			// 判断上其下午
			if (upDtTime.getHour() < 12 && upDtTime.getHour() >= 0)
				regex = "上午 hh:mm";
			else

				regex = "下午 hh:mm";
		}

		SimpleDateFormat format = new SimpleDateFormat(regex);

		return format.format(date);

	}

	/**
	 * 在调用api前的一些判断
	 * 
	 * @return
	 */
	public static boolean doCheckBeforeConnApi() {

		return true;
	}

	public static String getMapShowLocMsgByRr(ReverseGeoCodeResult geoCodeResult) {

		// A POI only counts if it lies within 100 metres; otherwise the street number is used in
		// its place.
		PoiInfo nearest = getNearestPoi(geoCodeResult.getLocation(), geoCodeResult.getPoiList(), 100);

		StringBuilder sb = new StringBuilder();

		ReverseGeoCodeResult.AddressComponent addressmsg = geoCodeResult.getAddressDetail();

		sb.append(addressmsg.district).append(addressmsg.street);

		if (nearest != null) {

			sb.append(nearest.name);
		} else
			sb.append(addressmsg.streetNumber);

		return sb.toString();

	}

	/**
	 * Returns null for a null list, an empty list, or when an effect distance is given and the
	 * closest POI is farther than its first value.
	 */
	public static PoiInfo getNearestPoi(LatLng latlng, List<PoiInfo> pois, int... effectDistance) {

		PoiInfo nearest = null;

		if (pois == null) {
			return null;
		}

		double nearDistance = 0;

		for (int i = 0; i < pois.size(); i++) {

			PoiInfo poi = pois.get(i);

			double dis = DistanceUtil.getDistance(latlng, poi.location);

			if (i == 0) {

				nearDistance = dis;
			}

			// Because the test is <=, ties go to the later POI: distances 30, 20, 20 select the
			// third entry.
			if (dis <= nearDistance) {

				nearest = poi;
				nearDistance = dis;
			}

		}

		if (effectDistance.length > 0) {

			if (nearDistance > effectDistance[0])

				return null;

		}

		return nearest;

	}

	public static String DesDecrypt(String byteData) {

		// Restores plus signs that arrived URL-encoded as %2B, since Base64 text uses them and
		// decoding would fail otherwise.
		byteData = byteData.replaceAll("%2B", "+");
		String outBufStr = null;

		try {
			// Any failure in decoding or decryption yields null, so callers must check for null.
			outBufStr = CipherUtils.decryptDES(Base64.decode(byteData), Constants.DES_KEY, Constants.DES_IV);
		} catch (Exception e2) {

			outBufStr = null;

		}
		return outBufStr;
	}

	public static String DesEncry(String oldData) {

		String outBufStr = null;
		try {
			byte[] bytes = CipherUtils.encryptDES(oldData, Constants.DES_KEY, Constants.DES_IV);
			// Returns null if encryption throws.
			outBufStr = Base64.encode(bytes);
		} catch (Exception e) {
		}

		return outBufStr;
	}
	
	

	/**
	 * Parses a server timestamp in yyyy-MM-dd HH:mm:ss and reformats it with the given pattern; a
	 * parse failure returns null.
	 */
	public static String convertTimpiker(String regex, String serverStr) {

		String str = null;
		SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		try {
			date = dtFormat.parse(serverStr);
			SimpleDateFormat format = new SimpleDateFormat(regex);
			str = format.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return str;
	}

	public static Date getTimpikerDate(String serverStr) {

		Date date = null;
		SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			date = dtFormat.parse(serverStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static String getSfBzUrl(String lat, String lng, String cartype) {
		String sfbzUrl = "http://api.taxi.example:8061/Web/CarRule.aspx?lat=###&lng=###&carType=###";
		// Fills the three ### placeholders in order with lat, lng and car type.
		return sfbzUrl.replaceFirst("###", lat).replaceFirst("###", lng).replaceFirst("###", cartype);
	}

	public static List<AddressInfo> convertPoiListToAddresList(List<PoiInfo> pois) {

		List<AddressInfo> addressInfos = new ArrayList<AddressInfo>();

		if (pois != null && pois.size() != 0) {

			for (PoiInfo poi : pois) {
				AddressInfo info = new AddressInfo();
				info.setName(poi.name);
				info.setAddr(poi.address);
				info.setLati(poi.location.latitude + "");
				info.setLongi(poi.location.longitude + "");
				addressInfos.add(info);

			}

		}

		return addressInfos;
	}

	/**
	 * Keeps only suggestions with a point, key, city and district; the address is city and
	 * district joined without a separator.
	 */
	public static List<AddressInfo> convertSugListToAddresList(List<SuggestionResult.SuggestionInfo> sugs){
		
		List<AddressInfo> addressInfos = new ArrayList<AddressInfo>();

		if (sugs != null && sugs.size() != 0) {

			for (SuggestionResult.SuggestionInfo sug : sugs) {
				// 必须含有坐标和小区名称
				if (sug.pt != null && !StringUtils.isEmpty(sug.key)&&!StringUtils.isEmpty(sug.city)&&!StringUtils.isEmpty(sug.district)) {
					AddressInfo info = new AddressInfo();
					info.setName(sug.key);
					info.setAddr(sug.city+sug.district);
					info.setLati(sug.pt.latitude + "");
					info.setLongi(sug.pt.longitude + "");
					addressInfos.add(info);
				}
			}
		}

		return addressInfos;
	}

	public static String convertMoneyString(double money, String expstr) {

		// A NaN amount prints as its string form, which is caught here to return "0".
		if ("NaN".equals(money + ""))
			return "0";

		if (StringUtils.isEmpty(expstr))
			expstr = "###,###,###,###,##0.0";

		DecimalFormat df = new DecimalFormat();
		df.applyPattern(expstr);
		String str = df.format(money);
		return str;
	}

	public static String convertMoney2String(double money) {

		return convertMoneyString(money, "###,###,###,###,##0.00");
	}

	/**
	 * Reads data as hex byte pairs and returns the character offsets of the first two 7E bytes, or
	 * -1 for any not found; "017E02037E" gives {2, 8}. A trailing odd character is ignored.
	 */
	public static int[] getCmdFlagIndex(String data) {

		int i = 0;
		int length = data.length() / 2;
		int preIndex = -1;
		int postIndex = -1;

		for (i = 0; i < length; i++) {

			String str = data.substring(i * 2, i * 2 + 2).toUpperCase();
			if ("7E".equals(str)) {
				if (preIndex >= 0) {
					postIndex = i * 2;
					break;
				} else
					preIndex = i * 2;
			}

		}

		int[] temp = { preIndex, postIndex };
		return temp;

	}

	/**
	 * Splits an amount into whole part and a dotted fraction padded to two digits: "12" gives
	 * ["12", ".00"], "12.5" gives ["12", ".50"], "12.345" keeps ".345".
	 */
	public static String[] getCostDetails(String costStr) {

		String[] costDetials;

		if (costStr.indexOf(".") < 0) {
			costDetials = new String[] { costStr, ".00" };
		} else {

			costDetials = costStr.split("\\.");

			String dian="."+costDetials[1];
			if (costDetials[1].length() < 2) {
	
				dian += "0";
			} 
			costDetials[1]=dian;

		}
		return costDetials;
	}

	public static String formatNowDate(String regex) {

		if (StringUtils.isEmpty(regex)) {
			regex = "yyyy/MM/dd HH:mm:ss";
		}
		SimpleDateFormat dtFormat = new SimpleDateFormat(regex);

		return dtFormat.format(new Date());

	}

	/**
	 * Statuses 4, 5, 6, 8 and 12 count as finished; every other value does not.
	 */
	public static boolean isOrderFinish(int order_status) {
		boolean isfinish = false;
		if (order_status == 4
				|| order_status == 5
				|| order_status == 6
				|| order_status == 8
				|| order_status == 12)
			isfinish = true;
		return isfinish;
	}
	
	public static String getCostDetailsUrl(String startAddr,
		
			String startlat,
			String startLng,
			String endAddr,
			String endlat,
			String endLng,
			String carType,
			String useCarTime,
			String userID){
		// Every value passes through encodeParam for UTF-8 URL encoding; note the query lists the
		// longitude before the latitude for each end.
		String url ="http://api.taxi.example:8061/EstimatedCost.html?__from=android"+"&startAddr=" +encodeParam(startAddr) + "&startlng=" +encodeParam(startLng)+"&startlat="+encodeParam(startlat)+"&endAddr="+encodeParam(endAddr)+"&endlng="+encodeParam(endLng)+"&endlat="+encodeParam(endlat)+"&cartype="+encodeParam(carType)+"&userCarTime="+encodeParam(useCarTime)+"&userId="+encodeParam(userID);
		
		
		return url;
	}

	private static String encodeParam(String value) {
		if (value == null)
			return null;
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Keeps the raw value if UTF-8 is reported unsupported.
			return value;
		}
	}

}
