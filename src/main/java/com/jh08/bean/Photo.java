/*
 * Groups picture entries under one date string so that groups and entries can be sorted. Photo
 * sorts by date and PhotoInfo sorts by time, and both compare raw strings lexically.
 */
package com.jh08.bean;

import java.util.ArrayList;

public class Photo implements Comparable<Photo> {
	public String date;
	/**
	 * PhotoInfo entries belonging to this date. It starts empty and is never null unless
	 * reassigned, since the field is public.
	 */
	public ArrayList<PhotoInfo> Info = new ArrayList<PhotoInfo>();
	public ArrayList<String> photoUrlList = new ArrayList<String>();

	public static class PhotoInfo implements Comparable<PhotoInfo> {
		public int groupId;
		public String path;
		public int index;//图片索引
		public boolean type;//图片类型
		public String time;//图片详细时间
		public MediasData media;
		public boolean isChoose = false;
		
		@Override
		public int compareTo(PhotoInfo another) {
			// Ascending order by the time string. A null time on either side throws
			// NullPointerException from String.compareTo.
			return time.compareTo(another.time);
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null || !obj.getClass().equals(this.getClass())) {
				return super.equals(obj);
			}
			PhotoInfo refresh = (PhotoInfo) obj;
			if ((refresh == null && this == null) || refresh.time == null || !refresh.time.equals(this.time)) {
				return super.equals(obj);
			}
			return super.equals(obj);
		}
	}

	@Override
	public int compareTo(Photo another) {
		// The operands are swapped, so sorting gives descending order: dates "b" and "a" come out
		// as "b", then "a".
		return another.date.compareTo(this.date);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !obj.getClass().equals(this.getClass())) {
			return super.equals(obj);
		}
		Photo refresh = (Photo) obj;
		if ((refresh == null && this == null) || refresh.date == null || !refresh.date.equals(this.date)) {
			return super.equals(obj);
		}
		return super.equals(obj);
	}

}
