/*
 * Every formatter is built fresh in the US locale, with the camera offset turned into a GMT zone
 * when one is given, so calls from different threads never share a SimpleDateFormat. The methods
 * that take millis as a String parse it first and throw NumberFormatException on text that isn't a
 * whole number. writePrintfData appends one stamped line per call to a file at the root of
 * external storage and swallows any failure.
 */
package com.jh08.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formatting. The offset arguments are camera time zone offsets such as "+08:00"; an empty
 * or null offset formats in the phone's own zone.
 */
public class DateUtils {

	private static final String PRINTF_FILE = "printf_log.txt";

	private static String format(long millis, String pattern, String offset) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
		if (offset != null && offset.trim().length() > 0) {
			// An offset like +08:00 becomes GMT+08:00. Text that TimeZone can't read falls back to
			// GMT, not to the phone's zone.
			sdf.setTimeZone(TimeZone.getTimeZone("GMT" + offset.trim()));
		}
		return sdf.format(new Date(millis));
	}

	/** "yyyyMMdd": the day key of an event. */
	public static String getDateTimeByMillisecond(String millis, String offset) {
		return format(Long.parseLong(millis), "yyyyMMdd", offset);
	}

	/** "yyyyMMdd-HH:mm:ss": an event's day and time. */
	public static String getDateTimeByMillisecond_HMS(String millis, String offset) {
		return format(Long.parseLong(millis), "yyyyMMdd-HH:mm:ss", offset);
	}

	/** "yyyyMMddHHmmss": the time part of a file name. */
	public static String getDateTimeByMillisecondHMS(String millis, String offset) {
		return format(Long.parseLong(millis), "yyyyMMddHHmmss", offset);
	}

	/** Day heading, e.g. 2024年05月01日. */
	public static String getDateTimeByMillisecond3(long millis) {
		// The escaped characters are the year, month and day suffixes shown in the examples above.
		return format(millis, "yyyy\u5e74MM\u6708dd\u65e5", null);
	}

	/** Month heading, e.g. 2024年05月. */
	public static String getDateTimeByMillisecond4(long millis) {
		return format(millis, "yyyy\u5e74MM\u6708", null);
	}

	/** Year heading, e.g. 2024年. */
	public static String getDateTimeByMillisecond5(long millis) {
		return format(millis, "yyyy\u5e74", null);
	}

	public static Date parseDatetime(String datetime, String pattern) throws ParseException {
		// Parsed in the phone's default zone, since no zone is set.
		return new SimpleDateFormat(pattern, Locale.US).parse(datetime);
	}

	/** Today as "yyyy-MM-dd". */
	public static String currentDate() {
		return format(System.currentTimeMillis(), "yyyy-MM-dd", null);
	}

	/** Now as "yyyyMMddHHmmss", used to name snapshots. */
	public static String currentDatetime() {
		return format(System.currentTimeMillis(), "yyyyMMddHHmmss", null);
	}

	/** Appends a time-stamped line to the debug log on external storage. */
	public static void writePrintfData(String data) {
		FileWriter writer = null;
		try {
			File file = new File(Environment.getExternalStorageDirectory(), PRINTF_FILE);
			// true opens the file in append mode, so the log grows across calls and across runs.
			writer = new FileWriter(file, true);
			writer.write(format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss", null) + " " + data + "\n");
		} catch (Exception e) {
			// Any failure is only printed, and the caller never learns the line was lost.
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					// Closing in finally flushes the line and frees the file even when the write
					// failed.
					writer.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
