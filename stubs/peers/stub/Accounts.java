package stub;

import org.json.JSONObject;

import cn.smssdk.SMSSDK;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in app server's accounts (see StandInServer): registered by email or phone, or made
 * at the first sign-in of a QQ, WeChat, Facebook or Twitter user or a visitor. Email passwords
 * arrive as typed, phone passwords as their MD5. A phone password is reset only with the SMS code
 * that the SMS service sent to that number.
 */
public class Accounts {
	private static final String[] PROFILE = { "mid", "name", "sex", "birth", "email", "mobile", "experience", "face", "weight",
			"height", "goal", "feet_run", "feet_walk", "activate_flag", "addrss" };
	/** Each account's fields by mid: the PROFILE fields, "pwd", "mpwd" (phone), "openid", "tourist". */
	final Map<String, Map<String, String>> byMid = new ConcurrentHashMap<String, Map<String, String>>();
	/** The last mail sent to each address. */
	public final Map<String, String> outbox = new ConcurrentHashMap<String, String>();
	private final Random random = new Random();
	private int next = 1001;

	void clear() {
		byMid.clear();
		outbox.clear();
	}

	/** The account whose field has that value, or null. */
	public Map<String, String> find(String field, String value) {
		for (Map<String, String> account : byMid.values()) {
			if (value != null && value.equals(account.get(field))) {
				return account;
			}
		}
		return null;
	}

	synchronized Map<String, String> create(String field, String value, String name) {
		Map<String, String> account = new ConcurrentHashMap<String, String>();
		String mid = String.valueOf(next++);
		String[] values = { mid, name, "1", "1990-01-01", "", "", "0", "__default.png", "60", "170", "10000", "70", "60", "1", "" };
		for (int i = 0; i < PROFILE.length; i++) {
			account.put(PROFILE[i], values[i]);
		}
		account.put(field, value);
		byMid.put(mid, account);
		return account;
	}

	static String profile(Map<String, String> account) throws Exception {
		JSONObject data = new JSONObject();
		for (String field : PROFILE) {
			data.put(field, account.get(field));
		}
		return data.toString();
	}

	private static String success(Map<String, String> account) throws Exception {
		return "{\"flag\":\"Success\",\"msg\":\"0\",\"data\":" + profile(account) + "}";
	}

	private static String code(String code) {
		return "{\"code\":\"" + code + "\"}";
	}

	private static boolean empty(String... values) {
		for (String value : values) {
			if (value == null || value.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	void serve(Map<String, StandInServer.Api> apis) {
		apis.put("Api/Login/MeailRegister", p -> {
			String email = p.get("email");
			if (empty(email, p.get("pwd"), p.get("repwd"))) {
				return "{\"msg\":\"1\"}";
			} else if (!email.matches("[\\w.-]+@[\\w-]+(\\.[\\w-]+)+")) {
				return "{\"msg\":\"3\"}";
			} else if (!p.get("pwd").equals(p.get("repwd"))) {
				return "{\"msg\":\"4\"}";
			} else if (find("email", email) != null) {
				return "{\"msg\":\"2\"}";
			}
			create("email", email, email.substring(0, email.indexOf('@'))).put("pwd", p.get("pwd"));
			return "{\"msg\":\"0\"}";
		});
		apis.put("Api/Login/login", p -> {
			Map<String, String> account;
			if ("0".equals(p.get("type"))) {
				account = find("email", p.get("username"));
				if (account == null) {
					return "{\"flag\":\"Error\",\"msg\":\"1\"}";
				} else if (!account.get("pwd").equals(p.get("pwd"))) {
					return "{\"flag\":\"Error\",\"msg\":\"3\"}";
				}
			} else if ("3".equals(p.get("type"))) {
				account = find("tourist", p.get("touristId"));
				account = account != null ? account : create("tourist", p.get("touristId"), "Tourist");
			} else if (empty(p.get("openid"), p.get("acces_token"))) {
				return "{\"flag\":\"Error\",\"msg\":\"1\"}";
			} else {
				account = find("openid", p.get("openid"));
				account = account != null ? account : create("openid", p.get("openid"), "User " + next);
			}
			return success(account);
		});
		apis.put("Api/User/user_modify", p -> {
			Map<String, String> account = empty(p.get("mid")) ? null : byMid.get(p.get("mid"));
			if (account == null) {
				return "{\"flag\":\"Error\",\"msg\":\"1\"}";
			}
			for (String field : new String[] { "name", "sex", "birth", "weight", "height", "goal" }) {
				if (p.containsKey(field)) {
					account.put(field, p.get(field));
				}
			}
			return "{\"flag\":\"Success\",\"msg\":\"0\"}";
		});
		apis.put("Api/User/rpwd_email", p -> {
			Map<String, String> account = find("email", p.get("email"));
			if (account == null) {
				return "{\"msg\":\"2\"}";
			}
			account.put("pwd", "new" + (100000 + random.nextInt(900000)));
			outbox.put(p.get("email"), "Your new password is " + account.get("pwd"));
			return "{\"msg\":\"0\"}";
		});
		apis.put("Api/Phone/login", p -> {
			Map<String, String> account = find("mobile", p.get("phone"));
			if (empty(p.get("phone"), p.get("password"))) {
				return code("1");
			} else if (account == null) {
				return code("2");
			} else if (!p.get("password").equals(account.get("mpwd"))) {
				return code("3");
			}
			return "{\"code\":\"0\",\"data\":" + profile(account) + "}";
		});
		apis.put("Api/Phone/isBind", p -> {
			Map<String, String> account = empty(p.get("mid")) ? null : byMid.get(p.get("mid"));
			return account == null ? code(empty(p.get("mid")) ? "1" : "2") : code(empty(account.get("mobile")) ? "3" : "0");
		});
		apis.put("Api/Phone/verify", p -> empty(p.get("phone")) ? code("1") : code(find("mobile", p.get("phone")) == null ? "2" : "0"));
		apis.put("Api/Phone/register", p -> {
			if (empty(p.get("phone"), p.get("password"))) {
				return code("1");
			} else if (find("mobile", p.get("phone")) != null) {
				return code("3");
			}
			create("mobile", p.get("phone"), p.get("phone")).put("mpwd", p.get("password"));
			return code("0");
		});
		apis.put("Api/Phone/editPassword", p -> {
			Map<String, String> account = find("mobile", p.get("phone"));
			if (empty(p.get("phone"), p.get("password"), p.get("zone"), p.get("code"))) {
				return code("1");
			} else if (account == null) {
				return code("2");
			} else if (!p.get("phone").startsWith("+" + p.get("zone"))
					|| !p.get("code").equals(SMSSDK.lastSms(p.get("zone"), p.get("phone").substring(p.get("zone").length() + 1)))) {
				return code("1");
			}
			account.put("mpwd", p.get("password"));
			return code("0");
		});
		apis.put("Api/Phone/bind", p -> {
			Map<String, String> account = empty(p.get("mid")) ? null : byMid.get(p.get("mid"));
			if (account == null || empty(p.get("phone"), p.get("password"))) {
				return code("1");
			} else if (find("mobile", p.get("phone")) != null) {
				return code("3");
			}
			account.put("mobile", p.get("phone"));
			account.put("mpwd", p.get("password"));
			return code("0");
		});
	}
}
