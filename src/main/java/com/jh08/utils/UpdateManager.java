/*
 * Shows an upgrade prompt and, once it is confirmed, downloads an APK on a background thread into
 * a fixed file on external storage, then asks the system to install it. The prompt's OK button
 * opens a progress dialog, whose views are stored in fields and then updated by mHandler. The
 * download thread shares `count`, `progress`, `length` and `interceptFlag` with the UI side and
 * reports only a message code, so mHandler reads the numbers from those fields. The cancel button
 * and stopDownloadThread stop the loop through `interceptFlag`. Separately, getList lists APK
 * files known to the media store, and readAssetsFileString reads an asset as GBK text.
 */
package com.jh08.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jh08.bean.Filelists;
import com.jh08.oem_11.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * 下载APP
 */
public class UpdateManager {

	/* 下载中 */
	private static final int DOWN_UPDATE = 1;
	/* 下载结束 */
	private static final int DOWN_OVER = 2;
	/* 下载失败 */
	private static final int DOWN_FAILED = 3;
	/**
	 * The download target is the external storage root plus "/ih008/JimiLive.apk"; the download
	 * loop writes it, the cancel button deletes it and installApk opens it.
	 */
	private static final String fileName = "JimiLive.apk";
	private final String savePath = Environment.getExternalStorageDirectory().getPath() + "/ih008/";
	private final String saveFileName = savePath + fileName;
	private Context mContext;
	private Activity mActivity;
	private Dialog builder;
	private Dialog builder0;
	/**
	 * Taken from the response's Content-Length, which HttpURLConnection reports as -1 when the
	 * header is absent.
	 */
	private long length;
	private ProgressBar mProgress;
	private TextView current_tv;
	private TextView ratio_tv;
	private TextView max_tv;
	private TextView flagIcon;
	/**
	 * Bytes read so far and the whole-number percentage; the download thread writes them and
	 * mHandler only reads them.
	 */
	private int count = 0;
	private int progress = 0;
	private Thread downLoadThread;
	 private TextView title_tv, info_tv, uInfo_tv;
	 private ArrayList<Filelists> list = new ArrayList<Filelists>();  

	public UpdateManager(Context context, Activity activity) {
		this.mContext = context;
		this.mActivity = activity;
	}

	// 检测软件更新
	public void checkUpdateInfo(String mContent, String mVersion, Activity activity) {

		// Delegates directly to showDialog; the activity is needed only for the screen metrics
		// used to size the dialog.
		showDialog(mContent, mVersion, activity);
	}

