/*
 * Converts between epoch milliseconds and date-time text using its own Gregorian arithmetic rather
 * than a formatter. date2String shifts the timestamp by the local zone's raw offset and splits it
 * into whole days and seconds of the day. It then walks year by year and month by month from
 * 1970/1/1 and fills the yyyy, MM, dd, HH, mm and ss tokens of a style pattern. string2LongDate
 * reverses this by reading fixed-width fields at the positions of those tokens in the style and
 * subtracting the same offset, which is read once when the class loads.
 */
package com.drasatro.frame.utils;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Locale;

public class MXUtilsDateTime {
	public static final String DATE_YMDHMS = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_YMDHM = "yyyy-MM-dd HH:mm";
	public static final String DATE_YMD = "yyyy-MM-dd";
	public static final String DATE_YMD_ = "yyyyMMdd";
	public static final String DATE_MD = "MM-dd";
	public static final String DATE_MDHM = "MM-dd HH:mm";
	public static final String DATE_HM = "HH:mm";
	public static final String DATE_YMDHMS_CHINA = "yyyy年MM月dd日 HH:mm:ss";
	public static final String DATE_YMDHM_CHINA = "yyyy年MM月dd日 HH:mm";
	public static final String DATE_YMD_CHINA = "yyyy年MM月dd日";
	public static final String DATE_MDHM_CHINA = "MM月dd日 HH:mm";
	public static final String DATE_DHM_CHINA = "dd日 HH:mm";


	/**
	 * getRawOffset excludes daylight saving, so the shift is the zone's standard offset only; the
	 * field is public and not final, and any change moves both conversions.
	 */
	public static int TIME_OFF_SET = 0;
	static {
		TIME_OFF_SET = Calendar.getInstance().getTimeZone().getRawOffset();
	}

	public static String getCurrentDate() {
		// The default style prints year, month and day with Chinese unit characters.
		return getCurrentDate(DATE_YMD_CHINA);
	}

	public static String getCurrentDate(String style) {
		return date2String(System.currentTimeMillis(), style);
	}

	public static Timestamp getCurrentTimestamp() {
		return new Timestamp(System.currentTimeMillis());
	}

