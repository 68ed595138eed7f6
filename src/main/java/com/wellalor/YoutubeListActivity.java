/*
 * Shows a channel's videos as a tappable list built from an RSS feed. On creation it reads a
 * cached copy of the feed from a private file, parses it with parseXML into one map per item, and
 * hands the result to setFeedItems. setFeedItems fills parallel title, thumbnail, video-ID and
 * description arrays in the FeedAccountVideos singleton and builds the row adapter. A
 * DownloadRSSTask fetches the live feed in the background on the first load, when the cache is
 * unusable, or on pull-to-refresh; it rewrites the cache, parses, and returns the items to
 * setFeedItems on the UI thread. A download still running across a rotation is handed to the new
 * activity through the non-configuration instance.
 */
package com.wellalor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Acts as its own list click listener and pull-to-refresh listener, so taps and refreshes both
 * land on this instance.
 */
public class YoutubeListActivity extends SherlockActivity implements OnItemClickListener, OnRefreshListener {

	/**
	 * Private app file written by each successful download and read back in onCreate before any
	 * network call.
	 */
	private static final String cacheFilename = "listing.xml";
	
	/**
	 * Used for both the connect and the read timeout, converted to 20000 ms.
	 */
	private static final int timeoutSeconds = 20;
	
	/**
	 * Static, so one inflater is shared by every adapter and every activity instance; the first
	 * adapter created sets it.
	 */
	private static LayoutInflater inflater = null;
	
	/**
	 * Not cancelable: it is shown before each download and closed only by setFeedItems, on either
	 * branch.
	 */
	private ProgressDialog loadingDialog;
	
	// The latest download. A rotation hands it on to the new screen.
	private DownloadRSSTask downloadTask;
	
	private GoogleAnalytics mGaInstance;
	private Tracker myTracker;


	/**
	 * Parse XML feed using the XmlPull API
	 * 
	 */
	
	private List<Map<String, String>> parseXML(String feedStr) throws XmlPullParserException, IOException {
		// Stays null until START_DOCUMENT arrives, then holds one map per completed item; a feed
		// with no items gives an empty list.
		List<Map<String, String>> items=null;
		Map<String, String> currentItem = null;

        XmlPullParserFactory pullParserFactory;

        pullParserFactory = XmlPullParserFactory.newInstance();

        XmlPullParser parser = pullParserFactory.newPullParser();

		// With namespaces off, a prefixed tag such as media:thumbnail is reported under its full
		// prefixed name.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(new StringReader(feedStr));

		int eventType = parser.getEventType();

		// Holds the name reported for the previous event, so a text event can be filed under the
		// tag that opened it.
		String field = "";
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String name = parser.getName();

			switch (eventType){
			case XmlPullParser.START_DOCUMENT:
				items = new ArrayList<Map<String, String>>();
				break;
			case XmlPullParser.START_TAG:

				// Add tag attributes to table
				
				if (currentItem != null) {
					// Attributes are stored only inside an item, keyed as field + ":" + attribute
					// name; since field is the previous event's name, a tag that follows a text
					// event gets keys like "null:url".
					for (int i=0; i<parser.getAttributeCount(); i++) {
			        	String attrib = parser.getAttributeName(i);
			        	String value = parser.getAttributeValue(null, attrib);
			        	currentItem.put(field + ":" + attrib, value);
					}
				}
				
				// Start of item.
			
				if (name.equalsIgnoreCase("item") && currentItem == null) {
					// The null check means a nested item start does not replace the map already
					// being filled.
					currentItem = new HashMap<String, String>();
				} 
		
				break;
			case XmlPullParser.END_TAG:
				
				// End of item, save item dictionary
				
				if (name.equalsIgnoreCase("item") && currentItem != null){
					// The first matching end tag closes the item, so one map is saved per
					// outermost item.
					items.add(currentItem);
					currentItem = null;
				}
				
				break;
				
			case XmlPullParser.TEXT:
			
				// Whitespace-only text between tags is skipped; a later text for the same tag
				// overwrites the earlier value.
				if(field != null && currentItem != null && !parser.isWhitespace()){
					currentItem.put(field, parser.getText());
				}
				
				break;
				
			default: 
				break;
			}
			
			// Next field
			
			eventType = parser.next();
			// For example, START_TAG title sets field to "title", the following TEXT "Clip" is
			// stored as title=Clip, and field then becomes null because a text event has no name.
			field = name;
		}

