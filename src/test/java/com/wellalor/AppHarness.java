package com.wellalor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What the tests and the start share: the feed stand-in, the device's player and the user's hands. */
final class AppHarness {

	private AppHarness() {
	}

	/** Starts stubs/feed_server.py on a free port and makes it the JVM's HTTP proxy. */
	static Process startFeedServer() throws IOException {
		Process server = new ProcessBuilder("python3", "stubs/feed_server.py", "0")
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", line.substring(line.lastIndexOf(' ') + 1));
		return server;
	}

	static void stopFeedServer(Process server) {
		server.destroy();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Tells Robolectric's MediaPlayer, which stands in for the device's, that every stream lasts an hour. */
	static void streamsPlay() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
	}

	/** Runs the main looper, with the clock, until the AsyncTasks have finished and nothing is left to run. */
	static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long deadline = System.currentTimeMillis() + 20000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
			Thread.sleep(20);
		}
	}

	/** Sets a preference, then opens a screen on its own and lets it load. */
	static <T extends Activity> T open(Class<T> screen, String key, String value) throws InterruptedException {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
		T activity = Robolectric.buildActivity(screen).setup().visible().get();
		settle();
		return activity;
	}

	/** Types a value into a preference's dialog on a preference screen and presses OK. */
	static void enterPreference(PreferenceActivity screen, String key, String value) {
		@SuppressWarnings("deprecation")
		EditTextPreference preference = (EditTextPreference) screen.findPreference(key);
		ListView list = screen.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) == preference) {
				list.performItemClick(list.getChildAt(i), i, i);
			}
		}
		preference.getEditText().setText(value);
		((AlertDialog) preference.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text that a view shows: each shown TextView's, in layout order. */
	static List<String> shownText(View view) {
		List<String> text = new ArrayList<String>();
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			text.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text.addAll(shownText(((ViewGroup) view).getChildAt(i)));
		}
		return text;
	}
}
