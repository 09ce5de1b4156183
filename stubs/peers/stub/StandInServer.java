package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the servers the app calls (the app's API at app.example:8001 and the others that
 * stubs/hosts names), on the JDK's HTTP server at 127.0.0.1. It keeps what it is sent and computes
 * each answer from that. One instance serves the whole JVM.
 */
public class StandInServer {
	public static final String APP = "http://app.example:8001/";
	private static final int[] PORTS = { 8001, 8080, 8081, 8082 };
	private static final String[] FEATURES = { "heart", "auto_heart", "blood_press_oxygen", "push_sms_content", "tel_state",
			"gesture_control", "sedentary_clock", "NoDisturb_mode", "remote_camera", "weather", "switch_screen", "drink_water",
			"language_setting", "raise_bright", "lost_setting", "alarm_mode", "QR_code", "support_multi", "weather_type",
			"not_imperial_system", "remind_model" };
	private static StandInServer instance;

	/** Handles one API path ("Api/Group/name") of the app server. */
	interface Api {
		String answer(Map<String, String> params) throws Exception;
	}

	private final Map<String, Api> apis = new ConcurrentHashMap<String, Api>();
	/** Served files by path, such as "Public/banner/spring.png". */
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** The splash banner's file path by language. */
	private final Map<String, String> banners = new ConcurrentHashMap<String, String>();
	/** Uploaded rows by mid, then by day (seconds of its midnight): each sport row "step,calorie,times,dis,type". */
	final Map<String, Map<Long, List<String>>> sport = new ConcurrentHashMap<String, Map<Long, List<String>>>();
	/** Uploaded heart rates by mid, then by day. */
	final Map<String, Map<Long, List<String>>> heart = new ConcurrentHashMap<String, Map<Long, List<String>>>();
	/** Uploaded nights by mid, then by day: wake_times, deep_times, light_times, start, stop. */
	final Map<String, Map<Long, Map<String, String>>> sleep = new ConcurrentHashMap<String, Map<Long, Map<String, String>>>();
	/** The features ("heart", "auto_heart", ...) that each band model has. */
	private final Map<String, List<String>> models = new ConcurrentHashMap<String, List<String>>();
	private volatile String[] apkVersion;
	private volatile int delayMillis;
	private volatile boolean failing;

	public static synchronized StandInServer start() throws IOException {
		if (instance == null) {
			instance = new StandInServer();
			for (int port : PORTS) {
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
				server.createContext("/", instance::handle);
				server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
				server.start();
			}
		}
		instance.reset();
		return instance;
	}

	/** Forgets what was sent and serves the first banner again. */
	public void reset() throws IOException {
		files.clear();
		banners.clear();
		sport.clear();
		heart.clear();
		sleep.clear();
		models.clear();
		setModel(7, "heart", "gesture_control", "sedentary_clock", "NoDisturb_mode", "weather", "language_setting", "alarm_mode");
		apkVersion = new String[] { "1", "1.0" };
		delayMillis = 0;
		failing = false;
		publishBanner("zh", "spring.png", Files.readAllBytes(Paths.get("stubs/data/banner.png")));
		publishBanner("en", "spring.png", files.get("Public/banner/spring.png"));
	}

	private StandInServer() {
		apis.put("Api/Index/app_banner", p -> {
			String path = banners.get(p.get("language"));
			return path == null ? "{\"flag\":\"Error\",\"msg\":\"1\"}"
					: "{\"flag\":\"Success\",\"msg\":\"0\",\"data\":{\"cover\":\"" + APP + path + "\"}}";
		});
		apis.put("Api/Model/adaptive", p -> {
			List<String> features = models.get(p.get("model"));
			if (features == null) {
				return "{\"flag\":\"Error\",\"msg\":\"1\"}";
			}
			JSONObject actions = new JSONObject();
			for (String feature : FEATURES) {
				actions.put(feature, features.contains(feature) ? "yes" : "no");
			}
			actions.put("weather_days", features.contains("weather_days") ? "2" : "1");
			return new JSONObject().put("flag", "Success").put("msg", "0").put("data", new JSONObject()
					.put("model", p.get("model")).put("times", p.get("times")).put("actions", actions)).toString();
		});
		apis.put("Api/Run/Runsynchronization", p -> days(sport, p, 5));
		apis.put("Api/Heart/Heartsynchronization", p -> days(heart, p, 1));
		apis.put("Api/Sleep/Sleepsynchronization", p -> {
			Map<String, String> night = new HashMap<String, String>(p);
			night.keySet().retainAll(Arrays.asList("wake_times", "deep_times", "light_times", "start", "stop"));
			if (p.get("mid").isEmpty() || night.size() < 5) {
				return "{\"msg\":\"1\"}";
			}
			sleep.computeIfAbsent(p.get("mid"), k -> new ConcurrentHashMap<Long, Map<String, String>>())
					.put(Long.valueOf(p.get("date_time")), night);
			return "{\"msg\":\"0\"}";
		});
	}

