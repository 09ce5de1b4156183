package stub;

import com.yd.config.utils.DES3Utils;
import com.yd.config.utils.DigestUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in ad servers (ads.example, adserver.example; see StandInServer): each media id's
 * configuration (its networks in order), the own server's creatives, the blacklist, and the
 * reports it was sent.
 */
public class AdServer {
	/** Each media id's networks: typeKey, then "isNative", then its ad place id. */
	private final Map<String, List<String[]>> media = new ConcurrentHashMap<String, List<String[]>>();
	/** The own server's creatives: adid, creative_type, ac_type, img_url, click_url, title. */
	private final List<String[]> creatives = Collections.synchronizedList(new ArrayList<String[]>());
	/** Blacklisted media ids. */
	public final List<String> blacklist = Collections.synchronizedList(new ArrayList<String>());
	/** Every report: its path and query. */
	public final List<String> logs = Collections.synchronizedList(new ArrayList<String>());
	/** The last_ad_ids of each own-server ad request. */
	public final List<String> seenIds = Collections.synchronizedList(new ArrayList<String>());
	public volatile boolean regionBlocked;

	/** Forgets every media id, creative, blacklisted id and report. */
	public void clear() {
		media.clear();
		creatives.clear();
		blacklist.clear();
		logs.clear();
		seenIds.clear();
		regionBlocked = false;
	}

	/** Sets the media id's networks, tried in that order, each "typeKey", "typeKey:isNative" or "typeKey:isNative:adPlaceId". */
	public void setMedia(String mediaId, String... networks) {
		List<String[]> rations = new ArrayList<String[]>();
		for (String network : networks) {
			rations.add(network.split(":"));
		}
		media.put(mediaId, rations);
	}

	/** Adds an own-server image ad; acType "0" opens its page, "1" downloads its app. */
	public void addCreative(String adid, String acType, String image, String clickUrl, String title) {
		creatives.add(new String[] { adid, "1", acType, image, clickUrl, title });
	}

	/** The answer to an ad path, or null for another path. */
	String answer(String path, Map<String, String> query, String body) throws Exception {
		if (path.equals("yd3/mediaconfig/v/2")) {
			return config(query.get("mediaId"));
		} else if (path.equals("yd3/mview")) {
			return ad(new JSONObject(body));
		} else if (path.equals("yd3/log") || path.startsWith("log/")) {
			logs.add(path + "?" + new java.util.TreeMap<String, String>(query));
			return "{\"code\":0}";
		} else if (path.equals("yd3/user/black")) {
			blacklist.add(DES3Utils.decode(query.get("mid")));
			return "{\"code\":0}";
		} else if (path.equals("yd3/user/black/remove")) {
			for (String mid : new ArrayList<String>(blacklist)) {
				if (DigestUtil.encrypt(mid, "YOUR_DIGEST_KEY").equals(query.get("mid"))) {
					blacklist.remove(mid);
					return "{\"code\":0}";
				}
			}
			return "{\"code\":1}";
		}
		return null;
	}

	private String config(String mediaId) throws Exception {
		List<String[]> networks = media.get(mediaId);
		JSONObject data = new JSONObject().put("ret", regionBlocked || blacklist.contains(mediaId) ? -1 : 0);
		JSONArray rations = new JSONArray();
		for (String[] network : networks == null ? new ArrayList<String[]>() : networks) {
			rations.put(new JSONObject().put("typeKey", network[0]).put("isNative", network.length > 1 ? Integer.parseInt(network[1]) : 0)
					.put("adplaces", new JSONArray().put(new JSONObject().put("adPlaceId", network.length > 2 ? network[2] : mediaId + "-" + network[0])
							.put("appId", "app-" + network[0]).put("advertiserId", "adv-" + network[0]).put("type", network[0]))));
		}
		data.put("rations", rations);
		return new JSONObject().put("code", 0).put("data", DES3Utils.encode(data.toString())).toString();
	}

	/** The first creative not among last_ad_ids (the first of all once every one was seen). */
	private String ad(JSONObject request) throws Exception {
		String seen = request.optString("last_ad_ids");
		seenIds.add(seen);
		List<String> ids = Arrays.asList(seen.split(","));
		String[] chosen = null;
		synchronized (creatives) {
			for (String[] creative : creatives) {
				if (chosen == null || (ids.contains(chosen[0]) && !ids.contains(creative[0]))) {
					chosen = creative;
				}
			}
		}
		if (chosen == null) {
			return "{\"ret\":\"1\"}";
		}
		String log = "http://ads.example:8082/log/";
		JSONObject image = request.getJSONObject("image");
		return new JSONObject().put("ret", "0").put("adInfo", new JSONObject().put("adid", chosen[0]).put("creative_type", chosen[1])
				.put("ad_type", "1").put("ac_type", chosen[2]).put("click_position", "0").put("img_url", chosen[3])
				.put("click_url", chosen[4]).put("title", chosen[5]).put("imgWidth", image.optString("width"))
				.put("imgHeight", image.optString("height"))
				.put("impress_notice_urls", new JSONArray().put(log + "newMimpr?adid=" + chosen[0]))
				.put("click_notice_urls", new JSONArray().put(log + "newMclick?adid=" + chosen[0] + "&w=__WIDTH__&h=__HEIGHT__"))).toString();
	}
}
