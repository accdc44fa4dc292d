/*
 * Formats the current time and reformats date strings for display, using the device's default time
 * zone and locale through Calendar and SimpleDateFormat. The string reformatters return an empty
 * string for null or empty input, and null when the text does not match the expected pattern. The
 * day-of-week helpers map Calendar's 1 (Sunday) to 7 (Saturday) onto Korean weekday names.
 */
package com.lorritia.smartnotice.util;

import com.lorritia.smartnotice.common.Global;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	
	/** - 현재시간 구하기 */
	public static String getToday(){
		Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        // Hour-level stamp: at 14:37 this gives the yyyyMMdd date followed by 14.
        SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMddHH");
        String today = format1.format(date);
        return today;
	}
	
	/** - 현재 날짜 구하기 */
	public static String getTodayWithAttend(){		
		Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
        String today = format1.format(date);
        
        return today;
	}
		
	/** - 현재 날짜 구하기  */
	public static String getBaseDate(){		
		Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        // Produces the same yyyyMMdd output as getTodayWithAttend.
        SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
        String today = format1.format(date);
        
        return today;
	}
	
	/** - 현재 년.월 구하기  */
	public static String getCurrentYearMonth(){		
		Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy.MM");
        String today = format1.format(date);
        
        return today;
	}
	
	/** - 18시 전이면 오늘 6시, 이후면 오늘 18시를 기준시간으로 구하기  */
	public static String getMiddleTempDatetime(){
		
		Calendar cal = Calendar.getInstance();	
		
		// HOUR_OF_DAY runs from 0 to 23, so 00:00–17:59 map to 06:00 and 18:00–23:59 map to 18:00,
		// both on the same day; 14:37 yields the date followed by 0600. Seconds are left
		// unchanged, but the pattern does not print them.
		int hourOfDay= cal.get(Calendar.HOUR_OF_DAY);
		if (hourOfDay < 18){
			cal.set(Calendar.HOUR_OF_DAY,6); 			
		} else {
			cal.set(Calendar.HOUR_OF_DAY,18);
		}
	
		cal.set(Calendar.MINUTE, 0);
		
		Date date = cal.getTime();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
		String baseTime = format.format(date);
		
		return baseTime;
	}
	
	/** - 현재시간에서 1시간 전의 정시를 기준시간으로 구하기  */
	public static String getBaseTime(){
		Calendar cal = Calendar.getInstance();
        // The hour is subtracted before the minutes are zeroed, so 14:37 gives 1300; at 00:20,
        // Calendar rolls back to 23:00 of the previous day and this returns 2300.
        cal.add(Calendar.HOUR_OF_DAY, -1); 
        
        cal.set(Calendar.MINUTE, 0);
		
		Date date = cal.getTime();
		SimpleDateFormat format = new SimpleDateFormat("HHmm");
		String baseTime = format.format(date);
		
		return baseTime;
	}
	
	/** - 현재시간에서 1시간을 뺀 기준시간 문자열 구하기  */
	public static String getSimpleFormatToday(){
		Calendar cal = Calendar.getInstance();
		// Minutes are not zeroed here, but the pattern prints only the hour, so 14:37 shows as
		// 13시.
		cal.add(Calendar.HOUR_OF_DAY, -1);
		Date date = cal.getTime();
		SimpleDateFormat format = new SimpleDateFormat("yyyy년 MM월dd일 HH시 기준");
		String today = format.format(date);
		
		return today;
	}
	
	
	public static String getSimpleFormatDate(String strDate) {
		String date = "";

		if (strDate == null || strDate.equals("")) {
			date = "";
		} else {
			try {
				// Expects 14 digits in yyyyMMddHHmmss order and returns them with dots, a space
				// and colons. Text that does not parse is logged and gives null. The parser is
				// lenient, so an out-of-range field such as month 13 rolls into the next year
				// instead of failing.
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
				Date formatDate = format.parse(strDate);
				SimpleDateFormat returnformat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
				date = returnformat.format(formatDate);
			} catch (ParseException e) {
				e.printStackTrace();
				date = null;
			}
		}

		return date;
	}
	
	public static String getAcadFormatDate(String strDate) {
		String date = "";

		if (strDate == null || strDate.equals("")) {
			date = "";
		} else {
			try {
				// Same scheme as getSimpleFormatDate, applied to an 8-digit yyyyMMdd input; this
				// one and the next two differ only in their output pattern.
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
				Date formatDate = format.parse(strDate);
				SimpleDateFormat returnformat = new SimpleDateFormat("yyyy.MM.dd");
				date = returnformat.format(formatDate);
			} catch (ParseException e) {
				e.printStackTrace();
				date = null;
			}
		}

		return date;
	}
	
	public static String getMyPointDate(String strDate) {
		String date = "";

		if (strDate == null || strDate.equals("")) {
			date = "";
		} else {
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
				Date formatDate = format.parse(strDate);
				SimpleDateFormat returnformat = new SimpleDateFormat("yyyy-MM-dd");
				date = returnformat.format(formatDate);
			} catch (ParseException e) {
				e.printStackTrace();
				date = null;
			}
		}

		return date;
	}
	
	public static String getVbankEndDate(String strDate) {
		String date = "";

		if (strDate == null || strDate.equals("")) {
			date = "";
		} else {
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
				Date formatDate = format.parse(strDate);
				SimpleDateFormat returnformat = new SimpleDateFormat("yyyy년 MM월 dd일");
				date = returnformat.format(formatDate);
			} catch (ParseException e) {
				e.printStackTrace();
				date = null;
			}
		}

		return date;
	}
	
	public static String getVbankEndTime(String strTime) {
		String time = "";

		if (strTime == null || strTime.equals("")) {
			time = "";
		} else {
			try {
				// The input is a time only, so the parsed Date falls on the epoch day; this does
				// not matter, since only the hours and minutes are printed.
				SimpleDateFormat format = new SimpleDateFormat("HHmmss");
				Date formatTime = format.parse(strTime);
				SimpleDateFormat returnformat = new SimpleDateFormat("HH시 mm분");
				time = returnformat.format(formatTime);
			} catch (ParseException e) {
				e.printStackTrace();
				time = null;
			}
		}

		return time;
	}
	
	
	public static String getDay(String day) {
		String _day ="0";
		// Left-pads a single character with 0, so "7" becomes "07"; longer strings pass through
		// unchanged, an empty string returns "0", and null throws because length() is called
		// without a check.
		if(day.length() == 1 ) {
			_day +=day;
		}else{
			_day = day;
		}		
		return _day; 
	}
	
	public static String getMonth(String mon) {
		String _month ="0";
		// Same padding rule as getDay, applied to months.
		if(mon.length() == 1 ) {
			_month +=mon;
		}else{
			_month = mon;
		}		
		return _month; 
	}
	
	
	/** - 요일 구하기 */
	public static String getDayOfWeek(String day){
		
		LogUtil.d(Global.TAG, "getDayOfWeek String : " + day);
		String result = "";
		
		// day must not be null; an empty string returns early with "", and any value other than
		// "1" through "7" also yields "".
		if (day.isEmpty()) {
			return result;
		}

		if (day.equals("1")) {
			result = "일요일";
		} else if (day.equals("2")) {
			result = "월요일";
		} else if (day.equals("3")) {
			result = "화요일";
		} else if (day.equals("4")) {
			result = "수요일";
		} else if (day.equals("5")) {
			result = "목요일";
		} else if (day.equals("6")) {
			result = "금요일";
		} else if (day.equals("7")) {
			result = "토요일";
		}
		
		return result;
		
	}
	
	
	/** - 요일 구하기 */
	
	public static String getDayOfWeek(int day){
		LogUtil.d(Global.TAG, "getDayOfWeek int : " + day);
		
		 String dayOfWeek = "";
		 
		 // Values outside 1–7 fall through to default and return an empty string.
		 switch(day) {
		 	case 1 : dayOfWeek ="일요일";
		 		break;
		 	case 2 : dayOfWeek ="월요일";
		 		break;
		 	case 3 : dayOfWeek ="화요일";
		 		break;
		 	case 4 : dayOfWeek ="수요일";
		 		break;
		 	case 5 : dayOfWeek ="목요일";
		 		break;
		 	case 6 : dayOfWeek ="금요일";
		 		break;
		 	case 7 : dayOfWeek ="토요일";
		 		break;
		 	default :
		 			break;
		 }
		
		return dayOfWeek;
		
	}

}
