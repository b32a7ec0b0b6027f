/*
 * Static helpers for an Android app. They show custom toasts and modal dialogs, keeping each in a
 * static field so the matching stop or cancel method can dismiss it later. They convert between
 * bytes, ints and longs in little- and big-endian order. They also decode a device record made of
 * two 8-byte time headers followed by 64-bit little-endian words whose low 60 bits flag single
 * minutes. getList and getUseTime share the same decode steps (split the headers, unpack the bits,
 * cut the array at the stop time); getList then builds canvas points and getUseTime finds the real
 * time for one canvas position.
 */
package com.jh08.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh08.bean.CanvasTime;
import com.jh08.oem_11.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工具类
 */

public class MyUtils {
	/**
	 * Holds only the most recent toast, so cancelToast reaches whichever showToast ran last.
	 */
	private static Toast toast;
	/**
	 * Animations started by the two loading dialogs, kept so the stop methods can halt them.
	 */
	private static AnimationDrawable animationDrawable,animationTextDrawable;
	/**
	 * One static slot per dialog kind: a creat method fills it and the matching stop method
	 * dismisses it and sets it to null. functionDialog2 is shared by creatFunctionDialog2 and
	 * creatFunctionDialog3, so stopFunctionDialog2 closes whichever of them opened last.
	 */
	private static Dialog functionDialog,loadingDialog,loadingTextDialog,functionDialog2;
	
