/*
 * Builds the 32-byte time-zone block sent to a camera and reads a zone's GMT offset, both from
 * rows of the timeZone.csv asset. getTimeZoneCSV rereads the asset on every call: one pass counts
 * rows to size the static timeZoneList, a second fills it with each data row's first eleven
 * columns, skipping the header. tz2DaylightSavingTime and getTzOffset index that list by the
 * zone's position; column 5 gives the offset text, columns 7 to 10 the start and end rules and
 * times.
 */
package com.jh08.utils;

import android.content.Context;
import android.util.Log;

import com.jh08.bean.MyCamera;
import com.tutk.IOTC.Packet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.TimeZone;

public class TimeZoneUtils {
	/**
	 * Rebuilt by each getTimeZoneCSV call; each entry is a comma-joined CSV row without the
	 * header.
	 */
	private static String[] timeZoneList = null;
	private static String[] timeZoneNameList = null;

	/**
	 * 设备附上时区
	 * @param context 用于读取assets中的timeZone.csv
	 * @param mCamera 设备
	 * @param mPostition 时区序号
	 * @return 32字节的时区数据
	 */
	public static byte[] tz2DaylightSavingTime(Context context, MyCamera mCamera, int mPostition) {
		// 数据: 是否支持时区(4) 时区信息(8) 是否支持夏令时(4) 开始时间(8) 结束时间(8)
		byte[] data = new byte[32];

		// Bytes of the position as produced by DataUtils.intToByteArray2; they fill bytes 8 to 11
		// of data.
		byte[] tz = DataUtils.intToByteArray2(mPostition);
		getTimeZoneCSV(context);
		if (timeZoneList != null) {
			// mPostition must be a valid row index, or this lookup throws.
			String[] temp = timeZoneList[mPostition].split(",");
			// Only the first six characters of column 5 are parsed, e.g. a value beginning
			// "+05:30" yields 330 minutes.
			int mtotalMinute = getTimeZonetDate(temp[5].substring(0, 6));

			byte[] isSupportTimeZone = Packet.intToByteArray_Little(mCamera.getIsSupportTimeZone());// 是否支持时区读出来
			// Bytes 0 to 3 hold the camera's time-zone support flag.
			System.arraycopy(isSupportTimeZone, 0, data, 0, 4);
			byte[] timeZoneInfo = new byte[8];
			byte[] offSet = Packet.intToByteArray_Little(mtotalMinute);
			Log.i("TimeZoneUtils", "offset:"+Packet.byteArrayToInt_Little(offSet));
			// Bytes 4 to 11: the offset in minutes followed by the position bytes.
			System.arraycopy(offSet, 0, timeZoneInfo, 0, 4);
			System.arraycopy(tz, 0, timeZoneInfo, 4, 4);
			System.arraycopy(timeZoneInfo, 0, data, 4, 8);

			// Bytes 12 to 15 carry 0, so daylight saving is reported unsupported though start and
			// end data follow.
			byte[] nIsSupportDaylightSavingTime = Packet.intToByteArray_Little(0);// 是否支持夏令时
			System.arraycopy(nIsSupportDaylightSavingTime, 0, data, 12, 4);

			// Start block, bytes 16 to 23: two zero bytes, then fields 2, 0 and 1 of the
			// semicolon-separated column 7, then hour, minute and second from column 8; an empty
			// column leaves its bytes zero.
			String startRule = temp[7];// 开始时间,规则
			byte[] startTimeByte = new byte[8];
			if (startRule == null || startRule.equals("")) {
				startTimeByte[0] = (byte) 0;
				startTimeByte[1] = (byte) 0;
				startTimeByte[2] = (byte) 0;
				startTimeByte[3] = (byte) 0;
				startTimeByte[4] = (byte) 0;
			} else {
				String[] startDataRule = temp[7].split(";");
				startTimeByte[0] = (byte) 0;
				startTimeByte[1] = (byte) 0;
				startTimeByte[2] = (byte) (Integer.valueOf(startDataRule[2]).intValue());
				startTimeByte[3] = (byte) (Integer.valueOf(startDataRule[0]).intValue());
				startTimeByte[4] = (byte) (Integer.valueOf(startDataRule[1]).intValue());
			}
			String startTime = temp[8];

			if (startTime == null || startTime.equals("")) {
				startTimeByte[5] = (byte) 0;
				startTimeByte[6] = (byte) 0;
				startTimeByte[7] = (byte) 0;
			} else {
				String[] time = temp[8].split(":");
				// substring(1) drops the hour part's first character before parsing, e.g. parts
				// "x02", "30", "00" give 2, 30, 0.
				startTimeByte[5] = (byte) (Integer.valueOf(time[0].substring(1)).intValue());
				startTimeByte[6] = (byte) (Integer.valueOf(time[1]).intValue());
				startTimeByte[7] = (byte) (Integer.valueOf(time[2]).intValue());
			}
			System.arraycopy(startTimeByte, 0, data, 16, 8);

			// End block, bytes 24 to 31, comes from columns 9 and 10 in the start block's layout.
			String endRule = temp[9];// 结束时间,规则
			byte[] endTimeByte = new byte[8];
			if (endRule == null || endRule.equals("")) {
				endTimeByte[0] = (byte) 0;
				endTimeByte[1] = (byte) 0;
				endTimeByte[2] = (byte) 0;
				endTimeByte[3] = (byte) 0;
				endTimeByte[4] = (byte) 0;
			} else {
				String[] endDataRule = temp[9].split(";");
				endTimeByte[0] = (byte) 0;
				endTimeByte[1] = (byte) 0;
				endTimeByte[2] = (byte) (Integer.valueOf(endDataRule[2]).intValue());
				endTimeByte[3] = (byte) (Integer.valueOf(endDataRule[0]).intValue());
				endTimeByte[4] = (byte) (Integer.valueOf(endDataRule[1]).intValue());
			}
			String endTime = temp[10];

			if (endTime == null || endTime.equals("")) {
				endTimeByte[5] = (byte) 0;
				endTimeByte[6] = (byte) 0;
				endTimeByte[7] = (byte) 0;
			} else {
				String[] time = temp[10].split(":");
				endTimeByte[5] = (byte) (Integer.valueOf(time[0].substring(1)).intValue());
				endTimeByte[6] = (byte) (Integer.valueOf(time[1]).intValue());
				endTimeByte[7] = (byte) (Integer.valueOf(time[2]).intValue());
			}
			System.arraycopy(endTimeByte, 0, data, 24, 8);
		}
		return data;
	}
	
