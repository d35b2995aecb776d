/*
 * Here loadAd fetches nothing and isLoaded always gives false, unlike the real ad, which loads.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the ads service, which is not rebuilt: an ad that never loads. */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void loadAd() {
    }

    public boolean isLoaded() {
        return false;
    }
}