	/**
	 * Changes the message of the open text loading dialog after a 500 ms delay and does nothing
	 * when none is open. new Handler() binds to the calling thread's Looper, so call this from a
	 * thread that has one, such as the main thread.
	 */
	public static void setDialogText(final String txt){
		if(loadingTextDialog!=null){
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// Checked again because stopLoadingTextDialog may run during the 500 ms delay
					// and clear the field.
					if (loadingTextDialog == null) {
						return;
					}
					TextView textView = (TextView) loadingTextDialog.findViewById(R.id.text);
					textView.setText(txt);
				}
			}, 500);
		}
	}
	
	/** 提示信息*/
	public static void showToast(Context context, String text) {
		// Builds the view by hand: white 15sp text with 50/40 pixel margins inside a LinearLayout
		// that carries the toast background drawable.
		toast = new Toast(context);
		TextView textView = new TextView(context);
		textView.setTextColor(context.getResources().getColor(R.color.white));
		textView.setText(text);
		textView.setTextSize(15);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(50, 40, 50, 40);
		textView.setLayoutParams(layoutParams);
		LinearLayout layout = new LinearLayout(context);
		layout.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.toast_custom_background));
		layout.addView(textView);
		toast.setView(layout);
		toast.setDuration(1000);// 设置显示时间
		toast.show();
	}
	
	/** 提示信息*/
	public static void showToast(Context context, String text,int time) {
		// Same layout as the other overload; the caller's value goes straight to setDuration.
		toast = new Toast(context);
		TextView textView = new TextView(context);
		textView.setTextColor(context.getResources().getColor(R.color.white));
		textView.setText(text);
		textView.setTextSize(15);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(50, 40, 50, 40);
		textView.setLayoutParams(layoutParams);
		LinearLayout layout = new LinearLayout(context);
		layout.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.toast_custom_background));
		layout.addView(textView);
		toast.setView(layout);
		toast.setDuration(time);// 设置设定的显示时间
		toast.show();
	}

	// 取消toast
	public static void cancelToast() {
		// Only the toast stored by the last showToast call is cancelled.
		if (toast != null) {
			toast.cancel();
		}
	}

	/**
	 * 根据url解析得到ip address
	 * 
	 * **/
	public static String GetInetAddress(String host) {
		// Returns "" when the host cannot be resolved. getByName may do a blocking DNS lookup, so
		// call this off the main thread.
		String IPAddress = "";
		InetAddress ReturnStr1 = null;
		try {
			ReturnStr1 = java.net.InetAddress.getByName(host);
			IPAddress = ReturnStr1.getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return IPAddress;
	}

	/**
	 * @Title: date2Float
	 * @Description: 将09:35时间格式转换为float型时间
	 * @param time
	 * @return float
	 */
	public static float date2Float(String time) {
		// "09:35" gives 9 + 35/60 = 9.5833. Input without a colon throws
		// ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
		float f = 0.0f;
		String[] temp = time.split(":");
		float hour = Integer.valueOf(temp[0]);
		float minute = Integer.valueOf(temp[1]);
		f = hour + (minute / 60.0f);
		return f;
	}

	/**
	 * @Title: date2Float
	 * @Description: 根据时间差转换
	 * @param hour
	 * @param min
	 * @param minAdd
	 * @return float
	 */
	public static float date2Float(float hour, float min, float minAdd) {
		// Only hour and minAdd feed the result. For example, hour 24 and minAdd 90 give 24 + 1.5 =
		// 25.5.
		float t = hour + ((1.0f * minAdd) / 60);
		return t;
	}

	/**
	 * @Title: getUseTime
	 * @Description: 根据画布的时间点求出实际的时间点
	 * @param s
	 * @param canvasTime
	 * @return CanvasTime
	 */
	public static CanvasTime getUseTime(byte[] s, float canvasTime) {
		// 先将content数据转换
		if (canvasTime < 0.0f || canvasTime > 72.0f) {
			// The canvas spans 72 hours (three days), so positions outside 0 to 72 give null.
			return null;
		}
		// Layout of s: bytes 0–7 hold the start time and bytes 8–15 the stop time (byte 0 minute,
		// 1 hour, 2 day, 3 month, 4–7 little-endian year, as read below); the rest are 8-byte
		// words. s needs at least 16 bytes, or the negative array size throws.
		ArrayList<Long> tempList = new ArrayList<Long>();
		ArrayList<Integer> indexList = new ArrayList<Integer>();
		byte[] startTimeByte = new byte[8];
		byte[] stopTimeByte = new byte[8];
		// 去掉开始时间和停止时间
		byte[] contentByte = new byte[s.length - 16];
		// Each 8-byte word yields 60 minute flags, so each word covers one hour. For example, 72
		// words give 4320 entries, the whole 72-hour canvas.
		byte[] contentByteNew = new byte[(s.length - 16) / 8 * 60];
		System.arraycopy(s, 0, startTimeByte, 0, startTimeByte.length);
		System.arraycopy(s, 8, stopTimeByte, 0, stopTimeByte.length);
		System.arraycopy(s, 16, contentByte, 0, contentByte.length);
		Long l = Long.valueOf(0);

		// Bytes past the last full multiple of 8 are ignored.
		for (int i = 0; i < contentByte.length / 8; i++) {
			byte[] temp = new byte[8];
			System.arraycopy(contentByte, i * 8, temp, 0, 8);
			l = byteArrayToLong_Little(temp, 0);
			tempList.add(l);
		}
		int indexData = 0;
		byte[] st = new byte[64];
		byte[] st_60 = new byte[60];
		for (int j = 0; j < tempList.size(); j++) {
			// Bits are taken least significant first and only bits 0–59 are kept, so bit i marks
			// minute i of that word's hour.
			for (int i = 0; i <= 63; i++) {
				st[i] = (byte) (int) ((tempList.get(j) >> i) & 0x001);
			}
			System.arraycopy(st, 0, st_60, 0, 60);
			System.arraycopy(st_60, 0, contentByteNew, indexData, st_60.length);
			indexData += st_60.length;
		}
		// 二进制为1的到时到实际时间的一一对应
		// 找到起始时间到停止时间的分钟数，得到最后的数组
		// 计算停止时间对应的数组， 求出停止时间对应的数组 60*n+min
		int lastMin = 60 - stopTimeByte[0];// 剩余的分钟
		// Counts the minutes left in the stop day after the stop time and cuts them from the end.
		// For example, a stop time of 15:20 gives lastMin 40, lastHour 8 and time 520; 4320 − 520
		// = 3800 = 63·60 + 20, which keeps entries up to 63:19 on the canvas. If the array is
		// shorter than that count, the length is negative and the allocation throws.
		int lastHour = (24 - stopTimeByte[1]) - 1;// 剩余的小时
		int time = lastHour * 60 + lastMin;// 剩余的分钟数
		int length = contentByteNew.length - time;// 去除停止时间后的数组长度
		byte[] contentByteRel = new byte[length];// 实际小于等于停止时间的数据
		System.arraycopy(contentByteNew, 0, contentByteRel, 0, length);
		for (int i = 0; i < contentByteRel.length; i++) {
			if (contentByteRel[i] == 1) {
				indexList.add(i);
			}
		}
		// Locale.US forces '.' as the decimal separator, so Float.valueOf can parse the formatted
		// text whatever the device locale.
		DecimalFormat decimalFormat = new DecimalFormat(".00", new DecimalFormatSymbols(Locale.US));// 构造方法的字符格式这里如果小数不足2位,会以0补足.
		// 输入的x轴的时间
		float xfh = (float) Math.floor(canvasTime);
		// The minute fraction is rounded to two decimals and then truncated by the int cast. For
		// example, canvasTime 25.5 gives xfh 25, xfm 30.00 and index 1530.
		float xfm = Float.valueOf(decimalFormat.format((canvasTime - (float) Math
				.floor(canvasTime)) * 60));
		int index = (int) (xfh * 60 + xfm);
		// time2 starts as the stop time's minute, hour, day and month; its year bytes are written
		// only at the end, after the branches below have chosen them.
		byte[] time2 = new byte[8];
		byte[] yearByte = new byte[4];
		// 对时间赋值(分，时，日，月，年)
		time2[0] = stopTimeByte[0];
		time2[1] = stopTimeByte[1];
		time2[2] = stopTimeByte[2];
		time2[3] = stopTimeByte[3];
		// 年
		System.arraycopy(stopTimeByte, 4, yearByte, 0, yearByte.length);
		// Year read little-endian and re-encoded the same way, so it is unchanged unless a branch
		// below moves it back a year.
		int year = bytes2int(yearByte);
		byte[] newstopForServer = MyUtils.intToByteArray2(year);
		// 判断输入的x轴时间范围对应的时间
		if (canvasTime >= 0.0f && canvasTime < 24.0f) {
			// 区分日月年
			if ((byte) (time2[2] - 2) <= 0) {
				// The first 24 canvas hours are two days before the stop day; the day wraps into
				// the previous month using getDays. For example, stop 1 March 2024 gives month 2
				// and day 29 − 1 = 28. Stop 2 January gives month 12 of the previous year and day
				// 31 − 0 = 31. Hours 48 to 72 are the stop day itself and keep its date.
				if ((byte) (time2[3] - 1) <= 0) {
					// 减一年
					newstopForServer = MyUtils.intToByteArray2(year - 1);
					// 实际月
					time2[3] = (byte) (12 - Math.abs(time2[3] - 1));
					time2[2] = (byte) (MyUtils.getDays(time2[3],
							bytes2int(newstopForServer)) - Math
							.abs(time2[2] - 2));
				} else {
					// 只是月份减一
					time2[3] = (byte) (time2[3] - 1);
					// 年不需要变
					time2[2] = (byte) (MyUtils.getDays(time2[3], year) - Math
							.abs(time2[2] - 2));
				}
			} else {
				// 只是日减二
				time2[2] = (byte) (time2[2] - 2);
			}
		} else if (canvasTime >= 24.0f && canvasTime < 48.0f) {
			// Hours 24 to 48 are one day before the stop day. For example, stop 1 January gives 31
			// December of the previous year.
			if ((byte) (time2[2] - 1) <= 0) {
				if ((byte) (time2[3] - 1) <= 0) {
					// 减一年
					newstopForServer = MyUtils.intToByteArray2(year - 1);
					// 实际月
					time2[3] = (byte) (12 - Math.abs(time2[3] - 1));
					time2[2] = (byte) (MyUtils.getDays(time2[3],
							bytes2int(newstopForServer)) - Math
							.abs(time2[2] - 1));
				} else {
					// 只是月份减一
					time2[3] = (byte) (time2[3] - 1);
					// 年不需要变
					time2[2] = (byte) (MyUtils.getDays(time2[3], year) - Math
							.abs(time2[2] - 1));
				}
			} else {
				// 只是日减一
				time2[2] = (byte) (time2[2] - 1);
			}
		}
		// 找出符合点的实际时间
		// index从时间对应的index开始向后递增，找到第一个为1的数据
		int h = 0;
		// When no set minute is found, h and m stay 0, so fTime is 0 and time2 keeps the stop
		// minute and hour.
		int m = 0;
		// A canvas point past the end of contentByteRel (after the stop time) has no recording
		// and keeps the stop time. If the bit at index is clear, the search moves forward to the
		// next set minute.
		if (index >= contentByteRel.length || contentByteRel[index] != 1) {
			// Scans only forward. For example, if index 1530 is clear and 1545 is set, the result
			// is h 25, m 45, hour byte 1 and fTime 25.75. Reaching the last entry without a set
			// bit replaces the year with 2030 but leaves the day and month as adjusted.
			for (int i = index; i < contentByteRel.length; i++) {
				if (contentByteRel[i] == 1) {
					// h counts canvas hours (0 to 71); the hour sent is its hour of the day, the
					// day being set above from the canvas time.
					h = i / 60;// 小时
					m = i % 60;// 分钟
					time2[0] = (byte) m;
					time2[1] = (byte) (h % 24);
					break;
				} else if (i == (contentByteRel.length - 1)
						&& contentByteRel[i] != 1) {
					// 没找到合适的数据将时间设为2030年
					newstopForServer = MyUtils.intToByteArray2(2030);
				}
			}
		} else {
			// The clicked minute itself is set. For example, index 1530 gives h 25, m 30 and hour
			// byte 25 % 24 = 1.
			h = index / 60;// 小时
			m = index % 60;// 分钟
			time2[0] = (byte) m;
			time2[1] = (byte) (h % 24);
		}

		// The year chosen above fills time2[4..7] in little-endian order.
		System.arraycopy(newstopForServer, 0, time2, 4, newstopForServer.length);
		CanvasTime t = new CanvasTime();
		// fTime stays in canvas hours (0 to 72) and is not reduced modulo 24 as the hour byte is.
		// For example, 25 + 30/60 = 25.5.
		t.setfTime(h + m * 1.0f / 60);
		t.setUseTime(time2);
		return t;
	}

	/**
	 * 根据月份和年份得到对应的天数
	 * **/
	public static int getDays(int month, int year) {
		int numberOfDays;
		// February uses the Gregorian rule: 2000 gives 29 days and 1900 gives 28. Any month value
		// other than 2, 4, 6, 9 or 11, including 0 or 13, gives 31.
		if (month == 4 || month == 6 || month == 9 || month == 11) {
			numberOfDays = 30;
		} else if (month == 2) {
			boolean isLeapYear;
			if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
				isLeapYear = true;
			} else {
				isLeapYear = false;
			}
			if (isLeapYear) {
				numberOfDays = 29;
			} else {
				numberOfDays = 28;
			}
		} else {
			numberOfDays = 31;
		}
		return numberOfDays;
	}

	/**
	 * @Title: getList
	 * @Description: 将获得的数据去除无效区一一对应到实际画布上
	 * @param s
	 * @return 画布所需的时间点
	 */
	public static ArrayList<CanvasTime> getList(byte[] s) {
		// Decodes the same record layout as getUseTime and returns one CanvasTime per set minute
		// flag, in ascending minute order.
		ArrayList<Long> tempList = new ArrayList<Long>();
		ArrayList<CanvasTime> timeList = new ArrayList<CanvasTime>();
		ArrayList<Integer> indexList = new ArrayList<Integer>();
		byte[] startTimeByte = new byte[8];
		byte[] stopTimeByte = new byte[8];
		// 去掉开始时间和停止时间
		byte[] contentByte = new byte[s.length - 16];
		// Sized at 64 slots per word while only 60 are filled per word. For example, 72 words give
		// 4608 slots, 4320 filled; the unfilled slots stay 0 and add no points.
		byte[] contentByteNew = new byte[(s.length - 16) * 8];
		System.arraycopy(s, 0, startTimeByte, 0, startTimeByte.length);
		System.arraycopy(s, 8, stopTimeByte, 0, stopTimeByte.length);
		System.arraycopy(s, 16, contentByte, 0, contentByte.length);
		Long l = Long.valueOf(0);
		// 解析得到起始时间和停止时间
		String stopTime = String.valueOf(stopTimeByte[1]) + ":"
				+ String.valueOf(stopTimeByte[0]);
		String startTime = String.valueOf(startTimeByte[1]) + ":"
				+ String.valueOf(startTimeByte[0]);

		for (int i = 0; i < contentByte.length / 8; i++) {
			byte[] temp = new byte[8];
			System.arraycopy(contentByte, i * 8, temp, 0, 8);
			l = byteArrayToLong_Little(temp, 0);
			tempList.add(l);
		}
		int indexData = 0;
		byte[] st = new byte[64];
		byte[] st_60 = new byte[60];
		for (int j = 0; j < tempList.size(); j++) {
			for (int i = 0; i <= 63; i++) {
				st[i] = (byte) (int) ((tempList.get(j) >> i) & 0x001);
			}
			System.arraycopy(st, 0, st_60, 0, 60);
			System.arraycopy(st_60, 0, contentByteNew, indexData, st_60.length);
			indexData += st_60.length;
		}
		// 二进制为1的到时到实际时间的一一对应
		// 找到起始时间到停止时间的分钟数，得到最后的数组
		// 计算停止时间对应的数组， 求出停止时间对应的数组 60*n+min
		int lastMin = 60 - stopTimeByte[0];// 剩余的分钟
		// Removes from the end as many slots as minutes remain in the stop day after the stop
		// time, as in getUseTime.
		int lastHour = (24 - stopTimeByte[1]) - 1;// 剩余的小时
		int time = lastHour * 60 + lastMin;// 剩余的分钟数
		int length = contentByteNew.length - time;// 去除停止时间后的数组长度
		byte[] contentByteRel = new byte[length];// 实际小于等于停止时间的数据
		System.arraycopy(contentByteNew, 0, contentByteRel, 0, length);
		for (int i = 0; i < contentByteRel.length; i++) {
			if (contentByteRel[i] == 1) {
				indexList.add(i);
			}
		}

		// 画布从0:00开始
		String temp[] = "0:0".split(":");
		// The canvas origin is 0:00, so hour and min are both 0.
		float hour = Integer.valueOf(temp[0]);
		float min = Integer.valueOf(temp[1]);
		// Indices below 1440 fall on day one, 1440–2879 on day two (hour + 24) and the rest on day
		// three (hour + 48). Since date2Float adds minAdd/60, each point lands at index/60. For
		// example, 1530 gives 24 + 90/60 = 25.5.
		for (int j = 0; j < indexList.size(); j++) {
			CanvasTime canvasTime = new CanvasTime();
			// 根据每个index的不同区分时间点
			if (indexList.get(j) < 1440) {// 一天分钟60*24
				canvasTime.setStartTime(date2Float(hour, min, indexList.get(j)));
			} else if (indexList.get(j) >= 1440 && indexList.get(j) < (2880)) {// 两天分钟到达2880
				float tempTime = date2Float(hour + 24, min,
						indexList.get(j) - 1440);
				canvasTime.setStartTime(tempTime);
			} else {
				float tempTime = date2Float(hour + 48, min,
						indexList.get(j) - 2880);
				canvasTime.setStartTime(tempTime);
			}
			// Each point spans one unit of width, one per flagged minute.
			canvasTime.setWidth(1.0f);
			timeList.add(canvasTime);
		}
		// 返回实际画布所需的时间点
		return timeList;
	}

	/**
	 * Little-endian: bytes[0] is least significant, so {0xE8, 0x07, 0, 0} gives 2024. Arrays of
	 * any length other than 4 give 0. The 0xff masks stop sign extension of negative bytes.
	 */
	public static int bytes2int(byte[] bytes) {
		int result = 0;
		if (bytes.length == 4) {
			int a = (bytes[3] & 0xff) << 24;
			int b = (bytes[2] & 0xff) << 16;
			int c = (bytes[1] & 0xff) << 8;
			int d = (bytes[0] & 0xff);
			result = a | b | c | d;
		}
		return result;
	}
	
	/**
	 * Big-endian counterpart of bytes2int: {0, 0, 0x07, 0xE8} gives 2024; any length other than 4
	 * gives 0.
	 */
	public static int bytes2int_tz(byte[] bytes) {
		int result = 0;
		if (bytes.length == 4) {
			int a = (bytes[0] & 0xff) << 24;
			int b = (bytes[1] & 0xff) << 16;
			int c = (bytes[2] & 0xff) << 8;
			int d = (bytes[3] & 0xff);
			result = a | b | c | d;
		}
		return result;
	}

	/**
	 * Long byte相互转化 byteArrayToLong_Little(小端)
	 * 
	 * @param byt
	 * @param nBeginPos
	 * @return
	 */
	public static Long byteArrayToLong_Little(byte[] byt, int nBeginPos) {
		// Reads eight little-endian bytes from nBeginPos, so nBeginPos + 7 must be in range. 0xffL
		// makes each byte an unsigned long before shifting, so shifts of 32 to 56 act on 64 bits
		// and do not wrap as int shifts would.
		return (byt[nBeginPos] & 0xffL)
				| (byt[nBeginPos + 1] & 0xffL) << 8
				| (byt[nBeginPos + 2] & 0xffL) << 16
				| (byt[nBeginPos + 3] & 0xffL) << 24
				| (byt[nBeginPos + 4] & 0xffL) << 32
				| (byt[nBeginPos + 5] & 0xffL) << 40
				| (byt[nBeginPos + 6] & 0xffL) << 48
				| (byt[nBeginPos + 7] & 0xffL) << 56;
	}

	/**
	 * int类型 转成byte数组
	 * 
	 * @param i
	 * @return
	 */
	public static byte[] intToByteArray(int i) {
		// Big-endian, the inverse of bytes2int_tz: 2024 gives {0, 0, 0x07, 0xE8}.
		byte[] result = new byte[4];
		result[0] = (byte) ((i >> 24) & 0xFF);
		result[1] = (byte) ((i >> 16) & 0xFF);
		result[2] = (byte) ((i >> 8) & 0xFF);
		result[3] = (byte) (i & 0xFF);
		return result;
	}

	/**
	 * int类型 转成byte数组
	 * 
	 * @param number
	 * @return
	 */
	public static byte[] intToByteArray2(int number) {
		// Little-endian, the inverse of bytes2int: 2024 gives {0xE8, 0x07, 0, 0}.
		byte[] buf = new byte[4];
		buf[3] = (byte) ((number >> 24) & 0xFF);
		buf[2] = (byte) ((number >> 16) & 0xFF);
		buf[1] = (byte) ((number >> 8) & 0xFF);
		buf[0] = (byte) (number & 0xFF);
		return buf;
	}

	/**
	 * @Description: 把输入的long类型的时间转化为byte数组
	 * @param time
	 * @return byte[]
	 */
	public static byte[] converLongToBytes(long time) {
		// Produces the decimal text of the number, not its binary form: 123 becomes the bytes of
		// the characters "123", one byte per digit or minus sign.
		String timeStr = Long.toString(time);
		// 将string转换为byte
		byte b[] = timeStr.getBytes();
		return b;
	}

	/**
	 * @Title: writeFileData
	 * @Description: 写入数据
	 * @param fileName
	 * @param message
	 * @return void
	 */
	public static void writeFileData(String fileName, byte[] message,
			Bitmap bitmap) {
		// Replaces any existing file at fileName with message. Exceptions are printed and
		// swallowed, so the caller gets no signal of failure.
		try {
			FileOutputStream fout = new FileOutputStream(fileName);
			fout.write(message);
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title: getBitmapFromUri
	 * @Description: uri转bitmap
	 * @param uri
	 * @return Bitmap
	 */
	public static Bitmap getBitmapFromUri(Context context, String uri) {
		// The string is treated as a file path through Uri.fromFile, not parsed as a URI. Any
		// exception gives null.
		try {
			return MediaStore.Images.Media.getBitmap(context
					.getContentResolver(), Uri.fromFile(new File(uri)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Converts dp to pixels with the display density and rounds: 10 dp at density 2.0 gives 20.
	 */
	private int getPixis(int i, Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int newI = (int) (i * density + 0.5f);
		return newI;
	}

	/**
	 * 全角转半角
	 * 
	 */
	public static String ToDBC(String input) {
		// Full-width space 12288 becomes ASCII space 32. Characters 65281–65374 shift down by
		// 65248 to ASCII 33–126, so full-width 'Ａ' (65313) becomes 'A' (65). All other characters
		// are kept.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) { // 全角空格为12288，半角空格为32
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)// 其他符号[65281-65374] 字母[65313-65338]
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/**
	 * 去除特殊符号
	 */
	public static String stringFilter(String str) {
		String s = null;
		// 替换方括号
		s = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("!", "!")
				.replaceAll(":", ":");

		// After the bracket replacements, every 『 and 』 is deleted and the result is trimmed. A
		// null str throws NullPointerException.
		String regEx = "[『』]"; // 清除掉『』
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(s);
		return m.replaceAll("").trim();
	}

	/**
	 * 当前activity跳转到切换动画
	 */
	public static void animationRunIn(Activity currentActivity) {
		// overridePendingTransition applies to the transition just requested, so call this right
		// after startActivity: the new screen slides in from the right.
		currentActivity.overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_left_out);
	}

	/**
	 * 限制动画出栈
	 */
	public static void animationRunOut(Activity currentActivity) {
		// Reverse slide for leaving a screen; call it right after finish().
		currentActivity.overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_right_out);
	}

	/**
	 * 在SCROLLVIEW里的LISTVIEW
	 * 
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取listview的adapter
		BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();
		// With no adapter the height is left as it is. Call this after the adapter is set and
		// after each data change.
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		// measure(0, 0) passes UNSPECIFIED in both directions, so each row reports its natural
		// height. For example, three 50 px rows with a 2 px divider give 150 + 2·2 = 154.
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * 判断输入邮箱格式是否正确
	 */
	public static boolean isEmail(String email) {
		String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	/**
	 * 功能：效验部分，判断是否为中文，true为中文，false为英文状态
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isZh(Context context) {
		// Matches on the language code only, so "zh_CN" and "zh_TW" both give true.
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language
				.endsWith("zh"))
			return true;
		else
			return false;
	}

	// 创建提示对话框，有确定和取消文本及点击事件
	public static void creatFunctionDialog(Context context, int mainMessage,
			int cancleButtonText, int okButtonText, View.OnClickListener cancleButton,
			View.OnClickListener okButton) {
		// Back presses and outside touches are disabled, so the dialog closes only when dismissed,
		// for example by stopFunctionDialog from one of the listeners. show() runs before the
		// lookups, and all texts are string resource ids.
		functionDialog = new Dialog(context, R.style.mydialog);
		functionDialog.setContentView(R.layout.dialog_cancle_and_confirm);
		functionDialog.setCancelable(false);
		functionDialog.setCanceledOnTouchOutside(false);
		functionDialog.show();
		TextView dialog_message = (TextView) functionDialog
				.findViewById(R.id.dialog_message);
		dialog_message.setText(context.getResources().getString(mainMessage));
		// cancle
		Button cancle = (Button) functionDialog.findViewById(R.id.cancel);
		cancle.setText(context.getResources().getString(cancleButtonText));
		cancle.setOnClickListener(cancleButton);
		// ok
		Button ok = (Button) functionDialog.findViewById(R.id.ok);
		ok.setText(context.getResources().getString(okButtonText));
		ok.setOnClickListener(okButton);
	}
	public static void creatFunctionDialog3(Context context, String mainMessage,
			int okButtonText, View.OnClickListener okButton) {
		// Same one-button dialog as creatFunctionDialog2, but the message is a literal string
		// instead of a resource id.
		functionDialog2 = new Dialog(context, R.style.mydialog);
		functionDialog2.setContentView(R.layout.dialog_cancle_or_confirm);
		functionDialog2.setCancelable(false);
		functionDialog2.setCanceledOnTouchOutside(false);
		functionDialog2.show();
		TextView dialog_message = (TextView) functionDialog2
				.findViewById(R.id.dialog_message);
		dialog_message.setText(mainMessage);
		// ok
		Button ok = (Button) functionDialog2.findViewById(R.id.ok);
		ok.setText(context.getResources().getString(okButtonText));
		ok.setOnClickListener(okButton);
	}

	// 创建提示对话框，有确定文本及点击事件
	public static void creatFunctionDialog2(Context context, int mainMessage,
			int okButtonText, View.OnClickListener okButton) {
		// One-button dialog whose OK listener must dismiss it, for example with
		// stopFunctionDialog2.
		functionDialog2 = new Dialog(context, R.style.mydialog);
		functionDialog2.setContentView(R.layout.dialog_cancle_or_confirm);
		functionDialog2.setCancelable(false);
		functionDialog2.setCanceledOnTouchOutside(false);
		functionDialog2.show();
		TextView dialog_message = (TextView) functionDialog2
				.findViewById(R.id.dialog_message);
		if (context.getResources().getString(mainMessage) == null) {
			dialog_message.setText(mainMessage + "");
		} else {
			dialog_message.setText(context.getResources()
					.getString(mainMessage));
		}
		// ok
		Button ok = (Button) functionDialog2.findViewById(R.id.ok);
		ok.setText(context.getResources().getString(okButtonText));
		ok.setOnClickListener(okButton);
	}

	// 创建加载Dialog
	public static void creatLoadingDialog(Context context) {
		// Any earlier loading dialog is dismissed first, so the static slot holds one dialog at a
		// time.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		loadingDialog = new Dialog(context, R.style.mydialog);
		loadingDialog.setContentView(R.layout.dialog_loading);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		if (loadingDialog != null) {
			ImageView imageView = (ImageView) loadingDialog
					.findViewById(R.id.img);
			// The img view's background must be an AnimationDrawable, or the cast throws
			// ClassCastException.
			animationDrawable = (AnimationDrawable) imageView.getBackground();
			animationDrawable.start();
		}
		loadingDialog.show();
	}
	
	// 创建带文字的加载Dialog
	public static void creatLoadingTextDialog(Context context,String text) {
		// Replaces any open text loading dialog, so setDialogText and stopLoadingTextDialog act on
		// the newest one.
		if (loadingTextDialog != null) {
			loadingTextDialog.dismiss();
			loadingTextDialog = null;
		}
		loadingTextDialog = new Dialog(context, R.style.mydialog);
		loadingTextDialog.setContentView(R.layout.dialog_nobutton);
		loadingTextDialog.setCancelable(false);
		loadingTextDialog.setCanceledOnTouchOutside(false);
		TextView textView = (TextView)loadingTextDialog.findViewById(R.id.text);
		textView.setText(text);
		if (loadingTextDialog != null) {
			ImageView imageView = (ImageView) loadingTextDialog
					.findViewById(R.id.img);
			animationTextDrawable = (AnimationDrawable) imageView.getBackground();
			animationTextDrawable.start();
		}
		loadingTextDialog.show();
	}
	
	

	// 隐藏提示对话框
	public static void stopFunctionDialog() {
		// Safe to call when nothing is open, since it checks for null and clears the field after
		// dismissing.
		if (functionDialog != null) {
			functionDialog.dismiss();
			functionDialog = null;
		}
	}
	// 隐藏提示对话框
	public static void stopFunctionDialog2() {
		if (functionDialog2 != null) {
			functionDialog2.dismiss();
			functionDialog2 = null;
		}
	}

	// 隐藏带文字的加载Dialog
	public static void stopLoadingTextDialog() {
		if (loadingTextDialog != null) {
			loadingTextDialog.dismiss();
			loadingTextDialog = null;
		}
		// The animation is stopped only if it is still running.
		if (animationTextDrawable != null && animationTextDrawable.isRunning()) {
			animationTextDrawable.stop();
			animationTextDrawable = null;
		}
	}
	// 隐藏加载Dialog
	public static void stopLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if (animationDrawable != null && animationDrawable.isRunning()) {
			animationDrawable.stop();
			animationDrawable = null;
		}
	}
	
	// 将字节转为int
	public static int toInt(byte[] bRefArr) {
		// Little-endian over the whole array: {0x34, 0x12} gives 0x1234 = 4660, and an empty array
		// gives 0.
		int iOutcome = 0;
		for (int i = 0; i < bRefArr.length; i++) {
			byte bLoop = bRefArr[i];
			iOutcome += (bLoop & 0xFF) << (8 * i);
		}
		return iOutcome;
	}

	// 将字节转为字符串
	public static String getString(byte[] data) {
		StringBuilder sBuilder = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			// Stops at the first zero byte, as with a C string. Each byte maps straight to one
			// char, which suits ASCII content.
			if (data[i] == 0x00) {
				break;
			}
			sBuilder.append((char) (data[i]));
		}
		return sBuilder.toString();
	}

	// 获取版本号
	public static String getVersion(int version) {
		// Only the low three bytes are printed, as a.b.c; the top byte is dropped. For example,
		// 0x00010203 gives "1.2.3".
		byte[] bytVer = new byte[4];
		StringBuffer SB = new StringBuffer();
		bytVer[3] = (byte) version;
		bytVer[2] = (byte) (version >>> 8);
		bytVer[1] = (byte) (version >>> 16);
		bytVer[0] = (byte) (version >>> 24);
		SB.append(bytVer[1] & 0xff);
		SB.append('.');
		SB.append(bytVer[2] & 0xff);
		SB.append('.');
		SB.append(bytVer[3] & 0xff);
		return SB.toString();
	}

	// 获取IP地址
	public static String getIP(byte[] data) {
		// Bytes print as unsigned decimals joined by dots, so 0xC0 prints as 192.
		String IP = String.valueOf(data[0] & 0xff) + "." + String.valueOf(data[1] & 0xff)
				+ "." + String.valueOf(data[2] & 0xff) + "." + String.valueOf(data[3] & 0xff);
		return IP.trim();
	}
	// 获取MAC地址
	public static String getMAC(byte[] data) {
		// Needs at least six bytes. Each byte prints as a signed decimal joined by colons, so 0xAB
		// prints as -85.
		String Mac =
		String.valueOf(data[0]) + ":" + String.valueOf(data[1]) + ":" +
		String.valueOf(data[2]) + ":" + String.valueOf(data[3]) + ":" +
		String.valueOf(data[4]) + ":" + String.valueOf(data[5]);
		return Mac.trim();
	}

	// 根据手机的分辨率从 dp 的单位 转成为 px
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds positive results: 10.3 dp at density 1.5 is 15.45,
		// giving 15.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	// 根据手机的分辨率从 px 的单位 转成为 dp
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding the other way: 45 px at density 3.0 gives 15 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 去除arraylist重复元素并保持原有顺序
	 */
	public static ArrayList removeDuplicateWithOrder(List list) {
		// Set.add returns false for an element already seen, so only first occurrences are kept,
		// judged by equals and hashCode: [3, 1, 3, 2] gives [3, 1, 2].
		Set set = new HashSet();
		ArrayList newList = new ArrayList();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			Object element = iter.next();
			if (set.add(element))
				newList.add(element);
		}
		return newList;
	}

	/**
	 * 单个字节去重复
	 * 
	 * @param al
	 * @return
	 */
	public static ArrayList singleElement(ArrayList al) {
		// Same result as removeDuplicateWithOrder, but contains rescans the output for each
		// element, so it relies only on equals and runs in quadratic time.
		ArrayList newAl = new ArrayList();
		Iterator it = al.iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (!newAl.contains(obj)) {
				newAl.add(obj);
			}
		}
		return newAl;
	}
}
