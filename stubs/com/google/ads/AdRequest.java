// Stand-in for AdMob's ad request: the app builds it with no settings.
package com.google.ads;

public class AdRequest {
}