	// 显示升级消息
	public void showDialog(final String mContent, String mVersion,
			final Activity activity) {
		 LinearLayout layout = (LinearLayout) LayoutInflater
		 .from(mContext).inflate(R.layout.dialog_update, null);
		builder = new Dialog(mContext);
		// Together with the next line, this means the prompt can only be closed through its Cancel
		// or OK buttons.
		builder.setCancelable(false);
		builder.setCanceledOnTouchOutside(false);
		builder.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.R.color.transparent));
		// Android requires window features to be requested before content is set, so this must
		// stay ahead of setContentView below.
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);

		TextView version = (TextView) layout.findViewById(R.id.version);
		version.setText(mContext.getResources().getString(R.string.txtUpgrade)
				+ ":" + mVersion);
		TextView dialog_message = (TextView) layout
				.findViewById(R.id.dialog_message);
		dialog_message.setText(mContent);
		Button cancle = (Button) layout.findViewById(R.id.cancel);
		cancle.setText(mContext.getResources().getString(R.string.txtCancle));
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		Button ok = (Button) layout.findViewById(R.id.ok);
		ok.setText(mContext.getResources().getString(R.string.txtOK));
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the download dialog also starts the download at once, and the prompt is
				// then dismissed.
				showDownloadDialog();
				builder.dismiss();

			}
		});

		builder.setContentView(layout);
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int heightPixels = dm.heightPixels;
		WindowManager.LayoutParams layoutParams = builder.getWindow().getAttributes();
		// 获得对话框布局参数，并重新设置对象大小
		layoutParams.width = (int) (width * 1.0 * 0.9);
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		builder.getWindow().setAttributes(layoutParams);
		builder.show();
		

	}

	/**
	 * 显示软件下载对话框
	 */
	private void showDownloadDialog() {
		 LinearLayout layout = (LinearLayout) LayoutInflater
		 .from(mContext).inflate(R.layout.download_dialog, null);
		// These fields are reassigned on every call, so mHandler always updates the views inflated
		// most recently.
		builder0 = new Dialog(mContext);
		mProgress = (ProgressBar) layout.findViewById(R.id.progress);
		ratio_tv = (TextView) layout.findViewById(R.id.update_ratio);
		max_tv = (TextView) layout.findViewById(R.id.update_max);
		current_tv = (TextView) layout.findViewById(R.id.update_current);
		flagIcon = (TextView) layout.findViewById(R.id.flagIcon);
		builder0.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.R.color.transparent));
		builder0.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Button cancle = (Button) layout.findViewById(R.id.cancle);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes the dialog, sets the flag the download loop checks after each
				// chunk, and deletes the partial file; any failure while deleting is ignored.
				builder0.dismiss();
				// 设置取消状态
				interceptFlag = true;
				try {
					File file = new File(saveFileName);
					if (file.exists() && file.isFile()) {
						file.delete();
					}
				} catch (Exception e) {
				}

			}
		});

		builder0.setContentView(layout);
		builder0.setCanceledOnTouchOutside(false);
		builder0.setCancelable(false);

		// The views are assigned before downloadApk runs, because mHandler dereferences them on
		// every message it receives.
		builder0.show();
		// 下载文件
		downloadApk();
	}

	/*
	 * 读取资源文件
	 */
	public String readAssetsFileString(String urlPath) {
		InputStream is;
		String str = null;
		try {
			is = mContext.getAssets().open(urlPath);
			// The whole asset is read in one call, using a buffer sized from available(); if an
			// IOException occurs, null is returned.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			str = new String(buffer, "GBK");
		} catch (IOException e) {
			e.printStackTrace();
		}

		return str;
	}

	/**
	 * Set to true by the cancel button or stopDownloadThread, and reset to false by downloadApk
	 * before each new thread starts.
	 */
	private boolean interceptFlag = false;

	/**
	 * A Handler built without a Looper binds to the looper of the thread that creates this object,
	 * so the view updates below run on that thread.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 设置文件总大小
			max_tv.setText(new FilelengthChange().fileLengthTrans(length));
			switch (msg.what) {
			case DOWN_UPDATE:
				// 设置已下载大小
				current_tv.setText(new FilelengthChange()
						.fileLengthTrans(count));
				// 设置 百分比
				ratio_tv.setText(progress + "%");
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				if (builder0 != null) {
					builder0.dismiss();
				}

				// 设置 百分比
				ratio_tv.setText("0%");
				mProgress.setProgress(0);
				// 取消线程继续执行,以免重复执行下载操作
				if (downLoadThread != null) {
					// The thread is interrupted before installation starts, so the same download
					// is not run again.
					downLoadThread.interrupt();
				}
				installApk();
				break;
			case DOWN_FAILED:
				builder0.dismiss();
				Toast.makeText(mContext, mContext.getResources().getString(R.string.connect_fail),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {

			try {
				// 拼接apk下载地址
				String AppApkName = mContext.getResources().getString(R.string.AppApkName);
				// The download URL is Urls.apkUrl joined directly to the AppApkName string
				// resource, with nothing in between.
				URL url = new URL(Urls.apkUrl+AppApkName);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// 取得文件大小
				length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				File file = new File(savePath);
				if (!file.exists()) {
					// mkdir creates only the last directory level, which is enough here because
					// the parent is the storage root.
					file.mkdir();
				}
				String apkFile = saveFileName;
				File ApkFile = new File(apkFile);
				FileOutputStream fos = new FileOutputStream(ApkFile);
				int numread = 0;
				byte buf[] = new byte[1024];

				// 读取到的数据长度
				do {
					numread = is.read(buf);
					count += numread;
					// 当前进度
					progress = (int) (((float) count) / length * 100);
					// 更新进度
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					// read returns -1 at the end of the stream; the loop then posts DOWN_OVER and
					// exits without writing anything.
					if (numread <= 0) {
						// 下载完成
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					// 写入文件
					fos.write(buf, 0, numread);
				} while (!interceptFlag);// 点击取消停止下载
				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_FAILED);
			}
		}
	};

	/**
	 * 下载apk文件
	 */
	private void downloadApk() {
		// Any earlier thread is interrupted and dropped, and the flag is cleared so that an
		// earlier cancel does not end the new loop at once.
		if (downLoadThread != null) {
			downLoadThread.interrupt();
			downLoadThread = null;
		}
		// 启动新的线程下载软件
		interceptFlag = false;
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	/**
	 * 安装apk文件
	 */
	private void installApk() {
		File apkfile = new File(saveFileName);
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

	
	/**
	 * Queries the media store's external files table for paths ending in ".apk" and refills the
	 * member list, returning that same list object on every call.
	 */
	public ArrayList<Filelists> getList(Context context) {
		 String[] projection={"_id","_data","_size","title","mime_type"};
		// 获取多媒体数据源
		ContentResolver resolver = context.getContentResolver();  
        Cursor cursor = resolver.query(  
                Uri.parse("content://media/external/file"),  
                projection,  
                "_data like ?",  
                new String[]{  
                   "%.apk",  
                },  
                null  
                );  
        // The list is cleared before the cursor is checked, so a null cursor or no matches returns
        // an empty list.
        list.clear();
		// 检索数据
		if (cursor != null&&cursor.moveToFirst()) {  
            // 获取指定列的索引
            int idindex=cursor.getColumnIndex("_id");
            int dataindex=cursor.getColumnIndex("_data");
            int sizeindex=cursor.getColumnIndex("_size");
            int nameindex=cursor.getColumnIndex("title");
            int typeindex=cursor.getColumnIndex("mime_type");
            do {   
            	long id=cursor.getLong(idindex);  
            	String path=cursor.getString(dataindex);  
            	long size=cursor.getLong(sizeindex);  
            	String name=cursor.getString(nameindex);  
            	String type=cursor.getString(typeindex); 
            	// The Filelists constructor takes its values in the order id, title, path, size,
            	// MIME type.
            	Filelists filelists = new Filelists(id, name, path, size, type);
            	list.add(filelists);
            } while (cursor.moveToNext());
		}

        if (cursor != null) {
            cursor.close();  
        }
		
		return list;

	}
	/**
	 * 停止下载
	 */
	public void stopDownloadThread(){
		// Does nothing if no thread is running; otherwise it stops the loop through the flag and
		// forgets the thread.
		if(downLoadThread !=null){
			interceptFlag = true;
			downLoadThread.interrupt();
			downLoadThread =null;
		}
	}
	
}
