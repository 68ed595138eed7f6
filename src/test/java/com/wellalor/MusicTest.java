/*
 * Checks MusicPlayerActivity under Robolectric in two ways: as MainActivity's Listen tab, and as
 * opened from a track tapped in MusicListingActivity. Each test reads playback state from the
 * activity's private player field through its ShadowMediaPlayer, so renaming that field breaks
 * these tests. Before each test, every stream is given an hour of media. One test then makes a
 * single URL throw, to reach the error dialog.
 */
package com.wellalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

	@Before
	public void streamsPlay() {
		AppHarness.streamsPlay();
	}

	/**
	 * Reads the private field by name and returns its shadow, so that state and data source can be
	 * checked.
	 */
	private static ShadowMediaPlayer player(Activity activity) {
		MediaPlayer player = ReflectionHelpers.getField(activity, "player");
		return shadowOf(player);
	}

	@Test
	public void theListenTabPlaysTheLiveStreamAndStopStopsIt() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Listen");
		Activity listen = main.getCurrentActivity();
		AppHarness.settle();

		// The shadow is taken before the click, because stop() sets the field to null.
		ShadowMediaPlayer live = player(listen);
		// STARTED means prepareAsync completed and onPrepared called start().
		assertEquals(State.STARTED, live.getState());
		assertEquals(DataSource.toDataSource(listen.getString(R.string.listenlive)), live.getDataSource());

		Button button = (Button) listen.findViewById(R.id.playStopButton);
		assertEquals("Stop", button.getText().toString());
		button.performClick();
		// release() moves the player to END, and the label goes back to "Play".
		assertEquals(State.END, live.getState());
		assertEquals("Play", button.getText().toString());
	}

	/**
	 * Opens the listing and taps the row at position. It then builds the player from the Intent
	 * the tap recorded, as the system would launch it.
	 */
	private MusicPlayerActivity tapTrack(int position) throws Exception {
		MusicListingActivity listing = Robolectric.buildActivity(MusicListingActivity.class).setup().visible().get();
		ListView tracks = listing.getListView();
		tracks.performItemClick(tracks.getChildAt(position), position, position);
		// Under Robolectric, startActivity only records the Intent; nothing is launched until it
		// is built here.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, started).setup().visible().get();
		AppHarness.settle();
		return player;
	}

	@Test
	public void aTappedTrackPlaysItsURL() throws Exception {
		MusicPlayerActivity activity = tapTrack(1);

		assertEquals("Evening Walk", ((TextView) activity.findViewById(R.id.trackTitleTextView)).getText().toString());
		assertEquals(State.STARTED, player(activity).getState());
		// Row 1 of the tracks is read from the musicTitles and musicURLs arrays at the same index.
		assertEquals(DataSource.toDataSource("http://stream.wellalor.example/evening-walk.mp3"), player(activity).getDataSource());
	}

	@Test
	public void aStreamThatCannotBePlayedShowsTheErrorDialog() throws Exception {
		// Registered before the tap, so setDataSource throws for this URL and play() hands the
		// exception to onError.
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://stream.wellalor.example/morning-light.mp3"), new IOException("unreachable"));
		MusicPlayerActivity activity = tapTrack(0);

		assertEquals("Stream Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// onError calls stop(), which nulls the field and sets the label to "Play".
		assertNull(ReflectionHelpers.getField(activity, "player"));
		assertEquals("Play", ((Button) activity.findViewById(R.id.playStopButton)).getText().toString());
	}
}
