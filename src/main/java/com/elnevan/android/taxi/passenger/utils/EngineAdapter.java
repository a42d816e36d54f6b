/*
 * Translates rating levels between the server's service codes and local levels 1 to 5, and gives
 * each local level its Chinese description.
 */
package com.elnevan.android.taxi.passenger.utils;

/**
 * 类说明：用于与命令或消息的对应适配
 */
public class EngineAdapter {

	/**
	 * Levels outside 1 to 5 return an empty string.
	 */
	public static String getLevelDesc(int level){
		String result = "";
		switch (level) {
		case 1:
			result = "不满意";
			break;
		case 2:
			result = "一般";
			break;
		case 3:
			result = "满意";
			break;
		case 4:
			result = "比较满意";
			break;
		case 5:
			result = "非常满意";
			break;
		default:
			break;
		}
		return result;
	}
	
	/**
	 * Service codes 0 to 4 map to local levels 5, 3, 1, 2 and 4, and unknown codes give 0.
	 */
	public static int changeevServiceLevelToLocL(int slevel){
		int wl = 0;
		switch (slevel) {
		case 0:
			wl = 5;//非常满意
			break;
		case 1:
			wl = 3;//满意
			break;
		case 2:
			wl = 1;//不满意
			break;
		case 3:
			wl = 2;//一般
			break;
		case 4:
			wl = 4;//比较满意
			break;
		default:
			break;
		}
		return wl;
	}
	
	/**
	 * Inverts the mapping above, so local levels 1 to 5 become codes 2, 3, 1, 4 and 0. Other
	 * values also give 0, the same code as level 5.
	 */
	public static int changeLocLevToServiceLevel(int llev){
		int wl = 0;
		switch (llev) {
		case 1:
			wl = 2;//不满意
			break;
		case 2:
			wl = 3;//一般
			break;
		case 3:
			wl = 1;//满意
			break;
		case 4:
			wl = 4;//比较满意
			break;
		case 5:
			wl = 0;//非常满意
			break;
		default:
			break;
		}
		return wl;
	}
}
