/*
 * Formats times for display: time elapsed since a date, mm:ss timers, durations in minutes and
 * seconds, date and weekday labels, and day counts up to a yyyy-MM-dd deadline for VIP remaining
 * days and extensions. getdaysBetween is the shared piece, and both daysBetween and addDay decide
 * expiry from it.
 */
package com.norrorix.album.store.utils.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 时间显示: 相对时间(刚刚, x分钟前...), 计时, 日期分组, VIP剩余天数
 */
public class RelativeDateFormat {

	private static final long ONE_MINUTE = 60000L;
	private static final long ONE_HOUR = 3600000L;
	private static final long ONE_DAY = 86400000L;
	private static final String[] WEEKS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/** 相对当前的时间 **/
	public static String format(Date date) {
		// A date in the future gives a negative delta, which shows as 刚刚.
		long delta = new Date().getTime() - date.getTime();
		if (delta < ONE_MINUTE) {
			return "刚刚";
		}
		if (delta < ONE_HOUR) {
			return delta / ONE_MINUTE + "分钟前";
		}
		if (delta < ONE_DAY) {
			return delta / ONE_HOUR + "小时前";
		}
		// The steps come from elapsed milliseconds, not calendar days, so 25 hours ago is 昨天.
		// Months count as 30 days, so 45 days gives 1个月前; a year is 365 days.
		if (delta < 2 * ONE_DAY) {
			return "昨天";
		}
		if (delta < 30 * ONE_DAY) {
			return delta / ONE_DAY + "天前";
		}
		if (delta < 365 * ONE_DAY) {
			return delta / (30 * ONE_DAY) + "个月前";
		}
		return delta / (365 * ONE_DAY) + "年前";
	}

	/** 计时显示 mm:ss **/
	public static String format(long millis) {
		long seconds = millis / 1000;
		// Minutes are not capped at 60: 3725000 ms gives 62:05.
		return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
	}

	/** 时长文字, 如 15秒, 1分30秒 **/
	public static String formatDuring(long millis) {
		long seconds = millis / 1000;
		if (seconds < 60) {
			return seconds + "秒";
		}
		// 90 s gives 1分30秒, and 120 s gives 2分 with the zero seconds dropped.
		return seconds / 60 + "分" + (seconds % 60 == 0 ? "" : seconds % 60 + "秒");
	}

	/** "yyyy-MM-dd HH:mm:ss" 转为相对时间, 无法解析时为空串 **/
	public static String chuliTime(String addtime) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return format(sdf.parse(addtime));
		} catch (Exception e) {
			return "";
		}
	}

	/** 修改时间转为日期(分组用) **/
	public static String chageToDate(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/** 修改时间转为日期和星期: date, week **/
	public static HashMap<String, String> chageToDate2(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("date", new SimpleDateFormat("yyyy年MM月dd日").format(calendar.getTime()));
		// DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 indexes WEEKS starting at 星期日.
		map.put("week", WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
		return map;
	}

	/** 今天到截止日期的天数, 已过期为负, 日期无法解析时为-1 **/
	public static int getdaysBetween(String deadline) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date end = sdf.parse(deadline);
			// Today is formatted and parsed back to drop the time of day. Both dates are then at
			// midnight, so the division gives whole days: a deadline of tomorrow gives 1, and
			// today gives 0.
			Date today = sdf.parse(sdf.format(new Date()));
			return (int) ((end.getTime() - today.getTime()) / ONE_DAY);
		} catch (ParseException e) {
			return -1;
		}
	}

	/** VIP剩余天数文字 **/
	public static String daysBetween(String deadline) {
		int days = getdaysBetween(deadline);
		return (days < 0 ? 0 : days) + "天";
	}

	/** 联通包月VIP剩余天数文字 **/
	public static String unicomdaysBetween(String deadline) {
		return daysBetween(deadline);
	}

	/** 截止日期加上天数; 截止日期为空或已过期时从今天算起 **/
	public static String addDay(String deadline, int days) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		// A past deadline counts from today, so adding 30 days to last month's deadline gives
		// today plus 30. A valid, unexpired deadline is extended from its own date.
		if (getdaysBetween(deadline) >= 0) {
			try {
				calendar.setTime(sdf.parse(deadline));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return sdf.format(calendar.getTime());
	}
}
