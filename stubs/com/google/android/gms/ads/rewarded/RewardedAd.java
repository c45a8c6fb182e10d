/*
 * Stand-in for Google Mobile Ads, which is not served here. It serves no ad: a load reports that
 * no ad was served, isLoaded() is false and show() shows nothing. Only a test's own call to
 * fillForTest(true) makes a load succeed; show() then opens, earns one reward and closes.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class RewardedAd {
    private static boolean fill = false;
    private boolean loaded = false;

    public RewardedAd(Context context, String adUnitId) {
    }

    /** For tests only: nothing in the app calls it. */
    public static void fillForTest(boolean serve) {
        fill = serve;
    }

    public void loadAd(AdRequest adRequest, RewardedAdLoadCallback callback) {
        loaded = fill;
        // The callback runs before loadAd returns, not later as with the real library.
        if (loaded) callback.onRewardedAdLoaded();
        else callback.onRewardedAdFailedToLoad(new LoadAdError("No ad was served (ads stand-in)"));
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        if (!loaded) return;
        loaded = false;
        // All three callbacks run here at once, in order, with no user watching.
        callback.onRewardedAdOpened();
        callback.onUserEarnedReward(new RewardItem() {
        });
        callback.onRewardedAdClosed();
    }
}
