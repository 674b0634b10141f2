/*
 * Stand-in for the camera service's backend, which can't be had. It answers the requests that the
 * app builds (base_url + a *_url string + "&login=...&pw=..."), working from stubs/server/data.txt:
 * users, branches, cameras and archive events. Alarm states and push ids live in memory. It listens
 * on this machine only. Start: java stubs/server/standin/StandInServer.java [port] [folder]
 * (default 8765 and stubs/server); the tests and the app's start start it in-process.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

public final class StandInServer {
	public static final class User { String login, password; public volatile boolean alarm; }
	static final class Camera { String owner, branch, mac, uuid, name; boolean canLive, canArchive, isOnline, timelapse; }
	static final class Event { String mac, type; LocalDateTime time; int captureType; }

	private static StandInServer running;

	public final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, String> branches = new LinkedHashMap<>();
	final List<Camera> cameras = new ArrayList<>();
	final List<Event> events = new ArrayList<>();
	/** Push registrations: "login/deviceId" to the last id sent. */
	public final Map<String, String> pushIds = new ConcurrentHashMap<>();
	private final Path folder;
	private final ZoneId zone = ZoneId.systemDefault();

	StandInServer(Path folder) throws IOException {
		this.folder = folder;
		for (String line : Files.readAllLines(folder.resolve("data.txt"), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+", 10);
			if (line.startsWith("#") || f.length < 3) continue;
			switch (f[0]) {
			case "user":
				User u = new User();
				u.login = f[1]; u.password = f[2]; u.alarm = "1".equals(f[3]);
				users.put(f[1].toLowerCase(), u);
				break;
			case "branch":
				branches.put(f[1], line.trim().split("\\s+", 3)[2]);
				break;
			case "camera":
				Camera c = new Camera();
				c.owner = f[1]; c.branch = f[2]; c.mac = f[3]; c.uuid = f[4];
				c.canLive = Boolean.parseBoolean(f[5]); c.canArchive = Boolean.parseBoolean(f[6]);
				c.isOnline = Boolean.parseBoolean(f[7]); c.timelapse = "yes".equals(f[8]); c.name = f[9];
				cameras.add(c);
				break;
			case "event":
				Event e = new Event();
				e.mac = f[1]; e.time = LocalDateTime.parse(f[2] + "T" + f[3]); e.type = f[4];
				e.captureType = Integer.parseInt(f[5]);
				events.add(e);
				break;
			default:
				throw new IOException("unknown line in data.txt: " + line);
			}
		}
	}

	/** Starts the server once per process; a second call returns the running one. */
	public static synchronized StandInServer start(int port, Path folder) throws IOException {
		if (running == null) {
			StandInServer server = new StandInServer(folder);
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			http.createContext("/", server::handle);
			http.start();
			running = server;
		}
		return running;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		start(port, Paths.get(args.length > 1 ? args[1] : "stubs/server"));
		System.out.println("stand-in server on http://localhost:" + port + "/");
	}

	/** The hash the app sends: SHA-256 hex of the lower-cased login, ";" and the password. */
	static String hash(String login, String password) throws IOException {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest((login.toLowerCase() + ";" + password).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.startsWith("/docs/") || path.startsWith("/media/")) {
				serveFile(ex, path);
				return;
			}
			User user = path.equals("/live") ? user(q.get("u"), q.get("h")) : user(q.get("login"), q.get("pw"));
			if (user == null) {
				send(ex, 401, "text/plain", "unauthorized".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
			switch (path) {
			case "/api/camlist": sendText(ex, camList(user, q.get("branchID"), base)); break;
			case "/api/branches": sendText(ex, branchList()); break;
			case "/api/archive": sendText(ex, archive(user, q.get("mac"), q.get("day"), base)); break;
			case "/api/alarm": sendText(ex, user.alarm ? "1" : "0"); break;
			case "/api/setalarm":
				user.alarm = "1".equals(q.get("status"));
				sendText(ex, user.alarm ? "1" : "0");
				break;
			case "/api/push":
				pushIds.put(user.login + "/" + q.getOrDefault("deviceId", ""), q.getOrDefault("regId", ""));
				sendText(ex, "1");
				break;
			case "/live": live(ex, user, q.get("cam")); break;
			default: send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private User user(String login, String pw) throws IOException {
		User u = login == null ? null : users.get(login.toLowerCase());
		return u != null && hash(u.login, u.password).equals(pw) ? u : null;
	}

	private String camList(User user, String branchId, String base) {
		StringBuilder sb = new StringBuilder("[");
		for (Camera c : cameras) {
			if (!c.owner.equalsIgnoreCase(user.login)) continue;
			if (branchId != null && !branchId.equals("-1") && !branchId.equals(c.branch)) continue;
			String lapse = base + "media/lapse/" + c.uuid;
			sb.append(sb.length() > 1 ? "," : "").append("{\"name\":").append(json(c.name))
				.append(",\"uuid\":").append(json(c.uuid)).append(",\"mac\":").append(json(c.mac))
				.append(",\"canLive\":").append(c.canLive).append(",\"canArchive\":").append(c.canArchive)
				.append(",\"isOnline\":").append(c.isOnline)
				.append(",\"constructionurlweek\":").append(json(c.timelapse ? lapse + "/week.mp4" : ""))
				.append(",\"constructionurloverall\":").append(json(c.timelapse ? lapse + "/overall.mp4" : "")).append('}');
		}
		return sb.append(']').toString();
	}

	private String branchList() {
		StringBuilder sb = new StringBuilder("[");
		for (Map.Entry<String, String> b : branches.entrySet()) {
			sb.append(sb.length() > 1 ? "," : "").append("{\"id\":").append(json(b.getKey()))
				.append(",\"name\":").append(json(b.getValue())).append('}');
		}
		return sb.append(']').toString();
	}

	/** The events of one local day, one entry per hour, oldest hour first, newest event first. */
	private String archive(User user, String mac, String day, String base) {
		Camera cam = camera(user, mac);
		if (cam == null || !cam.canArchive) return "[]";
		LocalDate date = null;
		if (day != null) {
			date = Instant.ofEpochMilli(Long.parseLong(day)).atZone(zone).toLocalDate();
		} else {
			for (Event e : events) {
				if (e.mac.equals(mac) && (date == null || e.time.toLocalDate().isAfter(date))) date = e.time.toLocalDate();
			}
		}
		TreeMap<Integer, List<Event>> hours = new TreeMap<>();
		for (Event e : events) {
			if (e.mac.equals(mac) && e.time.toLocalDate().equals(date)) {
				hours.computeIfAbsent(e.time.getHour(), h -> new ArrayList<>()).add(0, e);
			}
		}
		StringBuilder sb = new StringBuilder("[");
		for (List<Event> hour : hours.values()) {
			sb.append(sb.length() > 1 ? "," : "").append("{\"archiveObjects\":[");
			for (int i = 0; i < hour.size(); i++) {
				Event e = hour.get(i);
				long ts = e.time.atZone(zone).toInstant().toEpochMilli();
				String media = base + "media/" + mac + "/" + ts;
				sb.append(i > 0 ? "," : "").append("{\"timestamp\":").append(ts)
					.append(",\"eventType\":").append(json(e.type)).append(",\"captureType\":").append(e.captureType)
					.append(",\"url\":").append(json(media + (e.captureType == 0 ? ".mp4" : ".jpg")))
					.append(",\"thumbnailUrl\":").append(json(media + "_thumb.jpg")).append('}');
			}
			sb.append("]}");
		}
		return sb.append(']').toString();
	}

	private void live(HttpExchange ex, User user, String uuid) throws IOException {
		for (Camera c : cameras) {
			if (c.uuid.equals(uuid) && c.owner.equalsIgnoreCase(user.login) && c.canLive) {
				send(ex, 200, "text/html", ("<html><head><title>" + c.name + "</title></head><body><h1>Live: " + c.name
						+ "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		send(ex, 403, "text/plain", "no live view".getBytes(StandardCharsets.UTF_8));
	}

	/** /docs/<file>; /media/<mac>/<ts>.jpg|_thumb.jpg|.mp4 of a known event; /media/lapse/<uuid>/... */
	private void serveFile(HttpExchange ex, String path) throws IOException {
		String[] p = path.split("/");
		Path file = null;
		String type = "application/octet-stream";
		if (p.length == 3 && p[1].equals("docs") && !p[2].startsWith(".")) {
			file = folder.resolve("docs").resolve(p[2]);
			type = p[2].endsWith(".pdf") ? "application/pdf" : "text/html";
		} else if (p.length == 5 && p[2].equals("lapse")) {
			for (Camera c : cameras) if (c.timelapse && c.uuid.equals(p[3])) file = folder.resolve("media/video.mp4");
			type = "video/mp4";
		} else if (p.length == 4) {
			String ts = p[3].replaceAll("(_thumb)?\\.(jpg|mp4)$", "");
			for (Event e : events) {
				if (e.mac.equals(p[2]) && ts.matches("\\d+") && e.time.atZone(zone).toInstant().toEpochMilli() == Long.parseLong(ts)) {
					boolean video = p[3].endsWith(".mp4");
					if (video != (e.captureType == 0) && !p[3].endsWith("_thumb.jpg")) break;
					file = folder.resolve(video ? "media/video.mp4" : p[3].endsWith("_thumb.jpg") ? "media/thumb.png" : "media/still.png");
					type = video ? "video/mp4" : "image/png";
				}
			}
		}
		if (file == null || !Files.isRegularFile(file)) {
			send(ex, 404, "text/plain", new byte[0]);
		} else {
			send(ex, 200, type, Files.readAllBytes(file));
		}
	}

	private Camera camera(User user, String mac) {
		for (Camera c : cameras) if (c.mac.equals(mac) && c.owner.equalsIgnoreCase(user.login)) return c;
		return null;
	}

	/** API answers are gzipped when the client asks for it, as the app always does. */
	private static void sendText(HttpExchange ex, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
		if (accept != null && accept.contains("gzip")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
				gz.write(bytes);
			}
			bytes = out.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		send(ex, 200, "application/json; charset=utf-8", bytes);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	private static String json(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
