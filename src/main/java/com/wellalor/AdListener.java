package com.wellalor;

import android.view.View;
import android.widget.RelativeLayout;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.RequestListener;

/**
 * Millennial Media request listener for the detail screen's ad area: shows the area at the ad's
 * pixel height when an ad arrives, hides it when the request fails.
 */
public class AdListener implements RequestListener {

	private RelativeLayout adLayout;
	private int adHeight;

	public AdListener(RelativeLayout layout, int heightPixels) {
		adLayout = layout;
		adHeight = heightPixels;
	}

	@Override
	public void requestCompleted(MMAdView ad) {
		adLayout.getLayoutParams().height = adHeight;
		adLayout.setVisibility(View.VISIBLE);
		adLayout.requestLayout();
	}

	@Override
	public void requestFailed(MMAdView ad) {
		adLayout.setVisibility(View.GONE);
	}
}