	/**
	 * 年月日时分秒都是2位数，时间字符串都是本地格式
	 *
	 * @param time
	 * @return
	 */
	public static String date2String(long time, String style) {
		time += TIME_OFF_SET;//将时间戳和时区计算出
		// 以下默认都是0点起，也就是1970/1/1 0:0:0
		// 前面是代表到达00:00:00之前
		// Leftover milliseconds are dropped (floored): 1500 ms gives second 1, -500 ms gives -1.
		long totalsecond = Math.floorDiv(time, 1000);// 总共秒数
		int second;// 秒 0~59
		int minute;// 分 0~59
		int hour;// 时 0~23
		int totalDay;// 总天数
		// For non-negative seconds, plain division and remainder peel off seconds, minutes and
		// hours; for example 90061 seconds gives day 1 at 01:01:01.
		if (totalsecond >= 0) {
			second = (int) (totalsecond % 60);
			long totalMinute = totalsecond / 60;
			minute = (int) (totalMinute % 60);
			long totalHour = totalMinute / 60;
			hour = (int) (totalHour % 24);
			totalDay = (int) (totalHour / 24);
		} else {
			// Java's % keeps the dividend's sign, so adding one day gives the seconds since that
			// day's midnight: -1 gives 86399, which is 23:59:59, while -86400 gives 86400, whose
			// hour 24 % 24 wraps to 0.
			long daySeconds = totalsecond % (60 * 60 * 24) + 24 * 60 * 60;
			second = Math.abs((int) (daySeconds % 60));
			minute = Math.abs((int) (daySeconds / 60 % 60));
			hour = Math.abs((int) (daySeconds / 60 / 60 % 24));
			// Division truncates toward zero, so -1 second gives totalDay 0; lastDay below
			// corrects this.
			totalDay = (int) (totalsecond / 60 / 60 / 24);
		}

		int year;
		int month;
		int day;// 天 日期
		// 以下默认都是0点起，也就是1970/1/1 0:0:0
		// 前面是代表到达00:00:00之前
		if (totalsecond >= 0) {
			// goDays is the day index where the next year begins and tempday the index where the
			// current year began; for example totalDay 365 passes the loop once, giving year 1971
			// with tempday 365.
			year = 1970;
			int goDays = 365;
			int tempday = 0;
			while (goDays <= totalDay) {
				tempday = goDays;
				year++;
				if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
					goDays += 366;
				} else {
					goDays += 365;
				}
			}
			month = 1;
			// Each month step raises month first and then adds that month's length, so goDays
			// marks the start of the following month.
			goDays = tempday + 31;
			while (goDays <= totalDay) {
				tempday = goDays;
				month++;
				if (month == 2) {
					if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
						goDays += 29;
					} else {
						goDays += 28;
					}
				} else if (month > 2 && month < 8) {
					// For March to July, 30 + month % 2 gives 31, 30, 31, 30, 31; for August to
					// December, 31 - month % 2 gives 31, 30, 31, 30, 31.
					goDays += 30 + month % 2;
				} else {
					goDays += 31 - month % 2;
				}
			}
			// Days are 1-based, so totalDay equal to tempday is the first day of the month.
			day = totalDay - tempday + 1;
		} else {
			year = 1970;
			int goDays = 0;
			int tempday = 0;
			// The actual day, counted from 1970/1/1, is one less than totalDay unless the time is exactly midnight.
			int lastDay = (totalsecond % (60 * 60 * 24) == 0) ? totalDay : totalDay - 1;
			// Steps back whole years until the start of the year (tempday, a negative value) is
			// at or before lastDay.
			while (lastDay < goDays) {
				year--;
				if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
					goDays -= 366;
				} else {
					goDays -= 365;
				}
				tempday = goDays;
			}
			// Trace for -1 second: lastDay is -1, the year walk stops at 1969 with tempday -365,
			// the month walk ends with month 12 starting at -31, and the day is 0 - (-31) = 31.
			month = 1;
			goDays = tempday + 31;
			while (goDays <= lastDay) {
				tempday = goDays;
				month++;
				if (month == 2) {
					if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
						goDays += 29;
					} else {
						goDays += 28;
					}
				} else if (month > 2 && month < 8) {
					goDays += 30 + month % 2;
				} else {
					goDays += 31 - month % 2;
				}
			}
			// At exact midnight totalDay is already the true day and gets the usual +1; otherwise
			// totalDay is one too high, so nothing is added.
			if (totalsecond % (60 * 60 * 24) == 0) {
				day = totalDay - tempday + 1;
			} else {
				day = totalDay - tempday;
			}
		}
		// Tokens are replaced as regexes, in this order and case-sensitively, so "MM" (month) and
		// "mm" (minute) stay distinct; the year is not padded, the other fields are padded to two
		// digits, and other text in style is left as it is.
		return style.replaceAll("yyyy", String.valueOf(year)).replaceAll("MM", String.format(Locale.getDefault(), "%02d", month)).replaceAll("dd", String.format(Locale.getDefault(), "%02d", day)).replaceAll("HH", String.format(Locale.getDefault(), "%02d", hour)).replaceAll("mm", String.format(Locale.getDefault(), "%02d", minute)).replaceAll("ss", String.format(Locale.getDefault(), "%02d", second));
	}

	/**
	 * 默认是yyyy-MM-dd模式的时间
	 *
	 * @param time
	 * @return
	 */
	public static String date2String(long time) {
		return date2String(time, DATE_YMD);
	}

	/**
	 * 默认是yyyy-MM-dd HH:mm:ss模式的时间
	 *
	 * @param time
	 * @return
	 */
	public static String date2String(Timestamp time) {
		return date2String(time.getTime(), DATE_YMDHMS);
	}

	public static Timestamp string2TimeStamp(String datetime) {
		// Timestamp.valueOf accepts only the JDBC form yyyy-[m]m-[d]d hh:mm:ss[.f...] and throws
		// IllegalArgumentException for anything else.
		return Timestamp.valueOf(datetime);
	}

	public static long string2LongDate(String datetime) {
		// With the default Chinese style, the year is read from index 0, the month from 5 and the
		// day from 8, because 年 and 月 take one character each.
		return string2LongDate(datetime, DATE_YMD_CHINA);
	}

	/**
	 *
	 * @param datetime
	 * @param style
	 *            时间格式，如yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static long string2LongDate(String datetime, String style) {
		// Each field is read at the same index as its token in style, so datetime must line up
		// with style character by character; a token absent from style gives -1, and its field is
		// skipped.
		int yearPosition = style.indexOf("yyyy");
		int monthPosition = style.indexOf("MM");
		int dayPosition = style.indexOf("dd");
		int hoursPosition = style.indexOf("HH");
		int minutesPosition = style.indexOf("mm");
		int secondsPosition = style.indexOf("ss");
		long dayCount = 0;// 距1970/1/1的总天数
		long secondsCount = 0;// 当天已过的秒数
		// Fields are nested: a later field is read only when every earlier one was found, and each
		// skipped field adds nothing, which leaves month 1, day 1 or time 00:00:00.
		if (yearPosition != -1 && yearPosition < datetime.length()) {
			int tempYear = Integer.parseInt(datetime.substring(yearPosition, yearPosition + 4), 10);// 年
			int timeOffset = tempYear - 1970;
			if (timeOffset >= 0) {
				for (int year = 1970; year < tempYear; year++) {
					if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
						dayCount += 366;
					} else {
						dayCount += 365;
					}
				}
			} else {
				// Before 1970, the days of each year from tempYear up to 1969 are subtracted, so
				// tempYear 1969 alone gives -365.
				for (int year = tempYear; year < 1970; year++) {
					if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
						dayCount -= 366;
					} else {
						dayCount -= 365;
					}
				}
			}
			if (monthPosition != -1 && monthPosition < datetime.length()) {
				int tempMonth = Integer.parseInt(datetime.substring(monthPosition, monthPosition + 2), 10);
				// Adds the full lengths of the months before tempMonth, checking February against
				// tempYear; month 3 in a leap year adds 31 + 29 = 60.
				for (int i = 1; i < tempMonth; i++) {
					if (i == 1) {
						dayCount += 31;
					} else if (i == 2) {
						if ((tempYear % 4 == 0 && tempYear % 100 != 0) || tempYear % 400 == 0) {
							dayCount += 29;
						} else {
							dayCount += 28;
						}
					} else if (i > 2 && i < 8) {
						dayCount += 30 + i % 2;
					} else {
						dayCount += 31 - i % 2;
					}
				}
				if (dayPosition != -1 && dayPosition < datetime.length()) {
					int tempDay = Integer.parseInt(datetime.substring(dayPosition, dayPosition + 2), 10);
					// Day 1 adds nothing, because the year and month offsets already point at the
					// first day.
					dayCount += tempDay - 1;
					if (hoursPosition != -1 && hoursPosition < datetime.length()) {
						int tempHour = Integer.parseInt(datetime.substring(hoursPosition, hoursPosition + 2), 10);
						secondsCount += 60 * 60 * tempHour;
						if (minutesPosition != -1 && minutesPosition < datetime.length()) {
							int tempMinute = Integer.parseInt(datetime.substring(minutesPosition, minutesPosition + 2), 10);
							secondsCount += 60 * tempMinute;
							if (secondsPosition != -1 && secondsPosition < datetime.length()) {
								int tempSecond = Integer.parseInt(datetime.substring(secondsPosition, secondsPosition + 2), 10);
								secondsCount += tempSecond;
							}
						}
					}
				}
			}
		}
		// Subtracting the offset undoes the shift that date2String adds, turning the local field
		// values into epoch milliseconds.
		return (dayCount * 24 * 60 * 60 + secondsCount) * 1000 - TIME_OFF_SET;
	}
	
	public static String getTime(long startTime, long endTime) {
		long time = endTime - startTime;
		// The difference is read as seconds: 3725 gives "01:02:05", and hours are not capped at
		// 24.
		int hours = (int)(time / 3600);
		int minutes = (int)(time % 3600) / 60;
		int seconds = (int)(time % 3600) % 60;
		return String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
	}
}
