// Stand-in for GDT's UnifiedInterstitialAD (ads): no ad ever loads (and no error is reported, so
// callers that reload on error do not spin), nothing is shown.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.util.Log;

public class UnifiedInterstitialAD {
    private final String posId;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) { this.posId = posId; }

    public void loadAD() { Log.d("UnifiedInterstitialAD", "no ad for " + posId); }

    public void show(Activity activity) { Log.d("UnifiedInterstitialAD", "nothing to show for " + posId); }
}
