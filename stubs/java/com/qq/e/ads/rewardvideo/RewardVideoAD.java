// Stand-in for GDT's RewardVideoAD (ads): no ad ever loads (and no error is reported, so callers
// that reload on error do not spin), nothing is shown, nothing is rewarded.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class RewardVideoAD {
    private final String posId;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) { this.posId = posId; }

    public void loadAD() { Log.d("RewardVideoAD", "no ad for " + posId); }

    public boolean hasShown() { return false; }

    public void showAD(Activity activity) { Log.d("RewardVideoAD", "nothing to show for " + posId); }
}
