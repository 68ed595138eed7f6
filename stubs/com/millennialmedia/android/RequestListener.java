// Stand-in for Millennial Media's ad request listener: told whether an ad arrived.
package com.millennialmedia.android;

public interface RequestListener {
	void requestCompleted(MMAdView ad);

	void requestFailed(MMAdView ad);
}