	/**
	 * Stores "seconds,value,...|..." rows of a mid by day; an upload holds all of a day's rows, so
	 * they replace the ones the day had.
	 */
	private static String days(Map<String, Map<Long, List<String>>> store, Map<String, String> p, int values) {
		String mid = p.get("mid");
		String param = p.get("param");
		if (mid == null || mid.isEmpty() || param == null || param.isEmpty()) {
			return "{\"msg\":\"1\"}";
		}
		Map<Long, List<String>> uploaded = new HashMap<Long, List<String>>();
		for (String row : param.split("\\|")) {
			String[] fields = row.split(",", 2);
			if (fields.length < 2 || fields[1].split(",").length != values) {
				return "{\"msg\":\"3\"}";
			}
			uploaded.computeIfAbsent(Long.valueOf(fields[0]), k -> new ArrayList<String>()).add(fields[1]);
		}
		store.computeIfAbsent(mid, k -> new ConcurrentHashMap<Long, List<String>>()).putAll(uploaded);
		return "{\"msg\":\"0\"}";
	}

	/** Gives the band model these features; the others it has not. */
	public void setModel(int model, String... features) {
		models.put(String.valueOf(model), Arrays.asList(features));
	}

	/** Publishes a version of the app. */
	public void publishApk(int versionCode, String versionName) {
		apkVersion = new String[] { String.valueOf(versionCode), versionName };
	}

	public Map<Long, List<String>> sportOf(String mid) {
		return sport.getOrDefault(mid, new HashMap<Long, List<String>>());
	}

	public Map<Long, List<String>> heartOf(String mid) {
		return heart.getOrDefault(mid, new HashMap<Long, List<String>>());
	}

	public Map<Long, Map<String, String>> sleepOf(String mid) {
		return sleep.getOrDefault(mid, new HashMap<Long, Map<String, String>>());
	}

	/** Makes image the splash banner for language. */
	public void publishBanner(String language, String name, byte[] image) {
		files.put("Public/banner/" + name, image);
		banners.put(language, "Public/banner/" + name);
	}

	/** Every answer waits this long first. */
	public void setDelay(int millis) {
		delayMillis = millis;
	}

	/** While set, every request is answered with HTTP 500. */
	public void setFailing(boolean failing) {
		this.failing = failing;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			Thread.sleep(delayMillis);
			String path = exchange.getRequestURI().getPath().substring(1);
			byte[] file = files.get(path);
			Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
			if (failing) {
				send(exchange, 500, "server error".getBytes("UTF-8"));
			} else if (file != null) {
				send(exchange, 200, file);
			} else if (path.equals("version/api/version.php") && "apk".equals(query.get("type"))) {
				send(exchange, 200, new JSONObject().put("versionCode", apkVersion[0]).put("versionName", apkVersion[1])
						.toString().getBytes("UTF-8"));
			} else if (path.equals("index.php") && query.containsKey("s")) {
				send(exchange, 200, api(query.get("s"), query, exchange).getBytes("UTF-8"));
			} else {
				send(exchange, 404, "not found".getBytes("UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, String.valueOf(e).getBytes("UTF-8"));
		}
	}

	/** "Api/Group/name/key/value/..." with any query and form fields beside it. */
	private String api(String s, Map<String, String> params, HttpExchange exchange) throws Exception {
		String[] parts = s.split("/");
		if (parts.length < 3 || !apis.containsKey(parts[0] + "/" + parts[1] + "/" + parts[2])) {
			return "{\"msg\":\"404\",\"flag\":\"Error\"}";
		}
		for (int i = 3; i + 1 < parts.length; i += 2) {
			params.put(parts[i], parts[i + 1]);
		}
		params.putAll(params(new String(read(exchange.getRequestBody()), "UTF-8")));
		return apis.get(parts[0] + "/" + parts[1] + "/" + parts[2]).answer(params);
	}

	private static Map<String, String> params(String text) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
			int eq = pair.indexOf('=');
			params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
