package com.jh08.media.calendar;

public class CustomDate {
	public int year;
	public int month;
	public int day;
}
