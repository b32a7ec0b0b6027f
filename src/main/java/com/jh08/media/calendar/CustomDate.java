/*
 * Holds a calendar day as plain public fields and turns it into a sortable text key, a display
 * string or a day-by-day comparison. The no-argument constructor reads the device clock.
 */
package com.jh08.media.calendar;

import java.util.Calendar;

/**
 * A calendar day: year, month (1-12) and day of the month.
 */
public class CustomDate {
	public int year;
	public int month;
	public int day;

	public CustomDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	/** Today. */
	public CustomDate() {
		Calendar c = Calendar.getInstance();
		this.year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to keep months in 1-12.
		this.month = c.get(Calendar.MONTH) + 1;
		this.day = c.get(Calendar.DAY_OF_MONTH);
	}

	/** The same day number in another month of the same year. */
	public static CustomDate modifyDayForObject(CustomDate date, int day) {
		// Year and month are copied from date, and only the day is replaced.
		return new CustomDate(date.year, date.month, day);
	}

	/** "yyyyMMdd", the form the media lists key their days by. */
	public String toKey() {
		// Fields are zero-padded under a fixed locale so the digits stay ASCII, so month 3 and day
		// 5 become "03" and "05".
		return String.format(java.util.Locale.US, "%04d%02d%02d", year, month, day);
	}

	public boolean isSameDay(CustomDate other) {
		// A null other gives false rather than throwing.
		return other != null && other.year == year && other.month == month && other.day == day;
	}

	@Override
	public String toString() {
		return year + "-" + month + "-" + day;
	}
}
