// Stand-in for Google Mobile Ads' RewardedAd (ads, the API before 20.0): never loaded (and no
// failure is reported, so callers that reload on failure do not spin), never rewards.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private final String mAdUnitId;

    public RewardedAd(Context context, String adUnitId) { mAdUnitId = adUnitId; }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) { Log.d("RewardedAd", "no ad for " + mAdUnitId); }

    public boolean isLoaded() { return false; }

    public void show(Activity activity, RewardedAdCallback callback) { callback.onRewardedAdFailedToShow(AdRequest.ERROR_CODE_NO_FILL); }
}