	/**
	 * tzID 当前时区排列序号
	 * 从timeZone中找到比GMT多的时间,返回偏移
	 * @param tzID
	 * @return
	 */
	public static String getTzOffset(Context context, MyCamera mCamera, int tzID) {
		// Returns "" when the list or camera is null, null for an index outside the list,
		// otherwise the first six characters of the trimmed column 5.
		getTimeZoneCSV(context);
		if (timeZoneList == null || mCamera == null)
			return "";
		else if (tzID >= 0 && timeZoneList.length > tzID)
			return timeZoneList[tzID].split(",")[5].trim().substring(0, 6);
		else
			return null;
	}
	/**
	 * Must run before timeZoneList is read; it replaces the array on each call.
	 */
	private static void getTimeZoneCSV(Context context) {
		TimeZone timeZone = TimeZone.getDefault();
		timeZone.getDisplayName(false, TimeZone.SHORT);
		timeZone.getID();
		String[] fileName = new String[] { "timeZone.csv" };// 文件名list数组
		int[] nCount = new int[6];// 计数控制数组
		// nCount[0] stays 0, so nCount[1] becomes the number of lines whose third column is not
		// "--".
		for (int i = 1; i <= fileName.length; i++) {
			nCount[i] = getConut(context, fileName[i - 1], nCount[i - 1]);
		}

		// One slot fewer than the counted lines, leaving out the header row that getCSVdata skips.
		timeZoneList = new String[nCount[1] - 1];// timeZone.csv文件中的数据行
		for (int i = 0; i < fileName.length; i++) {
			getCSVdata(context, fileName[i], nCount[i] - 1);
		}
	}
	/**
	 * Converts "+HH:MM" or "-HH:MM" to signed minutes, e.g. "-03:30" gives -180 - 30 = -210; text
	 * without "+" is read as negative.
	 */
	private static int getTimeZonetDate(String nTime) {
		int mtotalMinute = 0;
		if (nTime.indexOf("+") != -1) {
			int nStart = nTime.indexOf("+") + 1;
			int nEnd = nTime.indexOf(":");
			int nHour = Integer.parseInt(nTime.substring(nStart, nEnd));
			int nMinute = Integer.parseInt(nTime.substring(nEnd + 1));
			mtotalMinute = (nHour * 60) + nMinute;
		} else {
			int nStart = nTime.indexOf("-") + 1;
			int nEnd = nTime.indexOf(":");
			int nHour = Integer.parseInt(nTime.substring(nStart, nEnd));
			int nMinute = Integer.parseInt(nTime.substring(nEnd + 1));
			mtotalMinute = (nHour * -60) - nMinute;
		}
		return mtotalMinute;
	}

	private static void getCSVdata(Context context, String sFileName, int nCount) {
		InputStream is = null;
		BufferedReader reader = null;
		try {
			is = context.getResources().getAssets().open(sFileName);
			// Decoded as GBK here, while getConut uses the platform default charset.
			reader = new BufferedReader(new InputStreamReader(is, "GBK"));
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		try {
			int num = 0;
			int index = 0;
			String line;
			while (null != (line = reader.readLine())) {
				String[] RowData = line.split(",");
				// num 0 is the header; each later row fills the next slot, so data rows must not
				// outnumber the array's slots.
				if (num > 0) {
					// Rebuilds the row from its first eleven columns, dropping any beyond column
					// 10.
					timeZoneList[index] = RowData[0] + "," + RowData[1] + "," + RowData[2] + "," + RowData[3] + "," + RowData[4] + "," + RowData[5] + ","
							+ RowData[6] + "," + RowData[7] + "," + RowData[8] + "," + RowData[9] + "," + RowData[10];
					index++;
				}
				num++;
			}
		} catch (IOException e1) {
		} finally {
			try {
				is.close();
				reader.close();
			} catch (IOException e) {
			}
		}
	}

	private static int getConut(Context context, String sFileName, int count) {
		InputStream is = null;
		BufferedReader reader = null;
		try {
			is = context.getResources().getAssets().open(sFileName);
			reader = new BufferedReader(new InputStreamReader(is));
		} catch (IOException e1) {
			e1.printStackTrace();
			// An asset that cannot be opened adds nothing to the running count.
			return count;
		}
		try {
			String line;
			while (null != (line = reader.readLine())) {
				String[] RowData = line.split(",");
				if (!RowData[2].equals("--")) {
					count++;
				}
			}
		} catch (IOException e1) {
		} finally {
			try {
				is.close();
				reader.close();
			} catch (IOException e) {
			}
		}
		return count;
	}

}
