/*
 * Drives one MediaPlayer per playback. play() builds a player, points it at streamURL and prepares
 * it asynchronously, and onPrepared then starts it. stop() releases the player and sets the field
 * back to null. Because the field doubles as the play state, onClick plays when it is null and
 * stops otherwise, and the button label follows. A setup exception and an error the player reports
 * both end in onError, which stops playback and shows a dialog.
 */
package com.wellalor;

import android.app.Activity;
import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Plays one stream as soon as it opens: with extra "accttype" = "listenlive" the live stream in
 * R.string.listenlive, otherwise the track in the "title" and "url" extras. One button stops and
 * plays again.
 */
public class MusicPlayerActivity extends Activity implements View.OnClickListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	/**
	 * Null whenever nothing is playing or preparing; onClick reads null as the stopped state.
	 */
	private MediaPlayer player;
	private String streamURL;
	private Button playStopButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_player);

		String title;
		// Comparing from the literal keeps a missing extra (null) on the track branch instead of
		// throwing.
		if ("listenlive".equals(getIntent().getStringExtra("accttype"))) {
			streamURL = getResources().getString(R.string.listenlive);
			title = "Listen Live";
		} else {
			streamURL = getIntent().getStringExtra("url");
			title = getIntent().getStringExtra("title");
		}
		setTitle(title);
		((TextView) findViewById(R.id.trackTitleTextView)).setText(title);

		playStopButton = (Button) findViewById(R.id.playStopButton);
		playStopButton.setOnClickListener(this);
		// Playback begins as soon as the screen opens, with no tap needed.
		play();
	}

	@Override
	public void onClick(View view) {
		if (player == null) {
			play();
		} else {
			stop();
		}
	}

	private void play() {
		// A new player for each play, since stop() releases the previous one and a released player
		// cannot be reused.
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnErrorListener(this);
		// The label is set before preparing, so a setup failure, which calls stop(), still leaves
		// "Play".
		playStopButton.setText("Stop");
		try {
			player.setDataSource(streamURL);
			player.prepareAsync();
		} catch (Exception e) {
			// Sends a setup exception, such as a rejected data source, down the same
			// stop-and-dialog path as a reported error.
			onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	private void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
		playStopButton.setText("Play");
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stop();
		new AlertDialog.Builder(this)
		.setTitle("Stream Error")
		.setMessage("Unable to play this stream. Please try again later.")
		.setPositiveButton("OK", null)
		.show();
		// Returning true marks the error as handled, so MediaPlayer does not go on to call a
		// completion listener.
		return true;
	}

	@Override
	protected void onDestroy() {
		// Releases the player so the stream does not keep playing after the screen is gone.
		stop();
		super.onDestroy();
	}
}
