/*
 * Stand-in for Google Mobile Ads, which is not served here. It serves no ad.
 */
package com.google.android.gms.ads.rewarded;

/**
 * Declares neither getAmount nor getType, unlike the real interface.
 */
public interface RewardItem {
}
