/*
 * Checks YoutubeActivity, the detail screen for one video, with AppHarness's feed server as the
 * HTTP proxy. Before each test, FeedAccountVideos' shared arrays are filled and index 1 is
 * selected, as the list would leave them. The screen is then opened through AppHarness.open with
 * an AdPublisherID preference. The tests cover the title and description page, the thumbnail,
 * playback through YouTubePlayerActivity, the four share choices and which ad banner, if any, each
 * AdPublisherID gets.
 */
package com.wellalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.ads.AdView;
import com.millennialmedia.android.MMAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class YoutubeActivityTest {

	/**
	 * The watch URL of the selected ID, wl0002, which every share choice carries.
	 */
	private static final String PERMALINK = "https://www.youtube.com/watch?v=wl0002";

	private Process feedServer;
	/**
	 * Application context used for started-activity and package-manager lookups.
	 */
	private Application app = RuntimeEnvironment.getApplication();

	@Before
	public void select() throws Exception {
		feedServer = AppHarness.startFeedServer();
		// As the list hands the tapped video on.
		FeedAccountVideos feed = FeedAccountVideos.getInstance();
		feed.setTitleArray(new String[] { "Harbour at dawn", "City lights" });
		feed.setVideoIDArray(new String[] { "wl0001", "wl0002" });
		// The check below shows only the first span's text, so the trailing "x" spans never reach
		// the page. The '%' and 'é' exercise escaping.
		feed.setDescriptionArray(new String[] { "<span>Boats</span><span>x</span>", "<span>A night walk, 100% caf\u00e9</span><span>x</span>" });
		// Index 1 selects "City lights", with ID wl0002.
		feed.setSelectionIndex(1);
	}

	@After
	public void stop() {
		AppHarness.stopFeedServer(feedServer);
	}

	/**
	 * Writes the AdPublisherID preference, then opens the screen and settles it. An empty ID is
	 * passed where the ad does not matter.
	 */
	private static YoutubeActivity open(String adPublisherID) throws Exception {
		return AppHarness.open(YoutubeActivity.class, "AdPublisherID", adPublisherID);
	}

	@Test
	public void showsTheSelectedVideoAndPlaysItsEmbedPage() throws Exception {
		YoutubeActivity activity = open("");
		// Handed over whole, as loadData's data: URL would cut it at its first '#'.
		String page = shadowOf((WebView) activity.findViewById(R.id.titleDescWebView)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains(">City lights</h2>"));
		// The description's paragraph sits in a white div. 'é' arrives as the numeric entity
		// &#233;, and '%' appears unchanged.
		assertTrue(page, page.matches("(?s).*<div style=\"color:#ffffff;\"><p[^>]*>A night walk, 100% caf&#233;</p>.*"));
		ImageView thumb = (ImageView) activity.findViewById(R.id.youtubeView);
		// The thumbnail, downloaded through the proxy, is 480 pixels wide.
		assertEquals(480, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());

		activity.findViewById(R.id.playButton).performClick();
		// The tap only records an Intent carrying the video ID; the test builds
		// YouTubePlayerActivity from it.
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals("wl0002", play.getStringExtra("video_id"));
		YouTubePlayerActivity player = Robolectric.buildActivity(YouTubePlayerActivity.class, play).setup().get();
		WebView playerView = (WebView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://www.youtube.com/embed/wl0002", shadowOf(playerView).getLastLoadedUrl());

		// The action bar's home item finishes the screen.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}

	/**
	 * Taps the share menu item, picks the dialog item at choice and returns the Intent that choice
	 * started.
	 */
	private Intent share(YoutubeActivity activity, int choice) {
		shadowOf(activity).clickMenuItem(R.id.shareButton);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void eachShareChoiceFiresItsIntent() throws Exception {
		YoutubeActivity activity = open("");

		// Choice 0, email, comes wrapped in EXTRA_INTENT, as a chooser Intent carries its target.
		Intent email = share(activity, 0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("City lights", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(PERMALINK, email.getStringExtra(Intent.EXTRA_TEXT));

		Intent sms = share(activity, 1);
		assertEquals("sms:", sms.getDataString());
		assertEquals(PERMALINK, sms.getStringExtra("sms_body"));

		// With no Twitter app installed, choice 2 opens the web share page. The permalink, the
		// title and the via account are form-encoded in its URL.
		assertEquals("http://twitter.com/share?count=horizontal&original_referer=http%3A%2F%2Fwww.musicsite.example%2Fwellalor%2F"
				+ "&url=https%3A%2F%2Fwww.youtube.com%2Fwatch%3Fv%3Dwl0002&text=City+lights&via=wellalor", share(activity, 2).getDataString());

		// Choice 3 opens Facebook's sharer page, with u and t encoded the same way.
		assertEquals("http://www.facebook.com/sharer.php?u=https%3A%2F%2Fwww.youtube.com%2Fwatch%3Fv%3Dwl0002&t=City+lights",
				share(activity, 3).getDataString());

		// Registers an app in package com.twitter.android that accepts ACTION_SEND with type
		// image/jpeg. Choice 2 then sends straight to that package instead of the web page.
		ResolveInfo twitterApp = new ResolveInfo();
		twitterApp.activityInfo = new ActivityInfo();
		twitterApp.activityInfo.packageName = "com.twitter.android";
		twitterApp.activityInfo.name = "com.twitter.android.Composer";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), twitterApp);
		Intent tweet = share(activity, 2).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.twitter.android", tweet.getPackage());
		// The tweet text is the title, the permalink and " via @" followed by the account.
		assertEquals("City lights " + PERMALINK + " via @wellalor", tweet.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	@Config(qualifiers = "w600dp")
	public void aMillennialMediaIdGetsABannerThatFitsAndAFailedRequestHidesTheArea() throws Exception {
		RelativeLayout adArea = (RelativeLayout) open("mm123").findViewById(R.id.admobVideos);
		View ad = adArea.getChildAt(0);
		assertTrue(ad instanceof MMAdView);
		assertEquals(480, ad.getLayoutParams().width);
		assertEquals(60, ad.getLayoutParams().height);
		// No ad is delivered here, so the failed request leaves the area GONE, as
		// AdListener.requestFailed does.
		assertEquals(View.GONE, adArea.getVisibility());
	}

	@Test
	public void anyOtherIdGetsAnAdMobBannerAndZeroOrEmptyNone() throws Exception {
		// "pub-123" gets an AdMob AdView, while "0" and the empty ID leave the area with no
		// children.
		assertTrue(((ViewGroup) open("pub-123").findViewById(R.id.admobVideos)).getChildAt(0) instanceof AdView);
		assertEquals(0, ((ViewGroup) open("0").findViewById(R.id.admobVideos)).getChildCount());
		assertEquals(0, ((ViewGroup) open("").findViewById(R.id.admobVideos)).getChildCount());
	}
}
