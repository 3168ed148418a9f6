// Stand-in for AdMob's interstitial ad. Nothing loads one, so the app never holds an instance.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;

public abstract class InterstitialAd {
    public abstract void show(Activity activity);
}
