package com.wellalor;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Main tab: where the owner's accounts are set. Writes OWNER_YOUTUBE, OWNER_TWITTER and
 * AdPublisherID to the default SharedPreferences, which the other screens read.
 */
public class WellaLorAndroidMain extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
