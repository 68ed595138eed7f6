/*
 * Opens MainActivity under Robolectric with AppHarness's feed server set as the HTTP proxy, then
 * checks the tab host. The checks cover the tab labels, which activity each tab starts, and
 * whether the Videos tab lists the account typed on the Main tab. Each test starts and stops its
 * own server, so the proxy properties are cleared after every test.
 */
package com.wellalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Process feedServer;
	private MainActivity main;
	private TabHost tabHost;

	@Before
	public void start() throws Exception {
		feedServer = AppHarness.startFeedServer();
		// The Listen tab starts a stream as soon as it opens, so every stream is given an hour of
		// media first.
		AppHarness.streamsPlay();
		main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
	}

	@After
	public void stop() {
		AppHarness.stopFeedServer(feedServer);
	}

	@Test
	public void opensTheTabsThatTheResourcesSetAndBackLeavesItRunning() throws Exception {
		TabWidget tabs = tabHost.getTabWidget();
		assertEquals(Arrays.asList("Main", "Videos", "Music", "Listen"), AppHarness.shownText(tabs));

		Class<?>[] started = { WellaLorAndroidMain.class, YoutubeListActivity.class,
				MusicListingActivity.class, MusicPlayerActivity.class };
		// Tab i must start started[i]. The last tab is MusicPlayerActivity, and its live-stream
		// extra is checked below.
		for (int i = 0; i < started.length; i++) {
			tabHost.setCurrentTab(i);
			assertEquals(started[i], main.getCurrentActivity().getClass());
		}
		assertEquals("listenlive", main.getCurrentActivity().getIntent().getStringExtra("accttype"));

		// Back on the tab host must not finish it.
		main.onBackPressed();
		assertFalse(main.isFinishing());
	}

	@Test
	public void theYouTubeAccountSetOnTheMainTabIsTheOneTheVideosTabLists() throws Exception {
		// Main is the first tab, so right after setup the current activity is WellaLorAndroidMain.
		AppHarness.enterPreference((WellaLorAndroidMain) main.getCurrentActivity(), "OWNER_YOUTUBE", "wellalor");

		tabHost.setCurrentTabByTag("Videos");
		// Lets the Videos tab's download finish before its rows are read.
		AppHarness.settle();
		Activity videos = main.getCurrentActivity();
		assertEquals(Arrays.asList("Harbour at dawn", "City lights"),
				AppHarness.shownText(videos.findViewById(R.id.listView)));
		assertEquals("wellalor", FeedAccountVideos.getInstance().getUsername());
	}
}
