/*
 * Builds the app's tab bar. Main is always present. Videos and Music appear when their string
 * resources equal "Y", and Listen appears when the listenlive resource is non-empty. Tab changes
 * are logged, and Back moves the task to the background instead of finishing.
 */
package com.wellalor;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;

public class MainActivity extends TabActivity implements OnTabChangeListener {
	private TabHost tabHost; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabview);
		
		// Init Tabs
	    tabHost = (TabHost) findViewById(android.R.id.tabhost);
	    TabSpec tab1 = tabHost.newTabSpec("Main");
	    tab1.setIndicator("Main");
	    tab1.setContent(new Intent(this, WellaLorAndroidMain.class));
	    tabHost.addTab(tab1);
        // The test is an exact match with "Y", so "y" or any other value leaves the tab out.
        if (getResources().getString(R.string.bVideosTab).equals("Y"))
        {
	        TabSpec tab2 = tabHost.newTabSpec("Videos");
	        tab2.setIndicator(getResources().getString(R.string.tabVideos));
	        tab2.setContent(new Intent(this, com.wellalor.YoutubeListActivity.class));
	        tabHost.addTab(tab2);
        }
        if (getResources().getString(R.string.bMusicTab).equals("Y"))
        {
	        TabSpec tab3 = tabHost.newTabSpec("Music");
	        tab3.setIndicator(getResources().getString(R.string.tabMusic));
	        tab3.setContent(new Intent(this, MusicListingActivity.class));
	        tabHost.addTab(tab3);
        }
        if (!getResources().getString(R.string.listenlive).equals(""))
        {
	        TabSpec tab4 = tabHost.newTabSpec("Listen");
	        tab4.setIndicator("Listen");
	        // CLEAR_TOP means that if the player activity is already in the task, the activities
	        // above it are closed instead of a new copy being stacked.
	        tab4.setContent(new Intent(this, MusicPlayerActivity.class)
	        		.putExtra("accttype", "listenlive")
	        		.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	        tabHost.addTab(tab4);
        }

	    // Call code on tab changes.
	    tabHost.setOnTabChangedListener(this);
	}
	
	@Override
	public void onTabChanged(String tabID)
	{
		String TAG = this.getClass().getSimpleName();
		Log.i(TAG, "Tab Changed: " + tabID);
		if (tabID.equals("Listen Live"))
		{
		}
	}
	
	@Override
	public void onBackPressed()
	{
		String TAG = getClass().getSimpleName();
		Log.i(TAG, "onBackPressed()");
		// Instead of finishing the Activity move back to the home screen.
		moveTaskToBack(true);
	}
}
