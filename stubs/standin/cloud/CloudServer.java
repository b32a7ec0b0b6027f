/*
 * Stand-in for the vendor's camera cloud (camserver.example:8899), which can't be had. A small
 * in-memory server on the JDK's com.sun.net.httpserver: it keeps accounts, e-mail validation,
 * passwords, bound cameras (UID -> owner, name, camera password, type), camera names and shares,
 * the partner (Wattio) accounts the waitto* calls use, and the published app and firmware
 * releases. Every answer is worked out from that state. Mails are printed on stdout and kept for
 * mailsTo().
 */
package standin.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CloudServer {

	public static final int DEFAULT_PORT = 8899;

	// reply codes of the cloud API
	static final int OK = 0;
	static final int BAD_PARAMETERS = 101;
	static final int EXISTS = 200;
	static final int NOT_VALIDATED = 201;
	static final int NOT_REGISTERED = 203;
	static final int WRONG_PASSWORD = 204;
	static final int BOUND = 300;
	static final int UNKNOWN_CAMERA = 301;
	static final int NOT_BOUND = 302;
	static final int NO_SHARE_ACCOUNT = 303;
	static final int ALREADY_SHARED = 306;

	/** bindType of a bind that takes a camera over from its former owner. */
	static final int SUPER_BIND_TYPE = 100;

	private static final String API = "/cameraServer2/v2/";
	private static final String APP_DIR = "/cameraServer2/update/upgrade/app/";
	private static final String FIRMWARE_DIR = "/cameraServer2/update/beta/upgrade/ipc/";
	private static final String PARTNER_API = "/api/";

	static class Account {
		String email;
		String password;
		boolean validated;
		String location;
		String appVersion;
		String language;
	}

	static class Camera {
		String uid;
		String owner; // null while not bound
		String name;
		String password;
		String type;
		String location;
		String firmware;
		final Map<String, String> shares = new LinkedHashMap<String, String>(); // e-mail -> name
	}

	static class PartnerUser {
		String username;
		String password;
		String email;
		final Map<String, String> cameras = new LinkedHashMap<String, String>(); // UID -> name
	}

	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, Camera> cameras = new LinkedHashMap<String, Camera>();
	private final Map<String, PartnerUser> partners = new LinkedHashMap<String, PartnerUser>();
	private final Map<String, String> validationTokens = new HashMap<String, String>();
	private final Map<String, String> resetTokens = new HashMap<String, String>();
	private final List<String[]> mails = new ArrayList<String[]>();
	private final List<Map<String, String>> deviceLogs = new ArrayList<Map<String, String>>();
	private final Map<String, String> firmware = new HashMap<String, String>();
	private String appRelease; // the version JSON, null until publishApp
	private byte[] apk;
	private final SecureRandom random = new SecureRandom();

	private HttpServer server;
	private int port = DEFAULT_PORT;

	// ------------------------------------------------------------------ life cycle

	public synchronized void start(int port) throws IOException {
		if (server != null) {
			return;
		}
		this.port = port;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				dispatch(exchange);
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	// ------------------------------------------------------------------ state set-up and reading

	/** Publishes an app release: the version JSON and the APK the app downloads. */
	public synchronized void publishApp(int verCode, String verName, String content, byte[] apkFile) {
		appRelease = "[{\"verCode\":" + json(String.valueOf(verCode)) + ",\"verName\":" + json(verName)
				+ ",\"Content\":" + json(content) + "}]";
		apk = apkFile;
	}

	/** Publishes the firmware version of a camera model ("ih008", "ih009"), e.g. "01.02.03". */
	public synchronized void publishFirmware(String model, String version) {
		firmware.put(model, version);
	}

	/** Texts (subject line, then body) of the mails sent to this address, oldest first. */
	public synchronized List<String> mailsTo(String email) {
		List<String> out = new ArrayList<String>();
		for (String[] m : mails) {
			if (m[0].equalsIgnoreCase(email)) {
				out.add(m[1]);
			}
		}
		return out;
	}

	// ------------------------------------------------------------------ HTTP plumbing

	private void dispatch(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = params(ex);
			if (path.startsWith(API) && path.endsWith(".api")) {
				String method = path.substring(API.length(), path.length() - ".api".length());
				String reply = api(method, p);
				if (reply == null) {
					send(ex, 404, "text/plain", "no such method".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
				}
			} else if (path.equals(API + "validate")) {
				page(ex, validate(p.get("token")));
			} else if (path.equals(API + "resetPassword")) {
				page(ex, resetPassword(p.get("token")));
			} else if (path.startsWith(PARTNER_API)) {
				send(ex, partner(path.substring(PARTNER_API.length()), p), "text/plain", new byte[0]);
			} else if (path.startsWith(APP_DIR)) {
				appFile(ex, path.substring(APP_DIR.length()));
			} else if (path.startsWith(FIRMWARE_DIR) && path.endsWith("/version.txt")) {
				String model = path.substring(FIRMWARE_DIR.length(), path.length() - "/version.txt".length());
				String version;
				synchronized (this) {
					version = firmware.get(model);
				}
				if (version == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					send(ex, 200, "text/plain", (version + "\n").getBytes(StandardCharsets.UTF_8));
				}
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		} finally {
			ex.close();
		}
	}

	private void appFile(HttpExchange ex, String name) throws IOException {
		byte[] body = null;
		String type = "application/octet-stream";
		synchronized (this) {
			if (name.endsWith(".json") && appRelease != null) {
				body = appRelease.getBytes(StandardCharsets.UTF_8);
				type = "application/json; charset=utf-8";
			} else if (name.endsWith(".apk") && apk != null) {
				body = apk;
				type = "application/vnd.android.package-archive";
			}
		}
		if (body == null) {
			send(ex, 404, "text/plain", new byte[0]);
		} else {
			send(ex, 200, type, body);
		}
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		parseForm(ex.getRequestURI().getRawQuery(), p);
		if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
			parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
		}
		return p;
	}

	private static void parseForm(String form, Map<String, String> into) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static void page(HttpExchange ex, String[] result) throws IOException {
		String html = "<html><body><p>" + result[1].replace("&", "&amp;").replace("<", "&lt;")
				+ "</p></body></html>";
		send(ex, Integer.parseInt(result[0]), "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	// ------------------------------------------------------------------ cloud API

	private synchronized String api(String method, Map<String, String> p) {
		if (method.equals("login")) {
			return login(p);
		} else if (method.equals("register")) {
			return register(p);
		} else if (method.equals("getValidateEmail")) {
			return getValidateEmail(p);
		} else if (method.equals("forgotPass")) {
			return forgotPass(p);
		} else if (method.equals("changePassword")) {
			return changePassword(p);
		} else if (method.equals("superChangePassword")) {
			return superChangePassword(p);
		} else if (method.equals("getBindStatu")) {
			return getBindStatu(p);
		} else if (method.equals("addDevice")) {
			return addDevice(p);
		} else if (method.equals("updateCameraName")) {
			return updateCameraName(p);
		} else if (method.equals("updatedevice")) {
			return updatedevice(p);
		} else if (method.equals("shareCamera")) {
			return shareCamera(p);
		} else if (method.equals("uploaddevicelog")) {
			return uploaddevicelog(p);
		}
		return null;
	}

	private static String reply(int ret) {
		return "{\"ret\":" + ret + ",\"arr\":[]}";
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** Camera UIDs are 20 characters; a longer one carries the camera type after them. */
	private static String uidKey(String uid) {
		uid = uid.trim();
		return uid.length() > 20 ? uid.substring(0, 20) : uid;
	}

	private static String key(String email) {
		return email.trim().toLowerCase(Locale.ROOT);
	}

	/** 0 when email and password name a validated account, else the reply code. */
	private int check(String email, String password) {
		Account a = accounts.get(key(email));
		if (a == null) {
			return NOT_REGISTERED;
		}
		if (!a.password.equals(password)) {
			return WRONG_PASSWORD;
		}
		if (!a.validated) {
			return NOT_VALIDATED;
		}
		return OK;
	}

	private String login(Map<String, String> p) {
		String email = p.get("email"), password = p.get("password");
		if (blank(email) || password == null) {
			return reply(BAD_PARAMETERS);
		}
		int ret = check(email, password);
		if (ret != OK) {
			return reply(ret);
		}
		String me = key(email);
		StringBuilder arr = new StringBuilder();
		for (Camera c : cameras.values()) {
			if (me.equals(c.owner)) {
				appendCamera(arr, c, c.name, "1");
			}
		}
		for (Camera c : cameras.values()) {
			if (c.owner != null && c.shares.containsKey(me)) {
				appendCamera(arr, c, c.shares.get(me), "0");
			}
		}
		return "{\"ret\":0,\"arr\":[" + arr + "]}";
	}

	private static void appendCamera(StringBuilder arr, Camera c, String name, String isShare) {
		if (arr.length() > 0) {
			arr.append(',');
		}
		int type = 0;
		try {
			type = Integer.parseInt(c.type);
		} catch (Exception e) {
		}
		arr.append("{\"deviceName\":").append(json(name))
				.append(",\"isShare\":").append(json(isShare))
				.append(",\"uid\":").append(json(c.uid))
				.append(",\"devicePass\":").append(json(c.password))
				.append(",\"deviceType\":").append(type).append('}');
	}

	private String register(Map<String, String> p) {
		String email = p.get("email"), password = p.get("password");
		if (blank(email) || !email.contains("@") || blank(password)) {
			return reply(BAD_PARAMETERS);
		}
		Account a = accounts.get(key(email));
		if (a != null) {
			return reply(a.validated ? EXISTS : NOT_VALIDATED);
		}
		a = new Account();
		a.email = key(email);
		a.password = password;
		a.location = p.get("location");
		a.appVersion = p.get("version");
		a.language = p.get("lang");
		accounts.put(a.email, a);
		sendValidationMail(a);
		return reply(OK);
	}

	private String getValidateEmail(Map<String, String> p) {
		String email = p.get("email"), password = p.get("password");
		if (blank(email) || password == null) {
			return reply(BAD_PARAMETERS);
		}
		Account a = accounts.get(key(email));
		if (a == null) {
			return reply(NOT_REGISTERED);
		}
		if (!a.password.equals(password)) {
			return reply(WRONG_PASSWORD);
		}
		if (!a.validated) {
			sendValidationMail(a);
		}
		return reply(OK);
	}

	private void sendValidationMail(Account a) {
		String token = UUID.randomUUID().toString().replace("-", "");
		validationTokens.put(token, a.email);
		mail(a.email, "Validate your camera account",
				"Open this link to validate your account:\n" + link("validate", token));
	}

	private String[] validate(String token) {
		String email;
		synchronized (this) {
			email = token == null ? null : validationTokens.remove(token);
			Account a = email == null ? null : accounts.get(email);
			if (a == null) {
				return new String[] { "404", "This validation link is not valid." };
			}
			a.validated = true;
		}
		return new String[] { "200", "The account " + email + " is validated." };
	}

	private String forgotPass(Map<String, String> p) {
		String email = p.get("email");
		if (blank(email)) {
			return reply(BAD_PARAMETERS);
		}
		Account a = accounts.get(key(email));
		if (a == null) {
			return reply(NOT_REGISTERED);
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		resetTokens.put(token, "cloud:" + a.email);
		mail(a.email, "Reset your camera account password",
				"Open this link to get a new password:\n" + link("resetPassword", token));
		return reply(OK);
	}

	private String[] resetPassword(String token) {
		synchronized (this) {
			String who = token == null ? null : resetTokens.remove(token);
			if (who == null) {
				return new String[] { "404", "This password reset link is not valid." };
			}
			String name = who.substring(who.indexOf(':') + 1);
			String password = newPassword();
			String to;
			if (who.startsWith("cloud:")) {
				Account a = accounts.get(name);
				if (a == null) {
					return new String[] { "404", "This password reset link is not valid." };
				}
				a.password = password;
				to = a.email;
			} else {
				PartnerUser u = partners.get(name);
				if (u == null) {
					return new String[] { "404", "This password reset link is not valid." };
				}
				u.password = password;
				to = u.email;
			}
			mail(to, "Your new password", "The new password of " + name + " is: " + password);
			return new String[] { "200", "The new password of " + name + " is: " + password };
		}
	}

	private String changePassword(Map<String, String> p) {
		String email = p.get("email"), oldPassword = p.get("oldPassword"), newPassword = p.get("newPassword");
		if (blank(email) || oldPassword == null || blank(newPassword)) {
			return reply(BAD_PARAMETERS);
		}
		int ret = check(email, oldPassword);
		if (ret != OK) {
			return reply(ret);
		}
		accounts.get(key(email)).password = newPassword;
		return reply(OK);
	}

	/** Sets the password without the old one; the caller has proven the user to the partner service. */
	private String superChangePassword(Map<String, String> p) {
		String email = p.get("email"), newPassword = p.get("newPassword");
		if (blank(email) || blank(newPassword)) {
			return reply(BAD_PARAMETERS);
		}
		Account a = accounts.get(key(email));
		if (a == null) {
			return reply(NOT_REGISTERED);
		}
		a.password = newPassword;
		return reply(OK);
	}

	private String getBindStatu(Map<String, String> p) {
		String uid = p.get("uid");
		if (blank(uid)) {
			return reply(BAD_PARAMETERS);
		}
		Camera c = cameras.get(uidKey(uid));
		if (c == null) {
			return reply(UNKNOWN_CAMERA);
		}
		return reply(c.owner == null ? NOT_BOUND : BOUND);
	}

	private String addDevice(Map<String, String> p) {
		String email = p.get("email"), password = p.get("password"), uid = p.get("uid");
		if (blank(email) || password == null || blank(uid)) {
			return reply(BAD_PARAMETERS);
		}
		int ret = check(email, password);
		if (ret != OK) {
			return reply(ret);
		}
		String me = key(email);
		int bindType;
		try {
			bindType = Integer.parseInt(p.get("bindType"));
		} catch (Exception e) {
			bindType = 0;
		}
		Camera c = cameras.get(uidKey(uid));
		if (c == null) {
			c = new Camera();
			c.uid = uidKey(uid);
			cameras.put(c.uid, c);
		} else if (c.owner != null && !c.owner.equals(me) && bindType != SUPER_BIND_TYPE) {
			return reply(BOUND);
		}
		if (!me.equals(c.owner)) {
			c.shares.clear();
		}
		c.owner = me;
		c.name = p.get("deviceName") == null ? "" : p.get("deviceName");
		c.password = p.get("devicePass") == null ? "" : p.get("devicePass");
		c.type = p.get("deviceType");
		return reply(OK);
	}

	/** The owner renames the camera; a user it is shared with renames his own entry. */
	private String updateCameraName(Map<String, String> p) {
		String email = p.get("email"), password = p.get("password"), uid = p.get("uid"), name = p.get("deviceName");
		if (blank(email) || password == null || blank(uid) || blank(name)) {
			return reply(BAD_PARAMETERS);
		}
		int ret = check(email, password);
		if (ret != OK) {
			return reply(ret);
		}
		Camera c = cameras.get(uidKey(uid));
		if (c == null) {
			return reply(UNKNOWN_CAMERA);
		}
		if (c.owner == null) {
			return reply(NOT_BOUND);
		}
		String me = key(email);
		if (me.equals(c.owner)) {
			c.name = name;
		} else if (c.shares.containsKey(me)) {
			c.shares.put(me, name);
		} else {
			return reply(BOUND);
		}
		return reply(OK);
	}

	private String updatedevice(Map<String, String> p) {
		String email = p.get("email"), password = p.get("password"), uid = p.get("uid");
		if (blank(email) || password == null || blank(uid)) {
			return reply(BAD_PARAMETERS);
		}
		int ret = check(email, password);
		if (ret != OK) {
			return reply(ret);
		}
		Camera c = cameras.get(uidKey(uid));
		if (c == null) {
			return reply(UNKNOWN_CAMERA);
		}
		if (c.owner == null) {
			return reply(NOT_BOUND);
		}
		String me = key(email);
		if (!me.equals(c.owner) && !c.shares.containsKey(me)) {
			return reply(BOUND);
		}
		c.location = p.get("location");
		c.firmware = p.get("firmware");
		return reply(OK);
	}

	private String shareCamera(Map<String, String> p) {
		String email = p.get("email"), password = p.get("password"), uid = p.get("uid"), shareEmail = p.get("shareEmail");
		if (blank(email) || password == null || blank(uid) || blank(shareEmail)) {
			return reply(BAD_PARAMETERS);
		}
		int ret = check(email, password);
		if (ret == NOT_REGISTERED || ret == WRONG_PASSWORD) {
			return reply(WRONG_PASSWORD);
		} else if (ret != OK) {
			return reply(ret);
		}
		Camera c = cameras.get(uidKey(uid));
		if (c == null) {
			return reply(UNKNOWN_CAMERA);
		}
		if (c.owner == null) {
			return reply(NOT_BOUND);
		}
		String me = key(email);
		if (!me.equals(c.owner)) {
			return reply(BOUND);
		}
		String to = key(shareEmail);
		if (!accounts.containsKey(to)) {
			return reply(NO_SHARE_ACCOUNT);
		}
		if (to.equals(me)) {
			return reply(BAD_PARAMETERS);
		}
		if (c.shares.containsKey(to)) {
			return reply(ALREADY_SHARED);
		}
		c.shares.put(to, c.name);
		mail(to, "A camera was shared with you", me + " shared the camera \"" + c.name + "\" (" + c.uid
				+ ") with you. It is in your camera list at your next login.");
		return reply(OK);
	}

	private String uploaddevicelog(Map<String, String> p) {
		deviceLogs.add(new HashMap<String, String>(p));
		return reply(OK);
	}

	// ------------------------------------------------------------------ partner (Wattio) accounts

	/** Returns the HTTP status of a partner call. */
	private synchronized int partner(String method, Map<String, String> p) {
		String username = p.get("username");
		if (blank(username)) {
			return 400;
		}
		PartnerUser u = partners.get(username);
		if (method.equals("checkUserName")) {
			return u == null ? 404 : 200;
		} else if (method.equals("signUp")) {
			if (u != null) {
				return 409;
			}
			if (blank(p.get("password")) || blank(p.get("email"))) {
				return 400;
			}
			u = new PartnerUser();
			u.username = username;
			u.password = p.get("password");
			u.email = p.get("email");
			partners.put(username, u);
			return 200;
		} else if (method.equals("forgotPass")) {
			if (u == null || p.get("email") == null || !u.email.equalsIgnoreCase(p.get("email").trim())) {
				return 404;
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			resetTokens.put(token, "partner:" + username);
			mail(u.email, "Reset your password", "Open this link to get a new password:\n"
					+ link("resetPassword", token));
			return 200;
		}
		if (u == null || !u.password.equals(p.get("password"))) {
			return 403;
		}
		if (method.equals("login")) {
			return 200;
		} else if (method.equals("addCamera") || method.equals("updateCamera")) {
			String uid = p.get("uid");
			if (blank(uid)) {
				return 400;
			}
			if (method.equals("updateCamera") && !u.cameras.containsKey(uid)) {
				return 404;
			}
			u.cameras.put(uid, p.get("deviceName") == null ? "" : p.get("deviceName"));
			return 200;
		}
		return 404;
	}

	// ------------------------------------------------------------------ helpers

	private String link(String action, String token) {
		return "http://camserver.example:" + port + API + action + "?token=" + token;
	}

	private void mail(String to, String subject, String body) {
		mails.add(new String[] { to, subject + "\n" + body });
		System.out.println("[cloud mail] To: " + to + "\nSubject: " + subject + "\n" + body + "\n");
	}

	private String newPassword() {
		String chars = "abcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	static String json(String s) {
		if (s == null) {
			return "\"\"";
		}
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			switch (ch) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (ch < 0x20) {
					sb.append(String.format("\\u%04x", (int) ch));
				} else {
					sb.append(ch);
				}
			}
		}
		return sb.append('"').toString();
	}

	// ------------------------------------------------------------------ command line

	/**
	 * java -cp target/classes standin.cloud.CloudServer [port] [release.properties]
	 * The properties (default stubs/cloud-release.properties) publish the app release (app.verCode,
	 * app.verName, app.content, app.apk = path of the APK file; without one a small placeholder
	 * archive is served) and firmware versions (firmware.&lt;model&gt; = 01.02.03).
	 */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File release = new File(args.length > 1 ? args[1] : "stubs/cloud-release.properties");
		CloudServer cloud = new CloudServer();
		if (release.isFile()) {
			Properties props = new Properties();
			Reader r = new InputStreamReader(new FileInputStream(release), StandardCharsets.UTF_8);
			props.load(r);
			r.close();
			cloud.load(props, release.getParentFile());
		}
		cloud.start(port);
		System.out.println("Cloud stand-in listening on 127.0.0.1:" + port);
	}

	private void load(Properties props, File baseDir) throws IOException {
		String verCode = props.getProperty("app.verCode");
		if (verCode != null) {
			String verName = props.getProperty("app.verName", "");
			byte[] apkFile;
			String apkPath = props.getProperty("app.apk", "").trim();
			if (!apkPath.isEmpty()) {
				File f = new File(apkPath);
				if (!f.isAbsolute()) {
					f = new File(baseDir, apkPath);
				}
				FileInputStream in = new FileInputStream(f);
				apkFile = readAll(in);
				in.close();
			} else {
				apkFile = placeholderApk(verName);
			}
			publishApp(Integer.parseInt(verCode.trim()), verName, props.getProperty("app.content", ""), apkFile);
		}
		for (String name : props.stringPropertyNames()) {
			if (name.startsWith("firmware.")) {
				publishFirmware(name.substring("firmware.".length()), props.getProperty(name).trim());
			}
		}
	}

	/** A small archive standing for the release APK when no real one is given. */
	private static byte[] placeholderApk(String verName) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bos);
		zip.putNextEntry(new ZipEntry("README.txt"));
		zip.write(("Placeholder package for app version " + verName + ", served by the cloud stand-in.\n")
				.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return bos.toByteArray();
	}
}
