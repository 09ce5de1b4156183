/*
 * Four HttpServer listeners share one handler, which first waits for the set delay. While failing
 * is set, every request gets a 500. Otherwise the handler tries, in order, the ad paths, the
 * stored files, the fixed weather, operation and version paths, and last
 * index.php?s=Api/Group/name. For that last path, the trailing key/value path pairs, the query and
 * the form or multipart body are merged into one parameter map for the registered Api. start
 * builds the listeners once per JVM and resets the shared state on every call, so each caller
 * begins from the same default model, app version, city, banners and ads. Uploaded sport, heart
 * and sleep data are kept per mid and day, and the sport and heart rows are summed again on each
 * request.
 */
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
import java.util.Calendar;
import java.util.Collections;
import java.util.TreeMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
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
	public final Accounts accounts = new Accounts();
	public final AdServer adServer = new AdServer();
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
	/** The published app: version code, version name, what is new; its file is "version/files/app.apk". */
	private volatile String[] apkVersion;
	/** The published firmware version of each band model; its file is "version/files/<model>". */
	private final Map<String, String> firmware = new ConcurrentHashMap<String, String>();
	/** How often each served file was fetched. */
	public final Map<String, Integer> downloads = new ConcurrentHashMap<String, Integer>();
	/** Feedback received: mid, text, contact. */
	public final List<String[]> feedback = new ArrayList<String[]>();
	/** The weather of each city: name, id, latitude, longitude, temperature, pressure, weather code. */
	private final List<String[]> cities = new ArrayList<String[]>();
	/** Each city's forecast from today on, by city id: "min,max,code,uv" a day. */
	private final Map<String, String[]> forecasts = new ConcurrentHashMap<String, String[]>();
	/** The home advertisements: id, location (1 centre, 2 bottom), status, image path, link. */
	private final List<String[]> ads = new ArrayList<String[]>();
	/** Clicks reported by advertisement id. */
	public final Map<String, Integer> clicks = new ConcurrentHashMap<String, Integer>();
	private volatile int delayMillis;
	private volatile boolean failing;

	public static synchronized StandInServer start() throws IOException {
		if (instance == null) {
			StandInServer stand = new StandInServer();
			for (int port : PORTS) {
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
				server.createContext("/", stand::handle);
				server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
				server.start();
			}
			instance = stand;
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
		publishApk(1, "1.0", new byte[] { 'P', 'K' });
		firmware.clear();
		feedback.clear();
		downloads.clear();
		cities.clear();
		setWeather("Shenzhen", "101280601", 22.54, 114.06, "26", "1012", "101", "22,29,101,5", "21,28,305,3", "20,27,104,4");
		ads.clear();
		clicks.clear();
		delayMillis = 0;
		failing = false;
		byte[] image = Files.readAllBytes(Paths.get("stubs/data/banner.png"));
		publishBanner("zh", "spring.png", image);
		publishBanner("en", "spring.png", image);
		for (String path : new String[] { "Public/ad/center.png", "Public/ad/bottom.png", "Public/face/big/__default.png", "an/cover.png",
				"an/icon.png" }) {
			files.put(path, image);
		}
		accounts.clear();
		adServer.clear();
		adServer.addCreative("ad-1", "0", APP + "Public/ad/center.png", APP + "Public/ad/page.html", "Spring");
		addAd(11, 1, "Public/ad/center.png", "http://app.example:8001/Public/ad/page.html");
		addAd(12, 2, "Public/ad/bottom.png", "http://app.example:8001/Public/ad/page.html");
	}

	private StandInServer() {
		accounts.serve(apis);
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
		apis.put("Api/Run/Newdata", p -> {
			JSONArray months = new JSONArray();
			Calendar month = day(Long.parseLong(p.get("bin_time")));
			month.set(Calendar.DAY_OF_MONTH, 1);
			for (; month.getTimeInMillis() / 1000 < Long.parseLong(p.get("end_time")); month.add(Calendar.MONTH, 1)) {
				int active = 0;
				for (Map.Entry<Long, List<String>> day : sportOf(p.get("mid")).entrySet()) {
					Calendar at = day(day.getKey());
					if (at.get(Calendar.YEAR) == month.get(Calendar.YEAR) && at.get(Calendar.MONTH) == month.get(Calendar.MONTH)
							&& sum(day.getValue(), 0) > 0) {
						active++;
					}
				}
				months.put(new JSONObject().put("date_time", String.format("%tY-%<tm", month)).put("count", String.valueOf(active)));
			}
			return new JSONObject().put("msg", 0).put("data", months).toString();
		});
		apis.put("Api/Run/Runrequest", p -> request(sport, p, (date, rows) -> new JSONObject().put("date_time", date)
				.put("step", String.valueOf((int) sum(rows, 0))).put("calorie", String.valueOf(sum(rows, 1)))
				.put("times", String.valueOf((int) sum(rows, 2))).put("distance", String.valueOf(sum(rows, 3)))));
		apis.put("Api/Heart/Heartrequest", p -> request(heart, p, (date, rows) -> new JSONObject().put("date_time", date)
				.put("content", String.valueOf(sum(rows, 0) / rows.size()))));
		apis.put("Api/Sleep/Sleeprequest", p -> {
			Map<Long, List<String>> nights = new HashMap<Long, List<String>>();
			for (Map.Entry<Long, Map<String, String>> night : sleepOf(p.get("mid")).entrySet()) {
				nights.put(night.getKey(), Arrays.asList(night.getValue().get("deep_times") + "," + night.getValue().get("light_times")));
			}
			return request(Collections.singletonMap(p.get("mid"), nights), p, (date, rows) -> new JSONObject().put("date_time", date)
					.put("deep_times", String.valueOf((int) sum(rows, 0))).put("light_times", String.valueOf((int) sum(rows, 1))));
		});
		apis.put("Api/User/user_face_upload", p -> {
			Map<String, String> account = accounts.byMid.get(String.valueOf(p.get("mid")));
			if (account == null || !p.containsKey("file")) {
				return "{\"msg\":\"1\"}";
			}
			account.put("face", account.get("mid") + ".jpg");
			files.put("Public/face/big/" + account.get("face"), files.remove(p.get("file")));
			return "{\"msg\":\"0\",\"face\":\"" + account.get("face") + "\"}";
		});
		apis.put("Api/User/sys_suggest", p -> {
			if (!accounts.byMid.containsKey(String.valueOf(p.get("mid")))) {
				return "{\"msg\":\"2\"}";
			} else if (p.get("context") == null || p.get("context").isEmpty()) {
				return "{\"msg\":\"1\"}";
			}
			feedback.add(new String[] { p.get("mid"), p.get("context"), p.get("contact") });
			return "{\"msg\":\"0\"}";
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

	interface Day {
		JSONObject of(String date, List<String> rows) throws Exception;
	}

	/** The mid's days from bin_time to end_time, both included, oldest first, each as day makes it. */
	private static String request(Map<String, Map<Long, List<String>>> store, Map<String, String> p, Day day) throws Exception {
		JSONArray days = new JSONArray();
		for (Map.Entry<Long, List<String>> uploaded : new TreeMap<Long, List<String>>(
				store.getOrDefault(p.get("mid"), new HashMap<Long, List<String>>())).entrySet()) {
			if (uploaded.getKey() >= Long.parseLong(p.get("bin_time")) && uploaded.getKey() <= Long.parseLong(p.get("end_time"))) {
				days.put(day.of(String.format("%tF", day(uploaded.getKey())), uploaded.getValue()));
			}
		}
		return new JSONObject().put("msg", 0).put("data", days).toString();
	}

	private static Calendar day(long seconds) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(seconds * 1000);
		return day;
	}

	/** The sum of the rows' field at that index. */
	private static double sum(List<String> rows, int field) {
		double sum = 0;
		for (String row : rows) {
			sum += Double.parseDouble(row.split(",")[field]);
		}
		return sum;
	}

	private synchronized String[] nearest(double latitude, double longitude) {
		String[] nearest = null;
		for (String[] city : cities) {
			if (nearest == null || distance(city, latitude, longitude) < distance(nearest, latitude, longitude)) {
				nearest = city;
			}
		}
		return nearest;
	}

	private static double distance(String[] city, double latitude, double longitude) {
		return Math.hypot(Double.parseDouble(city[2]) - latitude, Double.parseDouble(city[3]) - longitude);
	}

	/** The weather server's answer for a city: now, and its forecast from today on. */
	private String weather(String[] city) throws Exception {
		JSONArray daily = new JSONArray();
		Calendar day = Calendar.getInstance();
		for (String forecast : forecasts.get(city[1])) {
			String[] f = forecast.split(",");
			daily.put(new JSONObject().put("weatherDate", String.format("%tF", day)).put("temperatureMin", f[0])
					.put("temperatureMax", f[1]).put("weatherCode", f[2]).put("uvIndex", f[3]).put("pressure", city[5]));
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return new JSONObject().put("code", "0").put("data", new JSONObject().put("city", city[0]).put("cityid", city[1])
				.put("temperature", city[4]).put("pressure", city[5]).put("weatherCode", city[6])
				.put("updateTimes", String.format("%tF %<tT", Calendar.getInstance())).put("dailyForecast", daily)).toString();
	}

	private synchronized String adList() throws Exception {
		JSONArray list = new JSONArray();
		for (String[] ad : ads) {
			list.put(new JSONObject().put("location" + ad[1], new JSONObject().put("id", Integer.parseInt(ad[0]))
					.put("operationPosition", Integer.parseInt(ad[1])).put("status", ad[2]).put("mobileSystem", 1).put("country", 0)
					.put("pageEntry", APP + ad[3]).put("detailPageUrl", ad[4])));
		}
		return new JSONObject().put("code", 0).put("data", list).toString();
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

	/** Sets a city's weather now and its forecast from today on ("min,max,code,uv" a day). */
	public synchronized void setWeather(String city, String id, double latitude, double longitude, String temperature,
			String pressure, String code, String... days) {
		cities.add(new String[] { city, id, String.valueOf(latitude), String.valueOf(longitude), temperature, pressure, code });
		forecasts.put(id, days);
	}

	/** Adds a home advertisement that is on. */
	public synchronized void addAd(int id, int location, String image, String link) {
		ads.add(new String[] { String.valueOf(id), String.valueOf(location), "1", image, link });
	}

	/** Publishes a version of the app with its file. */
	public void publishApk(int versionCode, String versionName, byte[] apk) {
		apkVersion = new String[] { String.valueOf(versionCode), versionName, "Version " + versionName };
		files.put("version/files/app.apk", apk);
	}

	/** Publishes a firmware version for a band model with its file. */
	public void publishFirmware(int model, String version, byte[] file) {
		firmware.put(String.valueOf(model), version);
		files.put("version/files/" + model, file);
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
			byte[] body = read(exchange.getRequestBody());
			String ad = failing ? null : adServer.answer(path, query, new String(body, "UTF-8"));
			if (ad != null) {
				send(exchange, 200, ad.getBytes("UTF-8"));
			} else if (failing) {
				send(exchange, 500, "server error".getBytes("UTF-8"));
			} else if (file != null) {
				downloads.merge(path, 1, Integer::sum);
				send(exchange, 200, file);
			} else if (path.equals("api/weather/request.do")) {
				String[] at = query.get("location").split(",");
				send(exchange, 200, weather(nearest(Double.parseDouble(at[1]), Double.parseDouble(at[0]))).getBytes("UTF-8"));
			} else if (path.equals("operation/list")) {
				send(exchange, 200, adList().getBytes("UTF-8"));
			} else if (path.equals("operation/statistics")) {
				clicks.merge(query.get("pageId"), 1, Integer::sum);
				send(exchange, 200, "{\"code\":0}".getBytes("UTF-8"));
			} else if (path.equals("version/api/version.php") && "apk".equals(query.get("type"))) {
				send(exchange, 200, new JSONObject().put("versionCode", apkVersion[0]).put("versionName", apkVersion[1])
						.put("context", apkVersion[2]).put("file", "http://app.vendor.example:8001/version/files/app.apk")
						.put("file_size", String.valueOf(files.get("version/files/app.apk").length)).toString().getBytes("UTF-8"));
			} else if (path.equals("version/api/version.php") && firmware.containsKey(query.get("model"))) {
				String model = query.get("model");
				send(exchange, 200, new JSONObject().put("application_version", firmware.get(model))
						.put("file", "http://update-server.example:8001/version/files/" + model)
						.put("file_size", String.valueOf(files.get("version/files/" + model).length)).toString().getBytes("UTF-8"));
			} else if (path.equals("index.php") && query.containsKey("s")) {
				send(exchange, 200, api(query.get("s"), query, exchange, body).getBytes("UTF-8"));
			} else {
				send(exchange, 404, "not found".getBytes("UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, String.valueOf(e).getBytes("UTF-8"));
		}
	}

	/** Keeps the first file of a multipart body in files, under a new path, and answers that path. */
	private String upload(byte[] body, String boundary) throws IOException {
		String text = new String(body, "ISO-8859-1");
		int start = text.indexOf("\r\n\r\n") + 4;
		int end = text.indexOf("\r\n--" + boundary, start);
		String path = "uploads/" + System.nanoTime();
		files.put(path, Arrays.copyOfRange(body, start, end));
		return path;
	}

	/** "Api/Group/name/key/value/..." with any query and form fields beside it. */
	private String api(String s, Map<String, String> params, HttpExchange exchange, byte[] body) throws Exception {
		String[] parts = s.split("/");
		if (parts.length < 3 || !apis.containsKey(parts[0] + "/" + parts[1] + "/" + parts[2])) {
			return "{\"msg\":\"404\",\"flag\":\"Error\"}";
		}
		for (int i = 3; i + 1 < parts.length; i += 2) {
			params.put(parts[i], parts[i + 1]);
		}
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			params.put("file", upload(body, type.substring(type.indexOf("boundary=") + 9)));
		} else {
			params.putAll(params(new String(body, "UTF-8")));
		}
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
