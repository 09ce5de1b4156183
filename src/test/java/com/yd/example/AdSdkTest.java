package com.yd.example;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yd.base.interfaces.AdViewIconListener;
import com.yd.base.interfaces.AdViewSpreadListener;
import com.yd.config.exception.YdError;
import com.yd.ydsdk.YdBanner;
import com.yd.ydsdk.YdIcon;
import com.yd.ydsdk.YdSpread;
import com.yd.ydsdk.black.BlackListHelper;
import com.yd.ydsdk.black.BlackListOperationListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.AdServer;
import stub.StandInServer;

import static com.pelrinor.fundobracelet.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdSdkTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;
	private AdServer ads;
	private AdExampleActivity example;

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test starts from the state start() gives; ads is the
		// server's ad side, which the tests change and read directly.
		server = StandInServer.start();
		ads = server.adServer;
		example = launch(AdExampleActivity.class);
	}

	/** Presses the example's button of that kind and returns what its listener heard. */
	private String request(int kind) throws Exception {
		((ViewGroup) ((ViewGroup) example.container.getParent()).getChildAt(0)).getChildAt(kind).performClick();
		// The pressed button is child kind of the first child of the container's parent, so kind
		// follows the activity's button order; the tests use 0 banner, 1 splash, 2 icon, 3
		// interstitial, 4 native and 5 feed. While a request is in flight the status ends with an
		// ellipsis, so this waits up to 10 s for the listener's final word, such as "onReceived"
		// or "onAdFailed: …".
		until(() -> !example.status.getText().toString().endsWith("…"), 10000);
		return example.status.getText().toString();
	}

	/** The first ImageView in the view's tree. */
	private static ImageView image(View view) {
		// Searches depth first, pre-order, so the outermost and then the leftmost image wins;
		// gives null when the tree has none.
		if (view instanceof ImageView) {
			return (ImageView) view;
		}
		// The instanceof test in the loop condition also covers a view that is not a group, which
		// falls straight through to null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ImageView found = image(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The server stores each report as path + "?" + query, so the added "?" keeps a path from also
	 * counting longer paths that start with it. The list is copied first because the server's
	 * threads may append to it during the loop.
	 */
	private int logged(String path) {
		int count = 0;
		for (String log : new ArrayList<String>(ads.logs)) {
			count += log.startsWith(path + "?") ? 1 : 0;
		}
		return count;
	}

	@Test
	public void bannerShowsWithItsCloseButtonAndAClickOpensItsPageOrDownloadsItsApp() throws Exception {
		assertEquals("onReceived", request(0));
		// The banner holds exactly two children: the ad, whose image takes the click, and its
		// close button.
		RelativeLayout banner = (RelativeLayout) example.container.getChildAt(0);
		assertEquals(2, banner.getChildCount());
		image(banner.getChildAt(0)).performClick();
		assertEquals("onAdClick", example.status.getText().toString());
		// With the creative the server starts with, a click opens its click URL in the SDK's H5
		// activity.
		Intent page = nextStarted();
		assertEquals("com.server.base.YdH5Activity", page.getComponent().getClassName());
		assertEquals(StandInServer.APP + "Public/ad/page.html", page.getStringExtra("url"));
		assertNotNull(follow(page));
		((ImageView) banner.getChildAt(1)).performClick();
		// The close button hides the whole container, so the second half of the test has to make
		// it visible again before it requests.
		assertEquals(View.GONE, example.container.getVisibility());

		ads.clear();
		// ac_type "1" makes a click download instead of open. The click URL points at an image
		// here, so the server's download counter shows how often the file was fetched.
		ads.addCreative("ad-2", "1", StandInServer.APP + "Public/ad/center.png", StandInServer.APP + "Public/ad/bottom.png", "App");
		example.container.setVisibility(View.VISIBLE);
		assertEquals("onReceived", request(0));
		image(((ViewGroup) example.container.getChildAt(0)).getChildAt(0)).performClick();
		until(() -> server.downloads.get("Public/ad/bottom.png") != null, 5000);
		// Waits 500 ms after the first fetch, so a second fetch of the same file would raise the
		// count above 1 and fail the check.
		run(500);
		assertEquals(Integer.valueOf(1), server.downloads.get("Public/ad/bottom.png"));
		assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
	}

	@Test
	public void splashCountsDownThenClosesAndWantsAnActivityAKeyAndAContainer() throws Exception {
		assertEquals("onAdDisplay", request(1));
		countingSkipButton();
		// At 1.5 s the countdown shows 3 or 4 s, so 5 s more is past its end and the splash closes
		// by itself.
		run(5000);
		assertEquals("onAdClose", example.status.getText().toString());

		// A listener that does nothing, so the failed builds below can't change the status text.
		AdViewSpreadListener silent = new AdViewSpreadListener() {
			public void onAdDisplay() {
			}

			public void onAdClick() {
			}

			public void onAdClose() {
			}

			public void onAdFailed(YdError error) {
			}
		};
		// Without a key the SDK refuses with the toast for missing parameters; the next build
		// leaves out the container and gets the same toast.
		new YdSpread.Builder(example).setContainer(example.container).setSpreadListener(silent).build().requestSpread();
		assertEquals("参数不齐全", ShadowToast.getTextOfLatestToast());
		new YdSpread.Builder(example).setKey("example").setSpreadListener(silent).build().requestSpread();
		assertEquals("参数不齐全", ShadowToast.getTextOfLatestToast());
		// Cleared so that the next check can only see a toast raised by the next build.
		ShadowToast.reset();
		// An application context has no Activity, which the splash requires, so it is refused with
		// a different toast.
		new YdSpread.Builder(app).setKey("example").setContainer(example.container).setSpreadListener(silent).build().requestSpread();
		assertEquals("请传入持有Activity引用的Context", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void iconInterstitialNativeAndFeedReachTheirListeners() throws Exception {
		assertEquals("onAdDisplay", request(2));
		assertNotNull(image(example.container.getChildAt(0)));
		assertEquals("onAdDisplay", request(3));
		// The interstitial shows as a dialog with an image, and is dismissed so that it stays out
		// of the later requests.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(image(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		ShadowDialog.getLatestDialog().dismiss();
		assertEquals("onAdDisplay", request(4));
		assertNotNull(image(example.container.getChildAt(0)));
		ads.addCreative("ad-2", "0", StandInServer.APP + "Public/ad/bottom.png", StandInServer.APP + "Public/ad/page.html?ad=2", "Two");
		// With a second creative on the server, the feed receives both ads and reports the count
		// after the colon.
		assertEquals("onAdDisplay: 2", request(5));
		LinearLayout feed = (LinearLayout) example.container.getChildAt(0);
		assertEquals(2, feed.getChildCount());
		// Gives the feed a layout pass, so the views have the sizes and positions checked below.
		run(100);
		View first = feed.getChildAt(0), second = feed.getChildAt(1);
		// Both items have a height, are stacked top to bottom without overlap, and fit inside the
		// container.
		assertTrue(first.getHeight() > 0 && second.getTop() >= first.getBottom() && second.getHeight() > 0);
		assertTrue(second.getBottom() <= example.container.getHeight());
		// Cleared so that only the two click notices below remain in the log.
		ads.logs.clear();
		image(first).performClick();
		assertEquals(StandInServer.APP + "Public/ad/page.html?ad=2", nextStarted().getStringExtra("url"));
		image(second).performClick();
		assertEquals(StandInServer.APP + "Public/ad/page.html", nextStarted().getStringExtra("url"));
		run(500);
		// the two notices go out together, so they may reach the server in either order
		assertEquals("[log/newMclick?{adid=ad-1, " + size(image(second)) + "}, log/newMclick?{adid=ad-2, " + size(image(first)) + "}]",
				new java.util.TreeSet<String>(ads.logs).toString());
	}

	/** A view's size as a click notice's macros give it. */
	private static String size(View view) {
		// The width and the height must differ, or a notice with w and h swapped would still
		// match.
		assertNotEquals(view.getWidth(), view.getHeight());
		return "h=" + view.getHeight() + ", w=" + view.getWidth();
	}

	@Test
	public void aBannerAndAnIconRequestedTogetherReachEachTheirOwnPlace() throws Exception {
		// Slows every answer by 300 ms, so the banner and icon requests are both in flight
		// together.
		server.setDelay(300);
		final List<View> icons = new ArrayList<View>();
		AdViewIconListener iconListener = new AdViewIconListener() {
			public void onAdDisplay(View icon) {
				icons.add(icon);
			}

			public void onAdClick() {
			}

			public void onAdFailed(YdError error) {
			}
		};
		new YdBanner.Builder(example).setKey(AdExampleActivity.KEY).setContainer(example.container).setBannerListener(example).build().requestBanner();
		new YdIcon.Builder(example).setKey(AdExampleActivity.KEY).setWidth(200).setHeight(200).setIconListener(iconListener).build().requestIcon();
		until(() -> image(example.container) != null && icons.size() > 0, 5000);
		// Waits 1 s more, so an ad that arrives late or twice, or in the wrong place, would change
		// what is checked below.
		run(1000);
		assertEquals("onReceived", example.status.getText().toString());
		assertNotNull(image(example.container));
		// Exactly one icon: the banner's ad must not also have reached the icon listener.
		assertEquals(1, icons.size());
		assertNotNull(image(icons.get(0)));
	}

	@Test
	public void aBlockedRegionAFailedConfigNoAdAndNoNetworkFail() throws Exception {
		ads.regionBlocked = true;
		// Each failure cause reaches onAdFailed with its own message: here the blocked region,
		// then the config failure, then no ad, then no network.
		assertEquals("onAdFailed: 当前区域已被屏蔽", request(0));
		ads.regionBlocked = false;
		server.setFailing(true);
		assertEquals("onAdFailed: 获取广告配置失败", request(4));
		server.setFailing(false);
		// clear also drops the creatives, so the server answers with no ad and the request fails
		// with the no-ad message.
		ads.clear();
		assertEquals("onAdFailed: 未从服务端获取到广告信息", request(4));
		// With no active network the SDK fails with the no-network message.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("onAdFailed: 无网络连接", request(0));
	}

	@Test
	public void impressionsAndClicksAreLoggedAndSeenAdsGoWithTheNextRequest() throws Exception {
		ads.addCreative("ad-2", "0", StandInServer.APP + "Public/ad/bottom.png", StandInServer.APP + "Public/ad/page.html", "Two");
		assertEquals("onReceived", request(0));
		image(((ViewGroup) example.container.getChildAt(0)).getChildAt(0)).performClick();
		run(1000);
		// After one banner request and one click, the server has two impression reports and one
		// click report.
		assertEquals(2, logged("log/newMimpr"));
		assertEquals(1, logged("log/newMclick"));
		assertEquals("onReceived", request(0));
		// seenIds holds one entry per own-server ad request, so index 1 is the second request, and
		// it names ad-1, which was shown first.
		assertEquals("ad-1", ads.seenIds.get(1));
	}

	@Test
	public void googleAndFacebookBannersWithTheirCallbacks() throws Exception {
		// Each network is "typeKey:isNative:adPlaceId", so this config serves one Google banner,
		// not a native ad.
		ads.setMedia(AdExampleActivity.KEY, "Google_1:0:ca-app-pub-1/1");
		assertEquals("onReceived", request(0));
		ViewGroup banner = (ViewGroup) example.container.getChildAt(0);
		assertEquals("com.google.android.gms.ads.AdView", banner.getClass().getName());
		banner.getChildAt(0).performClick();
		assertEquals("onAdClick", example.status.getText().toString());
		ads.setMedia(AdExampleActivity.KEY, "Facebook_1:0:1_1");
		assertEquals("onReceived", request(0));
		banner = (ViewGroup) example.container.getChildAt(0);
		assertEquals("com.facebook.ads.AdView", banner.getClass().getName());
		banner.getChildAt(0).performClick();
		assertEquals("onAdClick", example.status.getText().toString());
		run(500);
		// One impression report and one click report for each of the two networks.
		assertEquals(2, logged("log/newMimpr"));
		assertEquals(2, logged("log/newMclick"));
	}

	/** The splash's skip button, 1.5 s after the ad shows: shown and counting down. */
	private TextView countingSkipButton() throws Exception {
		run(1500);
		// The skip button is the container's last child, and its text reads, for example, "4s |
		// Skip" while it counts down.
		TextView skip = (TextView) example.container.getChildAt(example.container.getChildCount() - 1);
		assertEquals(View.VISIBLE, skip.getVisibility());
		assertTrue(skip.getText().toString().matches("[34]s \\| (Skip|跳过)"));
		return skip;
	}

	/** A tap on the splash's counting skip button skips the splash; then its countdown ends. */
	private void skip() throws Exception {
		countingSkipButton().performClick();
		assertEquals("onAdClose", example.status.getText().toString());
		// Runs past the end of the countdown, so a close that comes late would show up before the
		// next request.
		run(5000);
	}

	@Test
	public void splashThroughGoogleInterstitialGoogleNativeAndFacebookNative() throws Exception {
		// With isNative 0, Google's splash is an interstitial, started as its own activity;
		// skipping the splash finishes that activity.
		ads.setMedia(AdExampleActivity.KEY, "Google_7:0:ca-app-pub-1/7");
		assertEquals("onAdDisplay", request(1));
		Intent interstitial = nextStarted();
		assertEquals("com.google.android.gms.ads.AdActivity", interstitial.getComponent().getClassName());
		android.app.Activity shown = follow(interstitial);
		skip();
		assertTrue(shown.isFinishing());

		// With isNative 1, the splash is a Google native ad view, placed inside a wrapper in the
		// container.
		ads.setMedia(AdExampleActivity.KEY, "Google_7:1:ca-app-pub-1/7");
		assertEquals("onAdDisplay", request(1));
		ViewGroup ad = (ViewGroup) ((ViewGroup) example.container.getChildAt(0)).getChildAt(0);
		assertEquals("com.google.android.gms.ads.formats.UnifiedNativeAdView", ad.getClass().getName());
		skip();

		ads.setMedia(AdExampleActivity.KEY, "Facebook_7:0:1_7");
		assertEquals("onAdDisplay", request(1));
		skip();
		// Facebook's native splash fetched its cover and its icon exactly once each.
		assertEquals(Integer.valueOf(1), server.downloads.get("an/cover.png"));
		assertEquals(Integer.valueOf(1), server.downloads.get("an/icon.png"));
	}

	@Test
	public void theNextNetworkServesWhenTheFirstFailsAndTheFailureIsLogged() throws Exception {
		// The first network has an unknown place id and fails, so the second one serves the
		// splash.
		ads.setMedia(AdExampleActivity.KEY, "Google_7:0:unknown", "Facebook_7:0:1_7");
		assertEquals("onAdDisplay", request(1));
		skip();
		// Two yd3/log reports and one error-log report, whose query carries the code 1011.
		assertEquals(2, logged("yd3/log"));
		assertEquals(1, logged("log/newErrorLog"));
		assertTrue(ads.logs.toString().contains("code=1011"));
		// The same fallback works for banners with the networks in reverse order: Facebook fails
		// and Google's AdView fills the container.
		ads.setMedia(AdExampleActivity.KEY, "Facebook_1:0:unknown", "Google_1:0:ca-app-pub-1/1");
		assertEquals("onReceived", request(0));
		assertEquals("com.google.android.gms.ads.AdView", example.container.getChildAt(0).getClass().getName());
	}

	@Test
	public void blacklistAddAndRemoveReachTheServerAndTheirListener() throws Exception {
		final List<String> heard = new ArrayList<String>();
		BlackListOperationListener listener = new BlackListOperationListener() {
			public void onSuccess() {
				heard.add("success");
			}

			public void onError() {
				heard.add("error");
			}
		};
		BlackListHelper.getInstance().addToBlackList(example, "example", 60, listener);
		run(1000);
		assertEquals("[success]", heard.toString());
		// The server keeps the decoded media id, and its config answers ret -1 for a blacklisted
		// id, so the next request fails as a blocked region.
		assertEquals("[example]", ads.blacklist.toString());
		assertEquals("onAdFailed: 当前区域已被屏蔽", request(0));
		BlackListHelper.getInstance().rmFromBlackList(example, "example", listener);
		run(1000);
		assertEquals("[]", ads.blacklist.toString());
		// A second removal finds no id to remove and the server answers code 1; an add while the
		// server fails also errors, which gives two successes and then two errors.
		BlackListHelper.getInstance().rmFromBlackList(example, "example", listener);
		server.setFailing(true);
		BlackListHelper.getInstance().addToBlackList(example, "other", 60, listener);
		run(1000);
		assertEquals("[success, success, error, error]", heard.toString());
	}
}
