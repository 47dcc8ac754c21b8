/*
 * Stand-in server for the outside HTTP hosts the app calls, which can't be had here: the account server
 * (api.vendor.example, api.service.example), the GPS-tracker server (gpsservice.example, see GpsStandIn)
 * and gc.ditu.aliyun.com. One program on 127.0.0.1, port 80 (http) and 443 (https with
 * stubs/server/keystore.jks); the test JVM finds it through stubs/server/hosts. Every answer is computed
 * from the request and the data file stubs/server/data.txt; what is set (users, codes, fences...) is
 * kept in memory. There is no SMS: each issued code is written to System.out and kept for lastCode().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {

	/** Folder of the data file and the keystore; the tests run in the project's root. */
	public static String dir = System.getProperty("standin.dir", "stubs/server");
	/** How long an issued code stays valid; tests may shorten it. */
	public static volatile long codeTtlMillis = 5 * 60 * 1000;
	/** "yyyy-MM-dd HH:mm:ss": the GPS part answers as if it were this time (m=zt, m=m, alerts, news); null = after the last report. */
	public static volatile String now;
	/** The scheme ("http" or "https") that each account action (a=Login...) last came in on. */
	public static final Map<String, String> schemes = new ConcurrentHashMap<String, String>();

	private static HttpServer http;
	private static HttpsServer https;
	static List<String[]> data;
	private static final Map<String, String[]> users = new HashMap<String, String[]>(); // mobile -> mobile, password, user_id, sign_key
	private static final Map<String, String[]> codes = new HashMap<String, String[]>(); // mobile|type -> code, issue time
	private static final Random random = new Random();
	private static int nextUserId;

	/**
	 * Reads the data file (once) and listens on 127.0.0.1:80 and :443; does nothing when already running.
	 * A stand-in server left by another class loader (each Robolectric sandbox loads this class anew) or
	 * process is asked to stop first, so the one running is always the caller's.
	 */
	public static synchronized void start() {
		if (http != null)
			return;
		try {
			if (data == null)
				load();
			// The loopback address that the hosts file gives the outside names (127.0.0.1 in the project's).
			String host = InetAddress.getByName("gpsservice.example").getHostAddress();
			for (int i = 0; http == null; i++) {
				try {
					http = HttpServer.create(new InetSocketAddress(host, 80), 0);
					https = HttpsServer.create(new InetSocketAddress(host, 443), 0);
				} catch (BindException e) {
					if (http != null)
						http.stop(0);
					http = null;
					if (i == 50)
						throw e;
					if (i == 0)
						try {
							new URL("http://" + host + "/standin/stop").openStream().close();
						} catch (IOException e1) {
						}
					Thread.sleep(100);
				}
			}
			char[] pass = "changeit".toCharArray();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(KeyStore.getInstance(new File(dir, "keystore.jks"), pass), pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			http.createContext("/", StandInServer::handle);
			https.createContext("/", StandInServer::handle);
			http.start();
			https.start();
			System.out.println("stand-in server on " + host + ":80 and :443, data " + new File(dir, "data.txt"));
		} catch (Exception e) {
			stop();
			throw new IllegalStateException("stand-in server failed to start", e);
		}
	}

	/** Frees both ports; the state in memory stays for the next start(). */
	public static synchronized void stop() {
		if (http != null)
			http.stop(0);
		if (https != null)
			https.stop(0);
		http = null;
		https = null;
	}

	/** The last code issued for this mobile and captcha_type ("1" register, "2" reset), or null. */
	public static synchronized String lastCode(String mobile, String type) {
		String[] c = codes.get(mobile + "|" + type);
		return c == null ? null : c[0];
	}

	private static void load() throws IOException {
		data = new ArrayList<String[]>();
		for (String line : Files.readAllLines(Path.of(dir, "data.txt"), UTF_8))
			if (!line.isBlank() && !line.startsWith("#"))
				data.add(line.trim().split("\\s+"));
		for (String[] u : rows("user")) {
			users.put(u[1], new String[] { u[1], u[2], u[3], u[4] });
			nextUserId = Math.max(nextUserId, Integer.parseInt(u[3]) + 1);
		}
		GpsStandIn.load();
	}

	/** The data file's records of one kind (the first word), each split on blanks. */
	static List<String[]> rows(String kind) {
		List<String[]> l = new ArrayList<String[]>();
		for (String[] r : data)
			if (r[0].equals(kind))
				l.add(r);
		return l;
	}

	private static void handle(HttpExchange ex) throws IOException {
		Map<String, String> f = new HashMap<String, String>();
		form(ex.getRequestURI().getRawQuery(), f);
		form(new String(ex.getRequestBody().readAllBytes(), UTF_8), f);
		String p = ex.getRequestURI().getPath(), out;
		if (f.containsKey("a"))
			schemes.put(f.get("a"), ex instanceof HttpsExchange ? "https" : "http");
		int status = 200;
		try {
			synchronized (StandInServer.class) {
				if (p.equals("/index.php"))
					out = account(f);
				else if (p.equals("/c.ashx"))
					out = GpsStandIn.c(f);
				else if (p.equals("/LanDe/LdApi.ashx"))
					out = GpsStandIn.l(f);
				else if (p.equals("/regeocoding"))
					out = GpsStandIn.regeocoding(f.getOrDefault("l", ""));
				else if (p.equals("/standin/stop")) {
					out = "stopping";
					new Thread(StandInServer::stop).start();
				} else {
					status = 404;
					out = "not found";
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			out = String.valueOf(e);
		}
		System.out.println("stand-in " + ex.getRequestHeaders().getFirst("Host") + p + " " + f + " -> " + out);
		byte[] b = out.getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	private static void form(String s, Map<String, String> f) {
		if (s != null)
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					f.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
	}

	/** index.php?g=Api&m=User&a=...: fields from the form body or the query. */
	private static String account(Map<String, String> f) {
		String mobile = f.getOrDefault("mobile", ""), pass = f.getOrDefault("member_pass", "");
		String[] u = users.get(mobile);
		int c;
		switch (f.getOrDefault("a", "")) {
		case "Login":
			if (u == null)
				return reply(7, "该手机号未注册", "");
			if (!u[1].equals(pass))
				return reply(8, "用户名或密码错误", "");
			return reply(0, "登录成功", user(u));
		case "Captcha":
			String type = f.getOrDefault("captcha_type", "");
			if (!mobile.matches("1\\d{10}")) // no SMS reaches a number that is not a mobile's
				return reply(10, "验证码发送失败", "");
			if (type.equals("1") && u != null)
				return reply(4, "该手机号已注册", "");
			if (type.equals("2") && u == null)
				return reply(7, "该手机号未注册", "");
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(mobile + "|" + type, new String[] { code, String.valueOf(System.currentTimeMillis()) });
			System.out.println("captcha for " + mobile + " type " + type + ": " + code);
			return reply(0, "验证码已发送", "");
		case "Register":
			if (u != null)
				return reply(4, "该手机号已注册", "");
			if ((c = checkCode(mobile, "1", f.get("captcha"))) != 0)
				return reply(c, c == 5 ? "验证码错误" : "验证码已过期", "");
			u = new String[] { mobile, pass, String.valueOf(nextUserId++), Long.toHexString(random.nextLong()) };
			users.put(mobile, u);
			return reply(0, "注册成功", user(u));
		case "Resetpass":
			if (u == null)
				return reply(7, "该手机号未注册", "");
			if ((c = checkCode(mobile, "2", f.get("captcha"))) != 0)
				return reply(c, c == 5 ? "验证码错误" : "验证码已过期", "");
			u[1] = pass;
			return reply(0, "密码已重置", "");
		case "Changepass":
			u = null;
			for (String[] x : users.values())
				if (x[2].equals(f.get("user_id")))
					u = x;
			if (u == null)
				return reply(3, "用户不存在", "");
			if (!md5("smartphone" + u[3]).equals(f.get("sign")))
				return reply(2, "签名错误", "");
			if (!u[1].equals(f.get("old_pass")))
				return reply(9, "原密码错误", "");
			u[1] = pass;
			return reply(0, "密码已修改", "");
		case "Appversion":
			String[] v = rows("appversion").get(0);
			return reply(0, "ok", json("version_code", v[1], "download_url", v[2]));
		}
		return reply(1, "unknown action", "");
	}

	/** 0 when the code matches the one issued and is still valid, 5 when it does not match, 6 when expired. */
	private static int checkCode(String mobile, String type, String code) {
		String[] c = codes.get(mobile + "|" + type);
		if (c == null || !c[0].equals(code))
			return 5;
		if (System.currentTimeMillis() - Long.parseLong(c[1]) > codeTtlMillis)
			return 6;
		codes.remove(mobile + "|" + type);
		return 0;
	}

	private static CharSequence user(String[] u) {
		return json("mobile", u[0], "user_id", u[2], "sign_key", u[3]);
	}

	private static String reply(int status, String message, Object data) {
		return json("status", status, "message", message, "data", data).toString();
	}

	static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A JSON object of key, value pairs: a String value is quoted, any other value (number, nested json()) written as is. */
	static StringBuilder json(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2)
			sb.append(i == 0 ? "" : ",").append(quote((String) kv[i])).append(':')
					.append(kv[i + 1] instanceof String ? quote((String) kv[i + 1]) : kv[i + 1]);
		return sb.append('}');
	}

	static StringBuilder array(List<? extends CharSequence> items) {
		return new StringBuilder("[").append(String.join(",", items)).append(']');
	}

	static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : s.toCharArray())
			if (ch == '"' || ch == '\\')
				sb.append('\\').append(ch);
			else if (ch < 0x20)
				sb.append(String.format("\\u%04x", (int) ch));
			else
				sb.append(ch);
		return sb.append('"').toString();
	}
}
