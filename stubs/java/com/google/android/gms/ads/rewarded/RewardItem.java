// Stand-in for Google Mobile Ads' RewardItem (ads): never handed out.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
