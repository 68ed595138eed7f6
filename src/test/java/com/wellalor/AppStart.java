package com.wellalor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start under Robolectric, the host here (README): launches the launcher activity as
 * Android's launcher does, sets the YouTube account (-Daccount, else the sample's) on the Main
 * tab, opens each tab in turn, taps the Music tab's first track, and prints what the screen shows.
 * The JVM's http.proxyHost / http.proxyPort reach the app unchanged. Not one of the tests: it
 * runs only when named (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppHarness.streamsPlay();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().visible().get();
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		System.out.println("Tabs: " + String.join(" | ", AppHarness.shownText(tabHost.getTabWidget())));

		for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
			tabHost.setCurrentTab(i);
			Activity tab = ((ActivityGroup) main).getCurrentActivity();
			if (tab instanceof WellaLorAndroidMain) {
				AppHarness.enterPreference((WellaLorAndroidMain) tab, "OWNER_YOUTUBE", System.getProperty("account", "wellalor"));
			}
			AppHarness.settle();
			print(tabHost.getCurrentTabTag() + " tab", tab);
			if (tab instanceof MusicListingActivity) {
				ListView tracks = ((MusicListingActivity) tab).getListView();
				tracks.performItemClick(tracks.getChildAt(0), 0, 0);
				Intent started = shadowOf(app).getNextStartedActivity();
				Activity player = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
						.asSubclass(Activity.class), started).setup().visible().get();
				AppHarness.settle();
				print("Tapped the first track", player);
			}
		}
	}

	private static void print(String heading, Activity screen) {
		System.out.println("== " + heading + " ==");
		for (String text : AppHarness.shownText(screen.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  [dialog] " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
			dialog.dismiss();
		}
	}
}
