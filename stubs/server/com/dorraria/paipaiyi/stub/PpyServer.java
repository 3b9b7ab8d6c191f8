package com.dorraria.paipaiyi.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the app's server, which can't be had here: a small HTTP server on the JDK's
 * com.sun.net.httpserver with its state in memory. It serves the "?r=mob/NAME" routes that
 * http.AppClient calls (form-encoded POST, plain-text replies), the operator's part that the
 * company's staff do and the app never calls ("?r=admin/Quote", "admin/Finish", "admin/Credit"),
 * and the files it hands out: /apk/NAME (the update), /pic/NAME (an order's picture) and
 * /result?id=N (a finished order's translation).
 *
 * Start: java stubs/server/com/dorraria/paipaiyi/stub/PpyServer.java [port] [newest version code] [apk file]
 */
public class PpyServer {
	static final int PAGE_SIZE = 10;
	/** yuan per 100 characters of a "fast" order, by level 1 to 3 */
	static final int[] RATE = { 0, 10, 15, 20 };
	/** balance a share task credits, by task (0 Sina, 1 Tencent, 2 SMS), as the app's task rows promise */
	static final int[] TASK_REWARD = { 10, 10, 20 };

	public static class User {
		public final String id, email, psd;
		public String recEmail = "", phone = "";
		public int balance;
		public final String[] tasks = { "1", "1", "1" };
		public final List<String> msgs = new ArrayList<>();

		User(String id, String email, String psd) {
			this.id = id;
			this.email = email;
			this.psd = psd;
		}
	}

	public final Map<String, User> users = new LinkedHashMap<>();
	public final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
	public final List<String> suggestions = new ArrayList<>();
	/** uploaded zips and the pictures taken from them, by name */
	public final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, String> zipPictures = new HashMap<>();
	private final int newestVersion;
	private final File apk;
	private int nextId = 1;
	private HttpServer http;

	public PpyServer(int newestVersion, File apk) {
		this.newestVersion = newestVersion;
		this.apk = apk;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		PpyServer s = new PpyServer(args.length > 1 ? Integer.parseInt(args[1]) : 1,
				args.length > 2 ? new File(args[2]) : null).start(port);
		System.out.println("server stand-in at " + s.url());
	}

	public PpyServer start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::exchange);
		http.start();
		return this;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void exchange(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = form(ex.getRequestURI().getRawQuery());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			p.putAll(form(new String(body, StandardCharsets.UTF_8)));
		}
		String base = "http://" + ex.getRequestHeaders().getFirst("Host");
		byte[] reply;
		synchronized (this) {
			if (path.startsWith("/apk/") && apk != null) {
				reply = Files.readAllBytes(apk.toPath());
			} else if (path.startsWith("/pic/")) {
				reply = files.get(path.substring(5));
			} else if (path.equals("/result") && orders.containsKey(p.get("id"))) {
				reply = ("<html><body><p>" + orders.get(p.get("id")).get("translation")
						+ "</p></body></html>").getBytes(StandardCharsets.UTF_8);
			} else {
				String r = p.get("r");
				reply = r == null ? null : handle(r, p, body, base).getBytes(StandardCharsets.UTF_8);
			}
		}
		ex.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
		if (reply != null) {
			ex.getResponseBody().write(reply);
		}
		ex.close();
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null) {
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					m.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return m;
	}

	private User byEmail(String email) {
		for (User u : users.values()) {
			if (u.email.equals(email)) {
				return u;
			}
		}
		return null;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private void message(User u, String text) {
		u.msgs.add(0, "{\"id\":\"" + u.msgs.size() + "\",\"ctime\":\"" + now()
				+ "\",\"content\":" + quote(text) + "}");
	}

	private static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : (s == null ? "" : s).toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < ' ') {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.append('"').toString();
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Answers one route, e.g. "mob/login", with the request's parameters; "" for an unknown user
	 * or route.
	 */
	public synchronized String handle(String route, Map<String, String> p, byte[] body, String base) {
		User u = users.get(p.get("id"));
		Map<String, String> o = orders.get(p.get("order_id"));
		switch (route) {
		case "mob/Reg":
			if (byEmail(p.get("email")) != null) {
				return "0";
			}
			u = new User(String.valueOf(nextId++), p.get("email"), p.get("psd"));
			users.put(u.id, u);
			message(u, "欢迎注册，" + u.email);
			return u.id;
		case "mob/login":
			User known = byEmail(p.get("email"));
			return known != null && known.psd.equals(p.get("psd")) ? known.id : "0";
		case "mob/MessageList":
			if (u == null || u.msgs.isEmpty()) {
				return "0";
			}
			int pages = (u.msgs.size() + PAGE_SIZE - 1) / PAGE_SIZE;
			int from = Math.min((Math.max(num(p.get("page")), 1) - 1) * PAGE_SIZE, u.msgs.size());
			return pages + ",[" + String.join(",",
					u.msgs.subList(from, Math.min(from + PAGE_SIZE, u.msgs.size()))) + "]";
		case "mob/Suggest":
			suggestions.add(p.get("content"));
			return "1";
		case "admin/Quote":
			if (o == null) {
				return "0";
			}
			o.put("word_count", p.get("word_count"));
			o.put("price", p.get("price"));
			message(users.get(o.get("user")), "订单 " + o.get("id") + " 已报价：" + o.get("price") + " 元");
			return "1";
		case "admin/Finish":
			if (o == null) {
				return "0";
			}
			o.put("status", "finish");
			o.put("ftime", now());
			o.put("translation", p.get("translation"));
			o.put("linkurl", base + "/result?id=" + o.get("id"));
			message(users.get(o.get("user")), "订单 " + o.get("id") + " 已翻译完成");
			return "1";
		case "mob/Init":
			int open = 0;
			for (Map<String, String> each : orders.values()) {
				if (u != null && each.get("user").equals(u.id) && !"finish".equals(each.get("status"))) {
					open++;
				}
			}
			boolean current = apk == null || num(p.get("version")) >= newestVersion;
			return open + "," + (current ? "0" : base + "/apk/" + apk.getName());
		case "mob/DelOrder":
			return orders.remove(p.get("order_id")) != null ? "1" : "0";
		}
		return u == null ? "" : userRoute(route, u, o, p, body, base);
	}

	private String userRoute(String route, User u, Map<String, String> o, Map<String, String> p,
			byte[] body, String base) {
		switch (route) {
		case "mob/GetUserInfo":
			return u.email + "," + u.recEmail + "," + u.phone;
		case "mob/SaveFile":
			String name = "u" + u.id + "_" + (nextId++) + ".zip";
			files.put(name, body);
			try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body))) {
				for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
					if (e.getName().matches("(?i).*\\.(jpe?g|png)")) {
						String pic = name.replace(".zip", "_" + e.getName());
						files.put(pic, zip.readAllBytes());
						zipPictures.put(name, pic);
						break;
					}
				}
			} catch (IOException e) {
				return "";
			}
			return name;
		case "mob/SubmitOrder":
			Map<String, String> order = new LinkedHashMap<>();
			String id = String.valueOf(nextId++);
			String content = p.getOrDefault("content", "");
			boolean fast = "fast".equals(p.get("type"));
			int level = Math.min(Math.max(num(p.get("level")), 1), 3);
			order.put("id", id);
			order.put("user", u.id);
			order.put("status", "new");
			order.put("ctime", now());
			order.put("ftime", "");
			order.put("type", p.get("type"));
			order.put("level", String.valueOf(level));
			order.put("tlan", p.get("tlan"));
			order.put("content", content);
			order.put("remark", p.get("remark"));
			order.put("word_count", fast ? String.valueOf(content.length()) : "0");
			order.put("price", fast ? String.valueOf((content.length() * RATE[level] + 99) / 100) : "0");
			String pic = zipPictures.get(content);
			order.put("picurl", pic == null ? "" : base + "/pic/" + pic);
			order.put("translation", "");
			order.put("linkurl", "");
			orders.put(id, order);
			u.recEmail = p.getOrDefault("email", "");
			u.phone = p.getOrDefault("phone", "");
			order.put("email", u.recEmail);
			order.put("phone", u.phone);
			message(u, "订单 " + id + " 已提交");
			return id;
		case "mob/OrderList":
			List<String> list = new ArrayList<>();
			for (Map<String, String> each : orders.values()) {
				if (each.get("user").equals(u.id) && each.get("status").equals(p.get("status"))) {
					StringBuilder b = new StringBuilder("{\"balance\":\"" + u.balance + "\"");
					for (String k : new String[] { "id", "ctime", "ftime", "price", "word_count",
							"content", "picurl", "translation", "linkurl" }) {
						b.append(",\"").append(k).append("\":").append(quote(each.get(k)));
					}
					list.add(b.append('}').toString());
				}
			}
			return "[" + String.join(",", list) + "]";
		case "mob/PayOrder":
			if (o == null || !o.get("user").equals(u.id) || !"new".equals(o.get("status"))
					|| num(o.get("price")) == 0) {
				return "2";
			}
			if (u.balance < num(o.get("price"))) {
				return "0";
			}
			u.balance -= num(o.get("price"));
			o.put("status", "translating");
			message(u, "订单 " + o.get("id") + " 已支付，正在翻译");
			return "1";
		case "admin/Credit":
			u.balance += num(p.get("amount"));
			return "1";
		case "mob/TaskList":
			return String.join(",", u.tasks);
		case "mob/TaskComp":
			int task = num(p.get("task"));
			if (task < 0 || task > 2 || !"1".equals(u.tasks[task])) {
				return "0";
			}
			u.tasks[task] = "0";
			u.balance += TASK_REWARD[task];
			return "1";
		}
		return "";
	}
}
