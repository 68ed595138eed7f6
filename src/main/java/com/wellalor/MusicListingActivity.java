package com.wellalor;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Music tab: lists this build's tracks (the musicTitles and musicURLs arrays, read in parallel)
 * and opens MusicPlayerActivity for the one tapped.
 */
public class MusicListingActivity extends ListActivity {

	private String[] titles;
	private String[] urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titles = getResources().getStringArray(R.array.musicTitles);
		urls = getResources().getStringArray(R.array.musicURLs);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		startActivity(new Intent(this, MusicPlayerActivity.class)
				.putExtra("title", titles[position])
				.putExtra("url", urls[position]));
	}
}
