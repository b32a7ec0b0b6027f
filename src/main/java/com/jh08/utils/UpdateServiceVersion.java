/*
 * Fetches the app's version description from the server and turns it into a string map.
 * getServiceVersion downloads Urls.versionUrl plus a resource-named file through readParse and
 * decodes it as UTF-8. parseJson then strips the outer characters and maps verCode, verName and
 * Content to the keys versionCode, verName and Content. The result is kept in a static map shared
 * by all instances, so a failed fetch returns whatever an earlier call stored, or null. parseXml
 * is a separate pull-parser reader for an XML form with versionCode, fileName and loadUrl.
 */
package com.jh08.utils;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.jh08.oem_11.activity.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateServiceVersion {
	private Context mContext; 
	private static HashMap<String,String> hashMap;
	private static double serverCode;
	
	public UpdateServiceVersion(Context context) {
		this.mContext = context;
	}	
	
	// 获取服务器的版本信息
	public HashMap getServiceVersion() {

		// Performs network I/O on the calling thread, which Android does not allow on the main
		// thread.
		String AppJsonName = mContext.getResources().getString(R.string.AppJsonName);
		// 将获取到的json数据放到一个Map集合中去
		try {
			byte[] data = readParse(Urls.versionUrl+ AppJsonName); 
			hashMap = parseJson(new String(data,"utf-8").trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	
	/* 读取地址返回的数据 */
	public byte[] readParse(String versionUrl) throws Exception  {  
        // Copies the response in 1024-byte chunks until read returns -1. Connection and read
        // errors are thrown to the caller.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
        byte[] data = new byte[1024];  
        int len = 0;
        URL url = new URL(versionUrl);  
        HttpURLConnection conn= (HttpURLConnection) url.openConnection();
        InputStream inStream = conn.getInputStream();   //通过输入流获取二进制数据     
        while ((len=inStream.read(data))!=-1){  
            outStream.write(data, 0, len);  
        }  
        inStream.close();  
        return outStream.toByteArray();//返回二进制数组  
    }
	
	
	// 解析Json为Map
		private HashMap<String,String> parseJson(String jsonData) throws Exception{
			HashMap<String, String> hashMap = new HashMap<String, String>();
			String verCode = "";
			String Content ="";
			String verName ="";
			JSONObject jsonObject=null;
			try {
				// 去掉首尾字符后解析为json对象
				String data = jsonData.substring(1, jsonData.trim().length()-1);
				jsonObject=new JSONObject(data);
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("bing", e.getMessage());
			}
			// The null checks guard only jsonObject. getString throws JSONException for a missing
			// key, which leaves this method and is caught in getServiceVersion.
			if (jsonObject!=null&&jsonObject.getString("verCode")!=null) {
				verCode = jsonObject.getString("verCode");
			}
			if (jsonObject!=null&&jsonObject.getString("verName")!=null) {
				verName = jsonObject.getString("verName");
			}
			if (jsonObject!=null&&jsonObject.getString("Content")!=null) {
				Content = jsonObject.getString("Content");
			}
			hashMap.put("versionCode", verCode);
			hashMap.put("Content", Content);
			hashMap.put("verName", verName);
			return hashMap;
		}

	// 解析XML文件
	public HashMap<String,String> parseXml(InputStream inputStream) {
		// The map is created at START_DOCUMENT, the parser's first event. Tag names match
		// case-insensitively, and nextText reads the element's text. If a parse error occurs, the
		// entries found so far are returned.
		HashMap<String,String> hashMap = null;
		try {
			XmlPullParser pullParser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			pullParser.setInput(inputStream, "UTF-8"); // 设置输入流 并指明编码方式

			int eventType;
			eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					hashMap = new HashMap<String, String>();
					break;
				case XmlPullParser.START_TAG:
					String startTagName = pullParser.getName();
					boolean flag= true;
					if ("VERSIONCODE".equalsIgnoreCase(startTagName) && flag) {
						hashMap.put("versionCode", pullParser.nextText().trim());
					} else if ("FILENAME".equalsIgnoreCase(startTagName) && flag) {
						hashMap.put("fileName", pullParser.nextText().trim());
					} else if ("LOADURL".equalsIgnoreCase(startTagName) && flag) {
						hashMap.put("loadUrl", pullParser.nextText().trim());
					}
					break;
				}
				eventType = pullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return hashMap;
	}

}
