// Stand-in for Google Mobile Ads' InterstitialAd (ads, the API before 20.0): never loaded, never shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String mAdUnitId;
    private AdListener mAdListener;

    public InterstitialAd(Context context) {}

    public String getAdUnitId() { return mAdUnitId; }

    public void setAdUnitId(String adUnitId) { mAdUnitId = adUnitId; }

    public AdListener getAdListener() { return mAdListener; }

    public void setAdListener(AdListener adListener) { mAdListener = adListener; }

    /**
     * Never calls the listener, unlike the library's loadAd, which reports success or failure.
     */
    public void loadAd(AdRequest request) { Log.d("InterstitialAd", "no ad for " + mAdUnitId); }

    public boolean isLoaded() { return false; }

    public void show() { Log.d("InterstitialAd", "nothing to show for " + mAdUnitId); }
}
