package com.wellalor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Sets the bitmap at a URL on an ImageView. The bitmap comes from the FeedAccountVideos image
 * cache when it is there; otherwise it is downloaded and cached. A failed download leaves the
 * view as it was.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

	private ImageView imageView;

	public DownloadImageTask(ImageView view) {
		imageView = view;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		Bitmap bm = FeedAccountVideos.getInstance().getImage(urls[0]);
		if (bm == null) {
			try {
				InputStream in = new URL(urls[0]).openStream();
				bm = BitmapFactory.decodeStream(in);
				in.close();
				if (bm != null) {
					FeedAccountVideos.getInstance().cacheImage(urls[0], bm);
				}
			} catch (Exception e) {
				Log.w(getClass().getSimpleName(), "Image download failed: " + urls[0], e);
			}
		}
		return bm;
	}

	@Override
	protected void onPostExecute(Bitmap bm) {
		if (bm != null) {
			imageView.setImageBitmap(bm);
		}
	}
}
