package com.wellalor;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Plays the video of the "video_id" extra in-app: a WebView on that video's embed page.
 */
public class YouTubePlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebView playerView = new WebView(this);
		playerView.getSettings().setJavaScriptEnabled(true);
		setContentView(playerView);
		playerView.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("video_id"));
	}
}
