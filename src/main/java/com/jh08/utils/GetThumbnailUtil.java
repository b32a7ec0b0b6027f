/*
 * Fetches one event thumbnail from an IOTC camera and saves it under the external
 * DCIM/Thumbnail/<uid>/ folder. When run, the thread registers itself as the camera's listener and
 * sends command 2117, reconnecting first if the session or channel 0 is down. Each IOCtrl reply is
 * packed into a Bundle and posted to a Handler, so packet reassembly happens on the Handler's
 * thread. The Handler rebuilds the picture from the indexed 2118 packets in the shared fields
 * picture, offset and paketIndex. After the last packet it calls writeFileData.
 */
package com.jh08.utils;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jh08.bean.MyCamera;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GetThumbnailUtil extends Thread implements IRegisterIOTCListener {

	private MyCamera mCamera;

	/**
	 * Sized from the length in packet 0; later packets are copied into it at offset.
	 */
	private byte[] picture;
	private String uid = null;

	private int length = 0;
	private String filename = null;
	private int eventIndex = 0;
	private int type = 0;

	private boolean isRun = false;
	/**
	 * Index expected for the next packet; packet 0 resets it to 0.
	 */
	private int paketIndex = 0;
	private int offset = 0;

	public GetThumbnailUtil(MyCamera mCamera, int eventIndex, int type) {

		this.mCamera = mCamera;
		this.eventIndex = eventIndex;
		this.type = type;
		this.uid = mCamera.getUID();
	}

	@Override
	public void run() {
		super.run();

		if (!isRun) {
			startGetThumbnail();

		}
	}

	private void startGetThumbnail() {
		// Payload is type then eventIndex, each cut to one byte, so 300 would be sent as 44.
		byte[] btIndex = new byte[2];
		btIndex[0] = (byte) this.type;
		btIndex[1] = (byte) this.eventIndex;
		if (mCamera != null) {

			if (mCamera.isSessionConnected() && mCamera.isChannelConnected(0)) {
				// 已连接则直接发送获取缩略图命令
				mCamera.registerIOTCListener(this);

				mCamera.sendIOCtrl(0, 2117, btIndex);
			} else { // 重新连接
				// This path sends the request right after connect and start, without waiting for
				// the session or channel callbacks.
				mCamera.registerIOTCListener(this);
				mCamera.connect(mCamera.getUID());
				mCamera.start(0, "admin", mCamera.getPassword());

				mCamera.sendIOCtrl(0, 2117, btIndex);
			}

		}
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {

	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {


	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onLineNm, int frameCount, int incompleteFrameCount) {

	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
		// Posting to the Handler moves the work off the IOTC callback thread.
		Bundle bd = new Bundle();
		bd.putString("requestDevice", ((MyCamera) camera).getUID());
		bd.putInt("sessionChannel", avChannel);
		bd.putByteArray("data", data);
		Message msg = handler.obtainMessage();
		msg.what = avIOCtrlMsgType;
		msg.setData(bd);
		handler.sendMessage(msg);

	}

	// 按包序号拼接缩略图数据，收齐后写入文件
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			byte[] data = msg.getData().getByteArray("data");

			switch (msg.what) {
			case 2118:
				// Packet 0 layout: byte 0 is the index, bytes 1–4 the total length, bytes 26–133
				// the name, and picture bytes from 133 on. A 1033-byte packet carries 900 picture
				// bytes.
				if (data[0] == 0) {

					paketIndex = 0;
					byte[] btLenth = new byte[4];
					byte[] btName = new byte[3 + 105];
					byte[] btPicture = new byte[data.length - 4 - 128 - 1];

					System.arraycopy(data, 1, btLenth, 0, btLenth.length);
					System.arraycopy(data, 26, btName, 0, btName.length);
					System.arraycopy(data, 133, btPicture, 0,
							btPicture.length);

					length = toInt(btLenth);
					filename = getString(btName);
					picture = new byte[length];

					System.arraycopy(btPicture, 0, picture, 0,
							btPicture.length);

					Log.i("saveFile", "filename:" + filename + "length:"
							+ length);

					offset = btPicture.length;
					paketIndex++;
				} else {
					int inIndex = data[0];
					// A packet in the expected order adds everything after its index byte at
					// offset.
					if (inIndex == paketIndex) { 
						byte[] btData = new byte[data.length - 1];
						System.arraycopy(data, 1, btData, 0, data.length - 1);
						System.arraycopy(btData, 0, picture, offset,
								btData.length);
						offset += btData.length;
						
						paketIndex++;
					} else { // 丢包时补0
						
						
						// For a packet out of order, its payload is dropped and 900 zero bytes are
						// written instead, so offset still moves on by one packet.
						byte[] btNoData = new byte[900]; 
						if(picture != null){
							System.arraycopy(btNoData, 0, picture, offset,
									btNoData.length);
						}
						offset += btNoData.length;
						paketIndex++;
					}

					// Ends on the last index, ceil(length/901) − 1: a length of 2000 gives 3
					// packets, so it ends on index 2.
					if (inIndex == getPaketNum(length, 901) - 1) {

						Log.i("saveFile",
								"filename:" + filename + "length:"
										+ length + "uid:" + uid
										+ "picture:" + picture.length
										+ "offset:" + offset);

						writeFileData(uid, filename, picture);
					}
				}

				break;
			}
		};
	};

	/**
	 * Stops at the first zero byte. Each byte is cast straight to char, so bytes from 0x80 up
	 * sign-extend into U+FF80–U+FFFF.
	 */
	private static String getString(byte[] bt) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bt.length; i++) {
			if (bt[i] == 0) {
				break;
			}
			sb.append((char) bt[i]);
		}

		return sb.toString();
	}

	/**
	 * Ceiling division: 1802/901 gives 2, and 1803 gives 3.
	 */
	private int getPaketNum(int length, int splitBase) {
		if (length % splitBase == 0) {
			return length / splitBase;
		} else {
			return (length / splitBase) + 1;
		}
	}

	/**
	 * byte[]数字转int类型
	 * 
	 * @param bytes
	 * @return
	 */
	public static int toInt(byte[] bytes) {
		// Little-endian: {0x10, 0x27, 0, 0} gives 0x2710 = 10000.
		int result = 0;
		for (int i = 0; i < bytes.length; i++) {
			byte b = bytes[i];
			result += (b & 0xff) << (8 * i);
		}
		return result;
	}

	/**
	 * 判断SDCard是否可用
	 * 
	 * @return
	 */
	private static boolean isSDCardValid() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	private static boolean isInsideFolder(File folder, File file)
			throws IOException {
		// The trailing separator keeps a sibling such as ".../uidX" from matching ".../uid".
		String base = folder.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	public void writeFileData(String uid, String fileName, byte[] data) {

		if (isSDCardValid()) {

			File rootFolder = new File(Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator
					+ Environment.DIRECTORY_DCIM + "/Thumbnail/");
			File targetFolder = new File(
					rootFolder.getAbsolutePath() + "/" + uid);

			// mkdir makes one level only, so the root must exist before the uid folder. Failures
			// are ignored here and surface as an IOException when the file is opened.
			if (!rootFolder.exists()) {
				try {
					rootFolder.mkdir();
				} catch (SecurityException ex) {

				}

			}
			if (!targetFolder.exists()) {
				try {
					targetFolder.mkdir();
				} catch (SecurityException ex) {

				}

			}

			String path = targetFolder.getAbsoluteFile() + "/" + fileName;

			File saveFile = new File(path);
			try {
				// The file name comes from the camera packet; names such as "../x" that resolve
				// outside the uid folder are skipped.
				if (!isInsideFolder(targetFolder, saveFile)) {
					return;
				}
				// An existing file with the same name is overwritten.
				FileOutputStream outStream = new FileOutputStream(saveFile);
				outStream.write(data);
				outStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
