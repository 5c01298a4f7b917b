/*
 * Turns timestamps laid out as "yyyy-MM-dd HH:mm:ss" into short display text relative to the
 * current clock, and reports the current day of month and the length of the current month. getDate
 * and getallDate slice the input and the getNowDate string at the same fixed offsets and walk the
 * same year, month and day comparison. getDate keeps the hour and minute in every branch, while
 * getallDate keeps them only for today.
 */
package com.norrorix.album.store.utils.date;

import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	public static String getDate(String result) {
		String[] date1 = result.split(":");
		// Only a string containing exactly two colons is reformatted; any other input comes back
		// unchanged. The substring offsets assume the fixed layout produced by getNowDate.
		if (date1.length == 3) {
			String year = result.substring(0, 4);
			String month = result.substring(5, 7);
			String day = result.substring(8, 10);
			String hour = result.substring(11, 13);
			String min = result.substring(14, 16);
			String nowdate = getNowDate();
			String nowyear = nowdate.substring(0, 4);
			String nowmonth = nowdate.substring(5, 7);
			String nowday = nowdate.substring(8, 10);
			if ((Integer.valueOf(year) - Integer.valueOf(nowyear)) == 0) {
				if ((Integer.valueOf(month) - Integer.valueOf(nowmonth)) == 0) {
					// Yesterday and the day before are found only inside the same month, by
					// subtracting days of month. With today the 12th, an input on the 11th gives 1
					// and shows "昨天 14:07". An input on the last day of the previous month falls
					// into the month-mismatch branch and shows "MM-dd HH:mm". A later day in the
					// same month falls to the final else.
					if ((Integer.valueOf(day) - Integer.valueOf(nowday)) == 0) {
						result = hour + ":" + min;
					} else if (Integer.valueOf(nowday)
							- Integer.valueOf(day) == 1) {
						result = "昨天 " + hour + ":" + min;
					} else if (Integer.valueOf(nowday)
							- Integer.valueOf(day) == 2) {
						result = "前天 " + hour + ":" + min;
					} else {
						result = month + "-" + day + " " + hour + ":" + min;
					}
				} else {
					result = month + "-" + day + " " + hour + ":" + min;
				}
			} else {
				result = year + "-" + month + "-" + day + " " + hour + ":"
						+ min;
			}
		}
		return result;
	}

	public static String getallDate(String result) {
		String[] date1 = result.split(":");
		if (date1.length == 3) {
			String year = result.substring(0, 4);
			String month = result.substring(5, 7);
			String day = result.substring(8, 10);
			String hour = result.substring(11, 13);
			String min = result.substring(14, 16);
			String nowdate = getNowDate();
			String nowyear = nowdate.substring(0, 4);
			String nowmonth = nowdate.substring(5, 7);
			String nowday = nowdate.substring(8, 10);
			if ((Integer.valueOf(year) - Integer.valueOf(nowyear)) == 0) {
				if ((Integer.valueOf(month) - Integer.valueOf(nowmonth)) == 0) {
					// The same comparison as getDate, but yesterday and the day before show only
					// the word, and older dates drop the time.
					if ((Integer.valueOf(day) - Integer.valueOf(nowday)) == 0) {
						result = hour + ":" + min;
					} else if (Integer.valueOf(nowday)
							- Integer.valueOf(day) == 1) {
						result = "昨天";
					} else if (Integer.valueOf(nowday)
							- Integer.valueOf(day) == 2) {
						result = "前天";
					} else {
						result = month + "-" + day;
					}
				} else {
					result = month + "-" + day;
				}
			} else {
				result = year + "-" + month + "-" + day;
			}
		}
		return result;
	}

	/**
	 * 获取当前月份有多少天
	 */
	public static int getDayOfmonth() {
		// dayOfMonth starts at 0, so the parsed string names day 1 of the month.
		// android.text.format.Time counts months from zero, hence the +1. A parse failure leaves
		// the result at 0.
		int dayOfMonth = 0;
		Time t = new Time();
		t.setToNow();
		int Year = t.year;
		int Month = t.month;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		try {
			date = sdf.parse(String.valueOf(Year) + "-"
					+ String.valueOf(Month + 1) + "-"
					+ String.valueOf(dayOfMonth + 1));
			Calendar ca = Calendar.getInstance();
			ca.setTime(date);
			// getActualMaximum gives the real length of the month, for example 28 or 29 for
			// February depending on the year.
			dayOfMonth = ca.getActualMaximum(Calendar.DAY_OF_MONTH);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dayOfMonth;
	}

	public static int getCurrentDate() {
		Time t = new Time();
		t.setToNow();
		// Time.monthDay is the 1-based day of the month.
		return t.monthDay;
	}

	public static String getNowDate() {
		// This pattern fixes the offsets that getDate and getallDate slice with: year at 0–4,
		// month at 5–7, day at 8–10.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date()).toString();
	}
}