		return items;
	}


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youtube_list);
	
		SharedPreferences appsharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// An unset preference gives the empty string, which setFeedItems later treats as having no
		// account.
		String sYouTube = appsharedPrefs.getString("OWNER_YOUTUBE","");
		 
		Log.v(getClass().getSimpleName(), "YouTube: " + sYouTube); 

		FeedAccountVideos.getInstance().setUsername(sYouTube);
		
		Log.v(getClass().getSimpleName(), "YouTube RSS URL:" +FeedAccountVideos.getInstance().youtubeRSSURL()); 

        setTitle("Videos");
		
		loadingDialog = new ProgressDialog(this);
	    loadingDialog.setMessage("Loading...");
	    loadingDialog.setCancelable(false);
	    
	    // A download that was running when the screen was rotated delivers its result here.
	    DownloadRSSTask retainedTask = (DownloadRSSTask) getLastNonConfigurationInstance();
	    // A finished task has already run onPostExecute against the old activity, so only an
	    // unfinished one is adopted.
	    if (retainedTask != null && retainedTask.getStatus() != AsyncTask.Status.FINISHED) {
	    	downloadTask = retainedTask;
	    	// Redirects onPostExecute to this new instance; the dialog is reshown because the new
	    	// activity made its own.
	    	downloadTask.activity = this;
	    	loadingDialog.show();
	    }
		
	    // App logo
	    
		ImageView logoImageView = (ImageView) findViewById(R.id.logoImageView);
		logoImageView.setImageResource(R.drawable.videos_header);
		
		// Get reference to the PullToRefreshLayout
        PullToRefreshLayout mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);

        // Now setup the PullToRefreshLayout
        ActionBarPullToRefresh.from(this)
                // Mark All Children as pullable
                .allChildrenArePullable()
                // Set a OnRefreshListener
                .listener(this)
                .options(Options.create()
                        // The layout will not minimize whilst refreshing
                        .noMinimize()
                        .build())
                // Finally commit the setup to our PullToRefreshLayout
                .setup(mPullToRefreshLayout);

		try {
			// Throws if the file does not exist yet, which sends control to the download in the
			// catch block.
			BufferedReader inputReader = new BufferedReader(new InputStreamReader(openFileInput(cacheFilename)));
	 		StringBuffer stringBuffer = new StringBuffer();
	 		String inputString;
	

				while ((inputString = inputReader.readLine()) != null) {
					stringBuffer.append(inputString + "\n");
				}
				inputReader.close();
	
	        	// Both a read failure and a parse failure of the cached text reach the same catch
	        	// block below.
	        	List<Map<String, String>> items = parseXML(stringBuffer.toString());
	        	
	        	setFeedItems(items);
        	
	        	// Update with live data.
	        	
	        	if(FeedAccountVideos.getInstance().getFirstLoad() == true){
		    		// The first-load flag lets cached rows appear at once while a single live
		    		// refresh runs; after it is cleared, later creations use the cache only.
		    		loadingDialog.show();
		    		new DownloadRSSTask(this).execute( new String[] { FeedAccountVideos.getInstance().youtubeRSSURL()} );
		    		FeedAccountVideos.getInstance().setFirstLoad(false);
	        	}
			
		} catch (Exception e) { 
			// No usable cached feed, download it, unless a download handed on by a rotation
			// already does.
		
			if (downloadTask == null) {
				loadingDialog.show();
				new DownloadRSSTask(this).execute( new String[] { FeedAccountVideos.getInstance().youtubeRSSURL()} );
			}
		
		}
		
		mGaInstance = GoogleAnalytics.getInstance(this);
        myTracker = mGaInstance.getTracker(getResources().getString(R.string.GoogleAnalytics));
		
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Returns the most recently created task, since each task constructor records itself here.
		return downloadTask;
	}
	
	@Override
	public void onStart()
    {
    super.onStart();

    // Sends one screen view per start, named by the app name string.
    myTracker.sendView(getResources().getString(R.string.app_name));
    
    }

	@Override
	public void onRefreshStarted(View view) {
		
		// Rereads the username so a refresh uses the account currently saved in preferences.
		SharedPreferences appsharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		String sYouTube = appsharedPrefs.getString("OWNER_YOUTUBE","");
		 
		Log.v(getClass().getSimpleName(), "YouTube: " + sYouTube); 

		FeedAccountVideos.getInstance().setUsername(sYouTube);
		
		loadingDialog.show();
		new DownloadRSSTask(this).execute( new String[] { FeedAccountVideos.getInstance().youtubeRSSURL()} );
		
	}
	
	public void setFeedItems(List<Map<String, String>> items){
		
		// Null means the download or parse failed; an empty list takes this branch and produces
		// zero rows.
		if(items != null){
		
			FeedAccountVideos.getInstance().setFeedItems(items);
			int numItems = items.size();
			
	    	String [] titleArray = new String[numItems];		
	    	String [] imageURLArray = new String[numItems];
	    	String [] videoIDArray = new String[numItems];
	    	String [] descriptionArray = new String[numItems];
	
			for(int i=0; i<numItems; ++i){
			    Map<String, String> item = items.get(i);
			    titleArray[i] = item.get("title");
			    String link = item.get("link");
			    String description = item.get("description");
			    // The video ID is taken from each item's link and used both for the thumbnail URL
			    // and for playback; index i matches across all four arrays.
			    imageURLArray[i] = FeedAccountVideos.getInstance().youtubeThumbnailURL(FeedAccountVideos.getInstance().youtubeIDFromURL(link));
			    videoIDArray[i] = FeedAccountVideos.getInstance().youtubeIDFromURL(link);
			    descriptionArray[i] = description;
			}
			
            FeedAccountVideos.getInstance().setDescriptionArray(descriptionArray);
			FeedAccountVideos.getInstance().setVideoIDArray(videoIDArray);
	        FeedAccountVideos.getInstance().setTitleArray(titleArray);
			
			// Only titles and thumbnail URLs go to the adapter; descriptions and IDs are read from
			// the singleton by the screen opened on a tap.
			YoutubeListingRowAdapter adapter = new YoutubeListingRowAdapter(this, titleArray, imageURLArray);
			
	    	ListView videoListView = (ListView) findViewById(R.id.listView);
	        videoListView.setAdapter(adapter);
	        videoListView.setOnItemClickListener(this);	    
	        
	    	loadingDialog.dismiss();
	    	((PullToRefreshLayout) findViewById(R.id.ptr_layout)).setRefreshComplete();
		} else {
			
			// No account means the username is empty or equals "undefined", ignoring case; that
			// shows "No Videos", otherwise "Network Error".
			Boolean bNoAccount = (FeedAccountVideos.getInstance().getUsername().length() == 0) || FeedAccountVideos.getInstance().getUsername().equalsIgnoreCase("undefined");
				
			String error = bNoAccount == true ? "No Videos" : "Network Error";
			String message = bNoAccount == true ? "There are no videos available at this time.  Please click Refresh on the Main tab or try again later." : "Failed to connect to network. Please try again later.";  
			
				new AlertDialog.Builder(this)
				.setTitle(error)
				.setMessage(message)
				.setPositiveButton("OK", null)
				.show();
            	
	    	loadingDialog.dismiss();
	    	((PullToRefreshLayout) findViewById(R.id.ptr_layout)).setRefreshComplete();
	    	
	    	// Null arrays make the adapter report one row, which getView turns into the no-listing
	    	// placeholder.
	    	YoutubeListingRowAdapter adapter = new YoutubeListingRowAdapter(this, null, null);
			
	    	ListView videoListView = (ListView) findViewById(R.id.listView);
	        videoListView.setAdapter(adapter);
	        videoListView.setOnItemClickListener(this);	
		}
	} 
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
		// Guards taps on the placeholder row when no titles are stored; the list position indexes
		// the singleton's arrays.
		if((FeedAccountVideos.getInstance().getTitleArray() != null) && (FeedAccountVideos.getInstance().getTitleArray().length != 0)){
			FeedAccountVideos.getInstance().setSelectionIndex(position);
			
		    startActivity(new Intent(this, YoutubeActivity.class));
		}
	}
	
    
	/**
	 * Inner classes
	 */
	
    public class DownloadRSSTask extends AsyncTask<String, Void, List<Map<String, String>>> {

    	private YoutubeListActivity activity;
    	private @SuppressWarnings("unused") String title;
    	
    	/**
    	 * Registering itself on the activity makes it the task that
    	 * onRetainNonConfigurationInstance hands on.
    	 */
    	public DownloadRSSTask(YoutubeListActivity taskActivity){
    		activity = taskActivity;
    		activity.downloadTask = this;
    		title = null;
    	}
    	
    	@Override
    	protected List<Map<String, String>> doInBackground(String... urls) {
        	String rssURL = urls[0];
    		
    		List<Map<String, String>> items = null;
    		InputStream inStream = null;
    		FileOutputStream outputStream = null;
    		
    		try{
    			String feedStr = "";
    			
    			// Get file from server into feedStr buffer

    			URL url = new URL(rssURL);
    		    URLConnection con = url.openConnection();

    			con.setConnectTimeout((int)TimeUnit.SECONDS.toMillis(timeoutSeconds));
    			con.setReadTimeout((int)TimeUnit.SECONDS.toMillis(timeoutSeconds));
    			inStream = con.getInputStream();
    			
    			BufferedReader in = new BufferedReader(new InputStreamReader(inStream));
    			String str; 
    			while ((str = in.readLine()) != null) {
    				// readLine drops line breaks, so the feed is joined and cached as a single
    				// line.
    				feedStr += str;
    			}
    			
    			in.close();

    		    // Write file

 	        	outputStream = openFileOutput(cacheFilename, Context.MODE_PRIVATE);
	        	// The cache is overwritten before parsing, so a feed that fails to parse is still
	        	// saved and fails again on the next cache read.
	        	outputStream.write(feedStr.getBytes());
	        	outputStream.close();
               
    			// Process xml feed.
    			
    			items = parseXML(feedStr);

    		} catch (Exception e) { 
    			// Any failure (URL, timeout, I/O, parse) becomes null, which setFeedItems turns
    			// into the error dialog. The stream and the file are closed first.
    			try {
    				if (inStream != null) inStream.close();
    				if (outputStream != null) outputStream.close();
    			} catch (IOException closing) {
    			}
    			return null;
    			
    		 }
    		
    		return items;
    	}

    	@Override
    	protected void onPostExecute(List<Map<String, String>> items){
    		// This runs on the UI thread, so views and the dialog can be touched. Every download
    		// ends here, and both branches of setFeedItems dismiss the dialog. A screen that is
    		// gone gets nothing.
    		if (!activity.isDestroyed())
    			activity.setFeedItems(items);
    	}	    
    }
    
    
    /*
     * Adapters.
     */
    
    public class YoutubeListingRowAdapter extends BaseAdapter {
    	
    	private String[] titleArray;
    	private String[] imageURLArray;
    	
    	private Activity activity;

    	public YoutubeListingRowAdapter(Activity context, String[] titles, String[] imageURLs)    {
    		
    		activity = context;
    		titleArray = titles;
    		imageURLArray = imageURLs;
    		
    		if(inflater == null)
        		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

    	@Override
        public int getCount() {
    		// A null title array reports one row so the placeholder can be shown; an empty array
    		// reports zero.
    		return titleArray == null ? 1 : titleArray.length;
    	}
    	
    	@Override
        public Object getItem(int position) {
            return position;
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	View v = null;
    		// Even positions use one row layout and odd positions the alternate one; convertView
    		// is ignored, so a new row is inflated on each call.
    		if (position % 2 == 0) {
    			v = inflater.inflate(R.layout.youtube_listing_row, null);
    		} else {
    			v = inflater.inflate(R.layout.youtube_listing_row_alt, null);
    		} 
    			
            TextView title = (TextView)v.findViewById(R.id.titleTextView);
            
            if((titleArray != null) && (titleArray.length != 0)){
              title.setText(titleArray[position]);
	
              ImageView thumbImageView = (ImageView) v.findViewById(R.id.thumbImageView);
              // Thumbnail loading runs in its own task per row, indexed by the same position as
              // the title.
              new DownloadImageTask(thumbImageView).execute(imageURLArray[position]);
            } else {
            	// Replaces the inflated row with the placeholder layout when there are no titles.
            	v = inflater.inflate(R.layout.no_listing_row, null);
            }

            return v;
        }
    }    
}
