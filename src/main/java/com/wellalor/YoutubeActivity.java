/*
 * Shows one video: the selection index from FeedAccountVideos picks the entry from the parallel
 * ID, title and description arrays, so these must be set before this activity starts. onCreate may
 * add a banner ad, chosen by the AdPublisherID preference. It then loads the large thumbnail,
 * renders the title and description into a WebView and sends an analytics event. The play button
 * opens the player activity, or a browser on QNX. The share menu offers email, SMS, Twitter and
 * Facebook, and each choice also sends an analytics event.
 */
package com.wellalor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YoutubeActivity extends SherlockActivity {

    private AdView adView;
    private MMAdView adViewMM;
    private RefreshHandler mmHandler;
    /**
     * Ad sizes are width/height pairs in density-independent pixels; they are tried from largest
     * to smallest through canFit.
     */
    private static final int IAB_LEADERBOARD_WIDTH = 728;
    private static final int IAB_LEADERBOARD_HEIGHT = 90;
    private static final int MED_BANNER_WIDTH = 480;
    private static final int MED_BANNER_HEIGHT = 60;
    private static final int BANNER_AD_WIDTH = 320;
    private static final int BANNER_AD_HEIGHT = 50;
    /**
     * Owner's Twitter handle from preferences; the Twitter share case may overwrite it with the
     * string resource, and that value then persists for later shares.
     */
    private String sTwitter;
    
    private GoogleAnalytics mGaInstance;
    private Tracker myTracker;
        
    /**
     * Takes the text between the first "span>" and the next "<span" after it. For
     * "<span>Hi</span><span>x", "span>" is at 1, so start is 6 and the next "<span" is at 15,
     * giving "Hi</span>". That text is parsed and re-serialised as HTML. When either marker is
     * missing, the whole description is reduced to plain text and escaped.
     */
    private String parseDescription()
    {
    	String htmlDesc = FeedAccountVideos.getInstance().getDescriptionArray()[FeedAccountVideos.getInstance().getSelectionIndex()];
    	// <span> desc </span>
    	int openSpanIndex = htmlDesc.indexOf("span>");
    	if (openSpanIndex < 0)
    	{
    		// Bad HTML (without spans) so just display the HTML as plain text.
    		return TextUtils.htmlEncode(Html.fromHtml(htmlDesc).toString());
    	}
    	int start = openSpanIndex + "span>".length();
    	int stop = htmlDesc.indexOf("<span", start);
    	if (stop < 0)
    	{
    		// Bad HTML (without spans) so just display the HTML as plain text.
    		return TextUtils.htmlEncode(Html.fromHtml(htmlDesc).toString());
    	}
    	
		// The round trip through fromHtml and toHtml rebuilds the fragment as HTML that Html can
		// produce, dropping markup it does not parse.
		return Html.toHtml(Html.fromHtml(htmlDesc.substring(openSpanIndex + "span>".length(), stop)));
    }
    
    
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youtube);

		setTitle("Videos");
		
		// Load ads in-page.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
       	String sZoneID = prefs.getString("AdPublisherID", "");
        sTwitter = prefs.getString("OWNER_TWITTER", "");
       	Log.i(this.getClass().getSimpleName(),"Zone ID: " + sZoneID);
       	Log.i(this.getClass().getSimpleName(),"Twitter: " + sTwitter);
		// An ad is requested only when bOverrideAd is not "Y" and the zone ID is neither "0" nor
		// empty.
		if (!getResources().getString(R.string.bOverrideAd).equals("Y"))
		{
	       	if (!sZoneID.equals("0") && !sZoneID.equals(""))
	       	{
	            Log.i(this.getClass().getSimpleName(),"Load AdView for Publisher ID: (" + sZoneID + ")");
	            // A zone ID starting with "mm" selects Millennial Media; any other ID is treated
	            // as an AdMob publisher ID.
	            if (!sZoneID.startsWith("mm"))
	            {
	    			// Set up an AdMob smart banner.
	    			adView = new AdView(this, AdSize.SMART_BANNER, sZoneID);
	
	    			// Retrieve the layout where the Ad should be placed.
	    			RelativeLayout layout = (RelativeLayout) findViewById(R.id.admobVideos);
	    			layout.addView(adView);
	    			
	    			AdRequest adRequest = new AdRequest();
	    			adView.loadAd(adRequest);
	            }
	            else
	            {
	            	// Millennial Media Ad
	            	// Initialize the MMAdView
	            	Log.i(this.getClass().getSimpleName(), "Load Millennial Media");
	            	adViewMM = new MMAdView(this);
	            	String sZoneIDalt = sZoneID.replace("mm", "");
	            	adViewMM.setApid(sZoneIDalt);
	            	adViewMM.setId(MMSDK.getDefaultAdId());
				
					// Pick the 728x90 size if we can fit it on the screen. 
					// If not, then come down to either 480x60 or 320x50 as appropriate.
					int widthForPlacement = BANNER_AD_WIDTH;
					int heightForPlacement = BANNER_AD_HEIGHT;						
	    			if (canFit(IAB_LEADERBOARD_WIDTH))
	    			{
	    				widthForPlacement = IAB_LEADERBOARD_WIDTH;
	    				heightForPlacement = IAB_LEADERBOARD_HEIGHT;						
	    			}
	    			else if (canFit(MED_BANNER_WIDTH))
	    			{
	    				widthForPlacement = MED_BANNER_WIDTH;
	    				heightForPlacement = MED_BANNER_HEIGHT;						
	    			}
					adViewMM.setWidth(widthForPlacement);
					adViewMM.setHeight(heightForPlacement);
					Log.i(this.getClass().getSimpleName(),"Placement Width = " + widthForPlacement + ", Height = " + heightForPlacement);
					
					// Convert DIP to pixels for layout based on phone's density.
					int widthLayoutPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthForPlacement, getResources().getDisplayMetrics());
					int heightLayoutPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightForPlacement, getResources().getDisplayMetrics());
					
					// Set the relative layout params for placement.
					RelativeLayout adRelativeLayout = (RelativeLayout)findViewById(R.id.admobVideos);
					RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(widthLayoutPixels, heightLayoutPixels);
					rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					
					// Add the MMAdView to relative layout.
					adRelativeLayout.addView(adViewMM, rlParams);
					
					// Request the ad.
					Map<String, String> metaData = new HashMap<String, String>();
					metaData.put("keywords", getResources().getString(R.string.description));
					MMRequest request = new MMRequest();
					request.setMetaValues(metaData);
					adViewMM.setMMRequest(request);
					
					// The listener receives the ad's container and its pixel height.
					AdListener mmAdListener = new AdListener(adRelativeLayout, heightLayoutPixels);
					adViewMM.setListener(mmAdListener);
					adViewMM.getAd();
	            }
            }
		}
		
		// Ensure we're using the ActionBar from ActionBarSherlock.
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Init Desc/Title WebView
		final WebView wv =  (WebView)findViewById(R.id.titleDescWebView);
    	wv.setBackgroundColor(Color.BLACK);
		
    	
        // Init Button
        Button playButton = (Button)findViewById(R.id.playButton);
        // On QNX the watch page opens in a browser, and any failure is only printed. Elsewhere the
        // player starts with the selected video_id.
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

            	// Is this a BB Device? If so, launch in the browser.
                if(System.getProperty("os.name").equalsIgnoreCase("qnx")) {
                	try {
	                	String videoID = FeedAccountVideos.getInstance().getVideoIDArray()[FeedAccountVideos.getInstance().getSelectionIndex()];
                		
						Intent browserIntentBB = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.youtube.com/watch?v=" + videoID));
						startActivity(browserIntentBB);
                	}
                	catch (Exception ex) {
                		ex.printStackTrace();
                	}
                	
                	return;
                }
                	
                Intent intent = new Intent(YoutubeActivity.this, YouTubePlayerActivity.class);
                String videoID = FeedAccountVideos.getInstance().getVideoIDArray()[FeedAccountVideos.getInstance().getSelectionIndex()]; 
                intent.putExtra("video_id", videoID);
                // NO_HISTORY keeps the player out of the back stack, so leaving it finishes it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        });
        
        // Init Image View
        ImageView youtubeImageView = (ImageView)findViewById(R.id.youtubeView);
        // The thumbnail is fetched by DownloadImageTask, outside onCreate's own flow.
        String imageURL = FeedAccountVideos.getInstance().youtubeLargeThumbnailURL(FeedAccountVideos.getInstance().getVideoIDArray()[FeedAccountVideos.getInstance().getSelectionIndex()]);
        new DownloadImageTask(youtubeImageView).execute(imageURL);
        
        // Init Title and Description
        String htmlData = "<html><body><h2 style=\"color:#ffffff;\">" + TextUtils.htmlEncode(FeedAccountVideos.getInstance().getTitleArray()[FeedAccountVideos.getInstance().getSelectionIndex()]) + 
        			"</h2><div style=\"color:#ffffff;\">" + parseDescription() + "</div></body></html>";
        wv.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
        
        // Google Analytics.
        mGaInstance = GoogleAnalytics.getInstance(this);
        // The tracker ID comes from a string resource; the event records the app name, "Videos"
        // and the selected title.
        myTracker = mGaInstance.getTracker(getResources().getString(R.string.GoogleAnalytics));
        myTracker.sendEvent(getResources().getString(R.string.app_name), "Videos",
        		FeedAccountVideos.getInstance().getTitleArray()[FeedAccountVideos.getInstance().getSelectionIndex()],null);
   	}
 
    /**
     * Converts the ad width to pixels for the current density and compares it with the screen
     * width; an exact match counts as fitting.
     */
    protected boolean canFit(int adWidth) {
		// Check whether an ad of the given width (in DIP) fits the screen width.
		int adWidthPixels = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, adWidth,
				getResources().getDisplayMetrics());

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		if (metrics.widthPixels >= adWidthPixels) {
			return true;
		}
		return false;
	}
	   
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	 
	/**
	 * The inflated menu must contain shareButton for the share handling below to be reached.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.youtube_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

    /**
     * Home finishes the activity, and shareButton opens the share dialog. True is returned for
     * every item, so no item is passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        if (item.getItemId() == R.id.shareButton)
        {
        	
	        final YoutubeActivity activity = this;
			final AlertDialog.Builder alert = new AlertDialog.Builder(this); 
			alert.setTitle("Send via");
			String []aOptions = { "Email", "Text Message", "Twitter", "Facebook" };
			alert.setItems(aOptions, new DialogInterface.OnClickListener() {
				
			    // id is the position in aOptions, so the order of that array must match the case
			    // numbers below.
			    public void onClick(DialogInterface dialog, int id) {
			    	Log.v(this.getClass().getSimpleName(), "Share via: " + id);
			    	String sTitle = FeedAccountVideos.getInstance().getTitleArray()[FeedAccountVideos.getInstance().getSelectionIndex()];
			    	String sPermalink = "https://www.youtube.com/watch?v=" + FeedAccountVideos.getInstance().getVideoIDArray()[FeedAccountVideos.getInstance().getSelectionIndex()];
			    	
        			switch (id) {
        			case 0:	// Share via Email:
        		        /* Create the Intent */
        		        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
         
        		        /* Fill it with Data */
        		        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
        		        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, sTitle);
        		        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, sPermalink);
        		        // The message/rfc822 type limits the chooser to apps that can send email.
        		        emailIntent.setType("message/rfc822");
        		        /* Send it off to the Activity-Chooser */
        		        startActivity(Intent.createChooser(emailIntent, "Send email..."));
        		    	myTracker.sendEvent(getResources().getString(R.string.app_name), "Share Video", "Email", null);
        	            break;
        				
        			case 1:	// Share via SMS:
                        try {
	                    	// If no activity handles the sms: URI, startActivity throws and an
	                    	// error dialog is shown; the analytics event is still sent afterwards.
	                    	Intent smsIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("sms:"));
	                        smsIntent.putExtra("sms_body", sPermalink);
	                        startActivity(smsIntent);
	                	}
	                	catch (Exception ex) {
	                		new AlertDialog.Builder(activity)
	                        .setTitle("Error")
	                        .setMessage("Unable to send a Text Message from this device.")
	                        .setPositiveButton("OK",
	                            new DialogInterface.OnClickListener() {
	                                public void onClick(DialogInterface dialog,
	                                        int which) {
	                                }
	                            }).show();
	                	}
                    	myTracker.sendEvent(getResources().getString(R.string.app_name), "Share Video", "Text Message", null);
	                	
        				break;
        				
        			case 2:	// Share via Twitter:
        		    	Log.i(this.getClass().getSimpleName(), "Twitter: " + sTwitter);

        		    	// The tweet is "title permalink" plus " via @handle" when a handle is
        		    	// known, for example "Song <permalink> via @band".
        		    	String sTweet = sTitle + " " + sPermalink;
        		    	
        		    	// An empty or "undefined" preference falls back to the twitter string
        		    	// resource.
        		    	if (sTwitter.equals("") || sTwitter.equals("undefined"))
        		    	{
        		    		sTwitter = getResources().getString(R.string.twitter);
        		    	}
        		    	
        		    	if (!sTwitter.equals("") && !sTwitter.equals("undefined"))
        		    	{
        		    		sTweet += " via @" + sTwitter;
        		    	}
        		    	
        		    	// An installed app whose package or activity name contains "twi" is tried
        		    	// first; the web share page opens in a browser only when none matches.
        		    	if (!initShareIntent("twi", "", sTweet))
        		    	{
        		    	
	        		    	String sURLTwitter = "http://twitter.com/share?count=horizontal&original_referer=http%3A%2F%2Fwww.musicsite.example%2F" + getResources().getString(R.string.username) + "%2F";
	        		    	
	    			    	try {
	    			    		// If encoding throws, the url and text parameters are left off and
	    			    		// the page still opens.
	    			    		sURLTwitter += "&url=" + URLEncoder.encode(sPermalink, "utf-8") + "&text=" + URLEncoder.encode(sTitle, "utf-8");
	    			    	}
	    			    	catch (UnsupportedEncodingException ex) {
	    			    		ex.printStackTrace();
	    			    	}
		                    
	    			    	// The via parameter is added only when a handle is non-empty.
	    			    	if (!sTwitter.equals(""))
	    			    	{
		                    	sURLTwitter += "&via=" + sTwitter;
	    			    	}
	    			    	
	    		    		Log.i(this.getClass().getSimpleName(), "No Twitter Intent.  Launch URL: " + sURLTwitter);
		        			Intent browserIntentTwitter = new Intent(Intent.ACTION_VIEW,Uri.parse(sURLTwitter));
		        			startActivity(browserIntentTwitter); 
        		    	}
        		    	
            	    	myTracker.sendEvent(getResources().getString(R.string.app_name), "Share Video", "Twitter", null);
            	    	
	        			break;
			
        			case 3:	// Share via Facebook:
		        		try {

		        			// Permalink and title are URL-encoded into the Facebook sharer page's
		        			// query.
		        			String sFacebookURL = "http://www.facebook.com/sharer.php?u=" + URLEncoder.encode(sPermalink, "utf-8")
		        					+ "&t=" + URLEncoder.encode(sTitle, "utf-8");
		        			Intent browserIntentFB = new Intent(Intent.ACTION_VIEW,Uri.parse(sFacebookURL));
		        			
		        			startActivity(browserIntentFB); 
		        			
		        		}
		        		catch (UnsupportedEncodingException ex) {
		        			ex.printStackTrace();
		        		}
		    	    	myTracker.sendEvent(getResources().getString(R.string.app_name), "Share Video", "Facebook", null);
		    	    	
		        		break;
        			}
			    	
			    }
			    
			});
			alert.show();
		    	
        	
        }
        return true;
    }
    
    /**
     * Lists the activities that accept ACTION_SEND with image/jpeg and takes the first whose
     * lowercased package or class name contains type. It then puts the subject and text on the
     * intent, restricts it to that package and shows a chooser. type must be lowercase, since only
     * the candidate names are lowercased. Returns false when no activity matches, so the caller
     * can fall back.
     */
    private boolean initShareIntent(String type, String sSubject, String sText) {
         
                   boolean found = false;
                   Intent share = new Intent(android.content.Intent.ACTION_SEND);
                   share.setType("image/jpeg");

                         // gets the list of activities that can handle the intent.
                         List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
                         if (!resInfo.isEmpty()){
                               for (ResolveInfo info : resInfo) {
                            	   if (info.activityInfo.packageName.toLowerCase().contains(type) || 
                            			   info.activityInfo.name.toLowerCase().contains(type) ) {
                            	   
	                                      share.putExtra(Intent.EXTRA_SUBJECT,  sSubject);
	                                      share.putExtra(Intent.EXTRA_TEXT,     sText);
	                                      share.setPackage(info.activityInfo.packageName);
	                                      found = true;
	                                      break;
                            	   }
                               }
                               if (!found)
                                     return false;
         
                               startActivity(Intent.createChooser(share, "Select"));
                               return true;
                         }
                   return false;
             }
}
