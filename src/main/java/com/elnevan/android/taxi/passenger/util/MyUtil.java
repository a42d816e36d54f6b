/*
 * Static helpers for user data: mapping a user prefix to a type digit, hashing a user name, and
 * validating phone, age and verification-code strings. They also convert between age/gender tag
 * codes, list positions and display labels, format doubles, and fetch a city list over HTTP for
 * DomXMLReader to parse. A tag code is two digits whose first digit, 1 or 2, isMale reads as the
 * gender. The three tag converters share the same code set, so a change to one must be matched in
 * the others.
 */
package com.elnevan.android.taxi.passenger.util;

import com.elnevan.android.taxi.passenger.entity.City;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.List;

public class MyUtil implements Constant
{
	/**
	 * 根据前缀判断取用户类型“1”为乘客，“2”为司机
	 * 
	 * @param userType
	 * @return
	 */
	public static String getUserType(String userType)
	{
		// Only exactly "p" gives "1"; any other value, including an empty string, gives "2", and
		// null throws NullPointerException.
		if (userType.equals("p"))// 乘客
		{
			return "1";
		}
		else
		{
			return "2";
		}
	}

	/**
	 * 加密处理
	 * 
	 * @param userName
	 * @return
	 */
	public static String getPasword(String userName)
	{
		// A fixed suffix is appended before the name is passed to MD5.makeMD5Str, so the result
		// depends only on userName.
		return MD5.makeMD5Str(userName + "secureCode");

	}
	public static boolean isValidatePhoneNum(String num) 
	{  
       // Accepts exactly 11 digits beginning with 1, such as "13800000000"; matches() tests the
       // whole string, and null throws.
       String regex = "^1[\\d]{10}$";  
       return num.matches(regex);  
    }  
	 /**
	  * 根据列表位置取得年龄性别标签代码
     * 
     * @param position
     */
    public static String reverseTypeToCodeFromPostion(int position) 
    {
            // Positions 0–3 map to 11–14 and positions 5–8 map to 21–24; position 4 and any
            // out-of-range position return "".
            String TypeText = "";
            switch (position) {
            case 0:
                    TypeText = "11";
                    break;
            case 1:
                    TypeText = "12";
                    break;
            case 2:
                    TypeText = "13";
                    break;
            case 3:
            		TypeText = "14";
                    break;
            case 4:
            		TypeText = "";
                    break;
            case 5:
            		TypeText = "21";
        				break;
		    case 6:
		            TypeText = "22";
		            break;
		    case 7:
		            TypeText = "23";
		            break;
		    case 8:
		            TypeText = "24";
		            break;
            }
            return TypeText;
           
    }
	public static String reverseTypeToTxtFromCode(String typeCode)
	{
		String TypeText;
		// null gets the same label as code 13, while unrecognised codes fall to the placeholder
		// label at the end.
		if (typeCode==null) {
			TypeText = "成熟男生";
		}
		else if (typeCode.equals("11")) 
		{
			TypeText = "小正太";
		}else if (typeCode.equals("12")) 
		{
			TypeText = "魅力少年";
		}
		
		else if (typeCode.equals("13")) 
		{
			TypeText = "成熟男生";
		
		}else if (typeCode.equals("14")) 
		{
			TypeText = "大叔";
		}
		else if (typeCode.equals("21")) 
		{
			TypeText = "小萝莉";
		}
		else if (typeCode.equals("22")) 
		{
			TypeText = "花样少女";
		}else if (typeCode.equals("23")) 
		{
			TypeText = "知性熟女";
		
		}else if (typeCode.equals("24")) 
		{
			TypeText = "岁月留香";
		}
		else
		{
			TypeText = "您的标签";
		}
		return TypeText;
	}
	
	/**
	 * 根据年龄性别标签取得对应代码
	 * 
	 * @param typeTxt
	 * @return
	 */
	public static String reverseTypeToCodeFromTxt(String typeTxt)
	{
		// Unmatched text returns "00", which isMale treats as male because its first digit is not
		// 2; null text throws.
		String code = "00";
		if(typeTxt.equals("小正太"))
		{
			code = "11";
		}
		else if(typeTxt.equals("魅力少年"))
		{
			code = "12";
		}
		
		else if(typeTxt.equals("成熟男生"))
		{
			code = "13";
		
		}else if(typeTxt.equals("大叔"))
		{
			code = "14";
		}
		else if(typeTxt.equals("小萝莉"))
		{
			code = "21";
		}
		else if(typeTxt.equals("花样少女"))
		{
			code = "22";
		}else if(typeTxt.equals("知性熟女"))
		{
			code = "23";
		
		}else if(typeTxt.equals("岁月留香"))
		{
			code = "24";
		}
		return code;
	}
	
	/**
	 * 性别判断（根据年龄标签并拆后取得性别判断位（1:男；2:女；第二位数字:取得年龄））
	 * @param typeCode 用户性别类型
	 * @return
	 */
	public static boolean isMale(String typeCode)
	{
		// Only a two-character code that starts with "2" counts as female. null, other lengths and
		// other first characters count as male, so "21" gives false but "2" gives true.
		if (typeCode == null)
		{
			return true;
		}
		else if (typeCode.length() == 2)
		{
			// 根据第一位数字判断性别：1男；2女；
			if (typeCode.substring(0, 1).equals("2"))
			{
				return false;
			}
		}
		// 默认为男
		return true;
	}
	
	
	public static Double formatDouble(double num) 
	{
		// Formats to text and parses it back to keep at most six decimal places, using
		// DecimalFormat's default HALF_EVEN rounding, so 1.23456789 becomes 1.234568.
		DecimalFormat decfmt = new DecimalFormat("##.######");
	    return Double.parseDouble(decfmt.format(num));
	} 
	public static String reverseCommentToCnFromEn(String code) 
    {
    	// Any code other than "miss" or "bad" maps to the positive-rating label; null throws.
    	if (code.equals("miss")) 
    	{
    		return "失约";
		}else if (code.equals("bad")) 
		{
			return "差评";
		}
    	else
    	{
    		return "好评";
		}
		
	}
	public static boolean isValidateAgeNum(String num) 
	{  
       // Requires two digits with no leading zero, so only 10–99 pass.
       String regex = "^[1-9][\\d]{1}$";  
       return num.matches(regex);  
    }
	public static boolean isValidateCode(String  code) 
	{  
       // Requires exactly four digits; leading zeros are allowed.
       String regex = "^[\\d]{4}$";  
       return code.matches(regex);  
    }
	 public static List<City> getCityList(String urlpath) 
	 {
			 List<City> cityList = null;
			try 
			{
				URL url = new URL(urlpath);
				System.out.println("---------- request url get city list--------"+url);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Sets a 10-second read timeout; no connect timeout is set here.
				conn.setReadTimeout(10 * 1000);
				conn.setRequestMethod("GET");
				InputStream inStream = conn.getInputStream();
				cityList = DomXMLReader.readXML(inStream);
			} catch (IOException e) 
			{
				// Only IOException is caught here, and it leaves cityList null; otherwise the list
				// from DomXMLReader.readXML is returned as is.
				e.printStackTrace();
			}

			return cityList;
	}
}
