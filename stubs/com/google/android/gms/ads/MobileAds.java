/*
 * Stand-in for Google Mobile Ads, which is not served here. It serves no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /** Nothing to start: the stand-in has no ad service behind it. */
    public static void initialize(Context context, String applicationCode) {
    }
}
