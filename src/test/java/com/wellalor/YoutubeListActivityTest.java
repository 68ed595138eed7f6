/*
 * Checks YoutubeListActivity, the video list, against AppHarness's feed server used as the HTTP
 * proxy. Before each test, the FeedAccountVideos singleton is reset so it looks like a fresh
 * process. The account wellalor yields two videos, and nobody yields a failed download. The tests
 * cover the rows and their colours, opening a tapped video, showing a cached listing.xml while the
 * download runs, and a download that finishes after the screen is recreated. They also cover a
 * failed download, a pull that re-reads the account, the parseXML helper and the FeedAccountVideos
 * URL helpers.
 */
package com.wellalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class YoutubeListActivityTest {

	/**
	 * One RSS item, filled in by String.format. The watch link carries an escaped '&' after the
	 * ID. The description holds escaped HTML, so parsing must decode both.
	 */
	private static final String ITEM = "<item><title>%s</title><link>https://www.youtube.com/watch?v=%s&amp;feature=x</link>"
			+ "<description>&lt;span&gt;%s&lt;/span&gt;</description></item>";

	private Process feedServer;
	private Context context = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		feedServer = AppHarness.startFeedServer();
		// A new process: nothing loaded yet.
		FeedAccountVideos.getInstance().setTitleArray(null);
		FeedAccountVideos.getInstance().setFirstLoad(true);
	}

	@After
	public void stop() {
		AppHarness.stopFeedServer(feedServer);
	}

	/**
	 * Writes OWNER_YOUTUBE before the screen is created, so it is the account the first download
	 * uses.
	 */
	private static YoutubeListActivity open(String account) throws Exception {
		return AppHarness.open(YoutubeListActivity.class, "OWNER_YOUTUBE", account);
	}

	@Test
	public void listsTheAccountsVideosInAlternatingRowsAndOpensTheOneTapped() throws Exception {
		ListView list = (ListView) open("wellalor").findViewById(R.id.listView);

		assertEquals(Arrays.asList("Harbour at dawn", "City lights"), AppHarness.shownText(list));
		// Rows alternate backgrounds: row 0 is 0xFF202020 and row 1 is 0xFF383838.
		assertEquals(0xFF202020, ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
		assertEquals(0xFF383838, ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
		ImageView thumb = (ImageView) list.getChildAt(1).findViewById(R.id.thumbImageView);
		// Row thumbnails are 120 pixels wide, smaller than the detail screen's 480.
		assertEquals(120, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());

		// Tapping row 1 starts YoutubeActivity and records index 1 in the singleton. The detail
		// screen finds its video through that index.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(YoutubeActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertEquals("wl0002", FeedAccountVideos.getInstance().getVideoIDArray()[FeedAccountVideos.getInstance().getSelectionIndex()]);
	}

	/** As an earlier run leaves things: the account set, and a listing of one "Cached video" in the cache file. */
	private void cacheAListingOfWellalor() throws Exception {
		// listing.xml in the app's private files is the cache that the activity reads on create.
		FileOutputStream cache = context.openFileOutput("listing.xml", Context.MODE_PRIVATE);
		cache.write(("<rss><channel>" + String.format(ITEM, "Cached video", "c1", "old") + "</channel></rss>").getBytes());
		cache.close();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("OWNER_YOUTUBE", "wellalor").commit();
	}

	@Test
	public void showsTheCachedListingWhileTheDownloadRuns() throws Exception {
		cacheAListingOfWellalor();

		// With create() alone, the cached listing is already loaded and the progress dialog is
		// showing before the download has had a chance to finish.
		ActivityController<YoutubeListActivity> controller = Robolectric.buildActivity(YoutubeListActivity.class).create();
		assertEquals(Arrays.asList("Cached video"), Arrays.asList(FeedAccountVideos.getInstance().getTitleArray()));
		assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());

		// Only after the rest of the lifecycle and settling does the downloaded listing replace
		// the cached one.
		controller.start().resume().visible();
		AppHarness.settle();
		assertEquals(Arrays.asList("Harbour at dawn", "City lights"),
				AppHarness.shownText(controller.get().findViewById(R.id.listView)));
	}

	@Test
	public void aDownloadThatOutlivesARotationFillsTheNewScreen() throws Exception {
		cacheAListingOfWellalor();
		// Holds the download back, behind this task, until the screen has been rotated.
		CountDownLatch rotated = new CountDownLatch(1);
		// AsyncTask.execute(Runnable) uses the serial default executor, so this blocking task runs
		// first. A download started with execute() waits behind it.
		AsyncTask.execute(() -> {
			try {
				rotated.await();
			} catch (InterruptedException e) {
			}
		});

		ActivityController<YoutubeListActivity> controller = Robolectric.buildActivity(YoutubeListActivity.class).setup();
		// recreate() destroys the first activity and builds a new one, as a rotation does, while
		// the download is still held back.
		controller.recreate();
		// Releasing the latch lets the download run. Its result must reach the recreated screen,
		// and its progress dialog must end up closed.
		rotated.countDown();
		AppHarness.settle();

		assertEquals(Arrays.asList("Harbour at dawn", "City lights"),
				AppHarness.shownText(controller.get().findViewById(R.id.listView)));
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aFailedDownloadShowsTheErrorAndAPlaceholderThatOpensNothing() throws Exception {
		// The account nobody makes the download fail, which brings up the error dialog and the
		// placeholder row.
		ListView list = (ListView) open("nobody").findViewById(R.id.listView);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Network Error", shadowOf(dialog).getTitle());
		assertEquals(Arrays.asList("No videos are available."), AppHarness.shownText(list));
		// The placeholder row starts nothing when tapped.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aPullReadsTheAccountAgainAndDownloadsAgain() throws Exception {
		YoutubeListActivity activity = open("nobody");
		// The account changes after the failed load, so only a pull that re-reads the preference
		// can bring in wellalor's videos.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("OWNER_YOUTUBE", "wellalor").commit();

		View layout = activity.findViewById(R.id.ptr_layout);
		// Down near the top, then a move and an up at half the layout's height, all with the same
		// timestamps, make the pull gesture.
		long now = SystemClock.uptimeMillis();
		float x = layout.getWidth() / 2f;
		for (float[] move : new float[][] { { MotionEvent.ACTION_DOWN, 5 }, { MotionEvent.ACTION_MOVE, layout.getHeight() / 2f },
				{ MotionEvent.ACTION_UP, layout.getHeight() / 2f } }) {
			layout.dispatchTouchEvent(MotionEvent.obtain(now, now, (int) move[0], x, move[1], 0));
		}
		AppHarness.settle();

		assertEquals(Arrays.asList("Harbour at dawn", "City lights"),
				AppHarness.shownText(activity.findViewById(R.id.listView)));
	}

	@Test
	public void parseXMLKeepsEachItemsTextUnderItsElement() throws Exception {
		YoutubeListActivity activity = open("wellalor");
		String feed = "<rss><channel><title>Channel</title>" + String.format(ITEM, "One", "a1", "first")
				+ String.format(ITEM, "Two &amp; more", "b2", "second") + "</channel></rss>";

		// parseXML is private, so it is called by reflection with the feed text.
		List<Map<String, String>> items = ReflectionHelpers.callInstanceMethod(activity, "parseXML",
				ClassParameter.from(String.class, feed));

		// The channel's own title sits outside any item, so only two entries come back.
		assertEquals(2, items.size());
		// Entities are decoded: "&amp;" becomes '&', and the escaped description becomes markup.
		assertEquals("Two & more", items.get(1).get("title"));
		assertEquals("https://www.youtube.com/watch?v=a1&feature=x", items.get(0).get("link"));
		assertEquals("<span>second</span>", items.get(1).get("description"));
	}

	@Test
	public void feedHelpersDoAsTheirCommentsSay() {
		FeedAccountVideos feed = FeedAccountVideos.getInstance();
		// An ID is found only between "watch?v=" and a following '&'. Without either part, the
		// result is null.
		assertEquals("abc123", feed.youtubeIDFromURL("watch?v=abc123&feature=x"));
		assertNull(feed.youtubeIDFromURL("watch?v=abc123"));
		assertNull(feed.youtubeIDFromURL("v=abc123&feature=x"));
		assertNull(feed.youtubeIDFromURL("watch?feature=x"));

		// After youtubeRSSURL, the username is abc without the "channel/" prefix. A second call
		// gives the same URL, so the stripping does not change an already stripped name.
		feed.setUsername("channel/abc");
		String url = feed.youtubeRSSURL();
		assertEquals("http://gdata.youtube.com/feeds/base/users/abc/uploads?max-results=20&alt=rss&v=2", url);
		assertEquals("abc", feed.getUsername());
		assertEquals(url, feed.youtubeRSSURL());
	}
}
