/*
 * Built by AdLoader.parseAdInfo from the "adInfo" JSON and then read by the renderer, tracker and
 * download service. It is Serializable so it can travel as an Intent extra, as DownloadService's
 * "pojo" does.
 */
package com.server.pojo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An own-server ad, as the ad server describes it: its creative, its click action, and the URLs
 * that hear its impressions, clicks, downloads and installs.
 */
public class AdInfoPoJo implements Serializable {
	/**
	 * All the notice lists start empty, not null, so callers can loop over them without checks.
	 */
	public ArrayList<String> impress_notice_urls = new ArrayList<String>();
	public ArrayList<String> click_notice_urls = new ArrayList<String>();
	public ArrayList<String> before_impress_notice_urls = new ArrayList<String>();
	public ArrayList<String> download_notice_urls = new ArrayList<String>();
	public ArrayList<String> download_start_notice_urls = new ArrayList<String>();
	public ArrayList<String> install_notice_urls = new ArrayList<String>();
	/**
	 * The parser fills these strings through optString, so a missing key gives "", not null.
	 */
	public String adtype;
	public String adid;
	public String creative_type;
	public String ac_type;
	public String click_position;
	public String app_package;
	public String app_size;
	public String htmlStr;
	public String description;
	public String img_url;
	public String click_url;
	public String title;
	public String logo_icon;
	/**
	 * These stay 0 when the server sends no image size.
	 */
	public int width;
	public int height;
	/** Where the click was, for the click macros. */
	public int up_x;
	public int up_y;
}
