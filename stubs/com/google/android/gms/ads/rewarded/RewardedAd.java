// Stand-in for AdMob's rewarded ad. Nothing loads one, so the app never holds an instance.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.OnUserEarnedRewardListener;

import android.app.Activity;

public abstract class RewardedAd {
    public abstract void show(Activity activity, OnUserEarnedRewardListener listener);
}
