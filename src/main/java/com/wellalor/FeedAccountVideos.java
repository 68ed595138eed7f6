/*
 * A single shared instance holds the state passed between the video screens: the account name,
 * parallel arrays of video IDs, titles and descriptions, the selected index, a bitmap cache keyed
 * by URL, and a context and pending intent. It also builds feed and thumbnail URLs from the
 * username and video IDs. Callers must fill the arrays and set the selection before any screen
 * reads the element at that index. The arrays start null and the index starts at -1, so a read
 * made too early throws.
 */
package com.wellalor;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedAccountVideos {

    private String username = "";
    private String []descriptionArray;
    private String []titleArray;
    private String[] videoIDArray = null;
    private List<Map<String, String>> feedItems;

    /**
     * The "channel/" text is removed from the stored field itself, so getUsername returns the
     * stripped form afterwards. For example, "channel/abc" becomes "abc", and the feed URL asks
     * for at most 20 RSS items.
     */
    public String youtubeRSSURL()
    {
        // Remove the "channel/" prefix from the username.
        username = username.replace("channel/", "");
        
        return "http://gdata.youtube.com/feeds/base/users/" + username + "/uploads?max-results=20&alt=rss&v=2";
    }
    
    /**
     * Returns the text between "v=" and the next "&". For "watch?v=abc&x=1", "v=" is at 6 and "&"
     * at 11, giving "abc". Returns null when "v=" is absent or at position 0, or when no "&"
     * follows it.
     */
    public String youtubeIDFromURL(String strURL)
    {
        int index = strURL.indexOf("v=");
        if (index > 0)
        {
            int indexEnd = strURL.indexOf("&", index);
            if (indexEnd > 0)
            {
                return strURL.substring(index + 2, indexEnd);
            }
        }
        
        return null;
    }
    
    /**
     * Entries are only ever added; nothing in this class removes them.
     */
    private HashMap<String, Bitmap> imageCacheMap = new HashMap<String, Bitmap>();

    public String youtubeThumbnailURL(String youtubeID)
    {
        return "http://i1.ytimg.com/vi/" + youtubeID + "/default.jpg";
    }

    /**
     * Same path as youtubeThumbnailURL; only the image file name differs.
     */
    public String youtubeLargeThumbnailURL(String youtubeID)
    {
        return "http://i1.ytimg.com/vi/" + youtubeID + "/0.jpg";
    }

    public void cacheImage(String strURL, Bitmap bm)
    {
    	imageCacheMap.put(strURL, bm);
    }

    public Bitmap getImage(String strURL)
    {
        return imageCacheMap.get(strURL);
    }

    public String getUsername()
    {
        return username;
    }
    
    public String[] getVideoIDArray()
    {
        return videoIDArray;
    }
    
    public String[] getDescriptionArray()
    {
    	return descriptionArray;
    }
    
    public String[] getTitleArray()
    {
    	return titleArray;
    }
    
    public List<Map<String, String>> getFeedItems()
    {
    	return feedItems;
    }
    
    public int getSelectionIndex()
    {
        return selectionIndex;
    }

    public boolean getFirstLoad()
    {
    	return firstLoad;
    }

    public Context getBaseContext()
    {
        return baseContext;
    }

    public PendingIntent getCrashIntent()
    {
        return crashIntent;
    }

    public void setUsername(String name)
    {
        username = name;
    }
    
    public void setFeedItems(List<Map<String, String>> items)
    {
        feedItems = items;
    }
 
    public void setSelectionIndex(int index)
    {
        selectionIndex = index;
    }

    public void setVideoIDArray(String []videoIDs)
    {
        videoIDArray = videoIDs;
    }

    public void setDescriptionArray(String []desc)
    {
    	descriptionArray = desc;
    }

    public void setTitleArray(String []title)
    {
    	titleArray = title;
    }
    
    public void setFirstLoad(boolean first)
    {
    	firstLoad = first;
    }

    public void setBaseContext(Context c)
    {
        baseContext = c;
    }

    public void setCrashIntent(PendingIntent i)
    {
        crashIntent = i;
    }

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static FeedAccountVideos ourInstance = new FeedAccountVideos();
    /**
     * -1 means nothing is selected yet; indexing the arrays with it throws.
     */
    private int selectionIndex = -1;
    private boolean firstLoad = true;
    private Context baseContext;
    private PendingIntent crashIntent;

    public static FeedAccountVideos getInstance()
    {
        return ourInstance;
    }

    private FeedAccountVideos() {
    }

}
