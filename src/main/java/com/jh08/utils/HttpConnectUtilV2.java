/*
 * Each public method names a server method and passes its arguments as name/value pairs to post or
 * partner. Both use open to write a UTF-8 form body over HTTP POST with 15-second timeouts. post
 * reads the whole reply body only on a 200 response, while partner never reads the body and
 * reports just the status code. Both catch every exception and return an empty string, so callers
 * must treat "" as failure. All calls block and must run off the main thread.
 */
package com.jh08.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Calls to the camera cloud. Each cloud method is a form POST to
 * http://camserver.example:8899/cameraServer2/v2/&lt;method&gt;.api and returns the server's JSON
 * text, {"ret":int,"arr":[...]}, or "" when the server can't be reached.
 * The waitto* methods talk to the partner account service of the Wattio build (portal.example)
 * and return its HTTP status code as text ("200" on success), or "" when it can't be reached.
 */
public class HttpConnectUtilV2 {

	private static final String SERVER_URL = "http://camserver.example:8899/cameraServer2/v2/";
	private static final String PARTNER_URL = "http://portal.example:8899/api/";
	/**
	 * Milliseconds, applied to connecting and to each read separately.
	 */
	private static final int TIMEOUT = 15000;

	public static String login(String email, String password) {
		return post("login", "email", email, "password", password);
	}

	public static String register(String email, String password, String location,
			String versionName, String language) {
		return post("register", "email", email, "password", password, "location", location,
				"version", versionName, "lang", language);
	}

	/** Asks the server to send the validation mail again. */
	public static String getValidateEmail(String email, String password, String language) {
		return post("getValidateEmail", "email", email, "password", password, "lang", language);
	}

	/** Asks the server to mail a password reset link. */
	public static String forgotPass(String email, String language) {
		return post("forgotPass", "email", email, "lang", language);
	}

	public static String changePassword(String email, String oldPassword, String newPassword) {
		return post("changePassword", "email", email, "oldPassword", oldPassword,
				"newPassword", newPassword);
	}

	/** Sets the password of an account whose owner was checked by the partner service. */
	public static String superChangePassword(String email, String oldPassword, String newPassword) {
		return post("superChangePassword", "email", email, "oldPassword", oldPassword,
				"newPassword", newPassword);
	}

	/** ret 300: bound; 301: never bound; 302: not bound now. */
	public static String getBindStatu(String uid) {
		return post("getBindStatu", "uid", uid);
	}

	public static String addDevice(String email, String password, String uid, String deviceName,
			String devicePass, int bindType, String deviceType) {
		// bindType is sent as its decimal text.
		return post("addDevice", "email", email, "password", password, "uid", uid,
				"deviceName", deviceName, "devicePass", devicePass,
				"bindType", String.valueOf(bindType), "deviceType", deviceType);
	}

	public static String updateCameraName(String email, String password, String uid,
			String deviceName) {
		return post("updateCameraName", "email", email, "password", password, "uid", uid,
				"deviceName", deviceName);
	}

	public static String updatedevice(String email, String password, String uid, String location,
			String firmwareVersion) {
		return post("updatedevice", "email", email, "password", password, "uid", uid,
				"location", location, "firmware", firmwareVersion);
	}

	public static String shareCamera(String email, String uid, String password, String shareEmail,
			String language) {
		return post("shareCamera", "email", email, "uid", uid, "password", password,
				"shareEmail", shareEmail, "lang", language);
	}

	public static String uploaddevicelog(String email, String password, String uid,
			String firmwareVersion, String appVersion, String phoneModel, String phoneOs,
			String phoneOsVersion, String networkType, String location, String type) {
		return post("uploaddevicelog", "email", email, "password", password, "uid", uid,
				"firmware", firmwareVersion, "appVersion", appVersion, "phoneModel", phoneModel,
				"phoneOs", phoneOs, "phoneOsVersion", phoneOsVersion, "networkType", networkType,
				"location", location, "type", type);
	}

	// ---------------- partner (Wattio) account service ----------------

	/** "200": the partner account and password match; "403": they don't. */
	public static String waittoLogin(String username, String password, Context context) {
		return partner("login", "username", username, "password", password);
	}

	/** True when the user name is already taken. */
	public static boolean waittoCheckUserName(String username) {
		// Any code but 200, including "" for no reply, gives false.
		return "200".equals(partner("checkUserName", "username", username));
	}

	public static String waittoSignUp(String username, String password, String email) {
		return partner("signUp", "username", username, "password", password, "email", email);
	}

	public static String waittoForgotPass(String username, String email) {
		return partner("forgotPass", "username", username, "email", email);
	}

	public static String waittoAddCamera(String uid, String deviceName, Context context) {
		// Credentials come from the email and pass keys of the stored "account" preferences.
		// Missing keys send empty values.
		SharedPreferences sp = context.getSharedPreferences("account", Context.MODE_PRIVATE);
		return partner("addCamera", "username", sp.getString("email", ""),
				"password", sp.getString("pass", ""), "uid", uid, "deviceName", deviceName);
	}

	public static String waittoUpdateCamera(String uid, String deviceName, Context context) {
		SharedPreferences sp = context.getSharedPreferences("account", Context.MODE_PRIVATE);
		// Uses the same stored credentials as waittoAddCamera; only the partner method differs.
		return partner("updateCamera", "username", sp.getString("email", ""),
				"password", sp.getString("pass", ""), "uid", uid, "deviceName", deviceName);
	}

	// ---------------- transport ----------------

	private static String post(String method, String... params) {
		HttpURLConnection conn = null;
		try {
			conn = open(SERVER_URL + method + ".api", params);
			// Any status but 200 is reported as "", the same as no connection, so the server's
			// error body is dropped.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			// Trimmed so surrounding whitespace or a trailing newline does not reach the caller's
			// JSON handling.
			return read(conn.getInputStream()).trim();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				// disconnect runs on every path, including early returns and exceptions.
				conn.disconnect();
			}
		}
	}

	private static String partner(String method, String... params) {
		HttpURLConnection conn = null;
		try {
			conn = open(PARTNER_URL + method, params);
			// getResponseCode waits for the reply, and the body is never read.
			return String.valueOf(conn.getResponseCode());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url, String... params) throws Exception {
		StringBuilder body = new StringBuilder();
		// Pairs are read two at a time, so an odd last element has no value and is skipped.
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(params[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
		}
		byte[] data = body.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		// The length is known in advance, so the body streams without buffering or chunked
		// encoding.
		conn.setFixedLengthStreamingMode(data.length);
		OutputStream out = conn.getOutputStream();
		out.write(data);
		out.close();
		// The request body is already sent, and the caller reads the response from the returned
		// connection.
		return conn;
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		// Reads the whole stream in 1 KB chunks before decoding, so a multi-byte UTF-8 character
		// split across chunks still decodes correctly.
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		in.close();
		return new String(bos.toByteArray(), "UTF-8");
	}
}
