/*
 * Wraps two ad SDKs, AdMob and GDT, behind one singleton that preloads a rewarded video and an
 * interstitial from each. init must run first, because it assigns the lateinit ads that
 * loadRewardedAd, isRewardedAdLoaded and showRewardedAd read. Rewarded display prefers a loaded
 * AdMob ad and falls back to the GDT video. Both paths share the hasRewarded flag, report to an
 * OnRewardedAdCallback when the ad closes, and reload once a reward was granted. Interstitials are
 * gated by a call counter, so only every fourth call tries to show one.
 */
package com.galrovex.fitness.ad

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.Log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.managers.GDTADManager
import com.qq.e.comm.util.AdError
import com.galrovex.fitness.utils.LogUtil

private const val MOBILE_ADS_ID = "YOUR_ADMOB_APP_ID"
private const val REWARDED_AD_ID = "YOUR_ADMOB_REWARDED_AD_UNIT_ID"
private const val INTERSTITIAL_AD_ID = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID"

object AdManager {

    /**
     * Created lazily on the first showInterstitialAdForCondition call, not in init.
     */
    private var gdtInterstitialAd: UnifiedInterstitialAD? = null

    private lateinit var gdtRewardVideoAd: RewardVideoAD
    /**
     * Set by the GDT load callback and paired with hasShown() to decide whether the cached GDT
     * video can still be played.
     */
    private var gdtRewardLoaded = false
    /**
     * Only the GDT path stores the caller here, because its listener is built once in initGDT. It
     * is never cleared, so a later GDT close reports to the last stored caller.
     */
    private var rewardAdCallback: OnRewardedAdCallback? = null
    /**
     * Shared by both providers: it is set when the user earns the reward, read at close, and reset
     * to false before the reload so the next ad starts unrewarded.
     */
    private var hasRewarded = false
    private lateinit var rewardedAd: RewardedAd
    private var rewardedAdLoadCallback: RewardedAdLoadCallback? = null
    private lateinit var interstitialAd: InterstitialAd
    /**
     * Counts showInterstitialAdForCondition calls since the last show attempt.
     */
    private var mConditionalInterstitialCounter = 0

    /**
     * Must be called before any other member, since accessing rewardedAd, interstitialAd or
     * gdtRewardVideoAd before assignment throws.
     */
    fun init(context: Context) {
        initAdmob(context)
        initGDT(context)
    }

    private fun initGDT(context: Context) {
        GDTADManager.getInstance().initWith(context, "YOUR_GDT_APP_ID")
        gdtRewardVideoAd = RewardVideoAD(context, "YOUR_GDT_REWARD_VIDEO_POS_ID"
                , object : RewardVideoADListener {
            override fun onADLoad() {
                gdtRewardLoaded = true
            }

            override fun onVideoCached() {
                //视频素材缓存成功
            }

            override fun onADShow() {
            }

            override fun onReward() {//激励视频激励发放
                hasRewarded = true
            }

            override fun onADExpose() {

            }

            override fun onADClick() {
                //用户点击广告
            }

            override fun onVideoComplete() {
                //激励视频播放完毕
            }

            // The callback receives whether a reward was earned. A reload is started here only
            // after a reward; an unrewarded close leaves reloading to the next loadRewardedAd
            // call.
            override fun onADClose() {
                rewardAdCallback?.onRewardedAdClosed(hasRewarded)
                if (hasRewarded) {
                    hasRewarded = false
                    loadRewardedAd()
                }
            }

            // The failure is reported to the stored callback, then the GDT video is requested
            // again.
            override fun onError(error: AdError?) {
                Log.d("gdt_ad_mob", "${error?.errorMsg}, ${error?.errorCode}")
                rewardAdCallback?.onRewardedAdFailedToShow()
                gdtRewardVideoAd.loadAD()
            }

        })
        gdtRewardVideoAd.loadAD()  //加载广告
    }

    private fun initAdmob(context: Context) {
        MobileAds.initialize(context, MOBILE_ADS_ID)
        interstitialAd = InterstitialAd(context).apply {
            adUnitId = INTERSTITIAL_AD_ID
            adListener = object : AdListener() {
                // Reloads right after each close so the next interstitial is ready.
                override fun onAdClosed() {
                    loadAd(AdRequest.Builder().build())
                }
            }
            loadAd(AdRequest.Builder().build())
        }

        rewardedAdLoadCallback = object : RewardedAdLoadCallback() {
            override fun onRewardedAdLoaded() {
                // Ad successfully loaded.
                LogUtil.d("rewardedAd", "onRewardedAdLoaded")
            }

            // A failed load goes through loadRewardedAd, which retries AdMob and may also reload
            // GDT.
            override fun onRewardedAdFailedToLoad(errorCode: Int) {
                // Ad failed to load.
                LogUtil.d("rewardedAd", "onRewardedAdFailedToLoad: $errorCode")
                loadRewardedAd()
            }
        }
        rewardedAd = RewardedAd(context, REWARDED_AD_ID).apply {
            loadAd(AdRequest.Builder().build(), rewardedAdLoadCallback)
        }
    }


    /**
     * Requests a new ad from each SDK only when its current one is unusable: AdMob when not
     * loaded, GDT when never loaded or already shown.
     */
    fun loadRewardedAd() {
        if (!rewardedAd.isLoaded) {
            rewardedAd.loadAd(AdRequest.Builder().build(), rewardedAdLoadCallback)
        }
        if (!gdtRewardLoaded || gdtRewardVideoAd.hasShown()) {
            gdtRewardVideoAd.loadAD()  //加载广告
        }
    }

    /**
     * For example, AdMob not loaded but GDT loaded and not yet shown gives true.
     */
    fun isRewardedAdLoaded(): Boolean {
        return rewardedAd.isLoaded || (gdtRewardLoaded && !gdtRewardVideoAd.hasShown())
    }

    /**
     * The callback is never invoked if neither ad is ready. The trailing loadRewardedAd still
     * starts a load for whichever side needs one.
     */
    fun showRewardedAd(activity: Activity, callback: OnRewardedAdCallback) {
        if (rewardedAd.isLoaded) {
            val adCallback = object : RewardedAdCallback() {
                // This is the same close handling as the GDT listener: report the reward state,
                // then reset and reload only after a reward.
                override fun onRewardedAdClosed() {
                    callback.onRewardedAdClosed(hasRewarded)
                    if (hasRewarded) {
                        hasRewarded = false
                        loadRewardedAd()
                    }
                }

                override fun onUserEarnedReward(rewardItem: RewardItem) {
                    hasRewarded = true
                    LogUtil.d("rewardedAd", "onUserEarnedReward")
                }

                override fun onRewardedAdFailedToShow(errorCode: Int) {
                    callback.onRewardedAdFailedToShow()
                }
            }
            rewardedAd.show(activity, adCallback)
        } else if (gdtRewardLoaded && !gdtRewardVideoAd.hasShown()) {
            rewardAdCallback = callback
            gdtRewardVideoAd.showAD(activity)
        }
        loadRewardedAd()
    }

    /**
     * Calls one to three only count. The fourth reaches 4, tries to show and resets to 0. AdMob is
     * preferred; if its interstitial is not loaded, a new AdMob load is requested and the GDT
     * interstitial is shown instead.
     */
    fun showInterstitialAdForCondition(activity: Activity) {
        if (gdtInterstitialAd == null) {
            // Built once, with the activity found by scanForActivity; later calls reuse the same
            // instance.
            gdtInterstitialAd = UnifiedInterstitialAD(scanForActivity(activity), "YOUR_GDT_INTERSTITIAL_POS_ID", object : UnifiedInterstitialADListener {
                override fun onADReceive() {
                    //插屏广告加载完毕
                }

                override fun onVideoCached() {}

                // A no-ad result immediately requests another GDT interstitial.
                override fun onNoAD(error: AdError?) {
                    gdtInterstitialAd!!.loadAD()
                }

                override fun onADOpened() {
                    //插屏广告页面展示

                }

                override fun onADExposure() {}

                override fun onADClicked() {

                }

                override fun onADLeftApplication() {}

                // Reloads after closing so the GDT interstitial is ready for the next fourth call.
                override fun onADClosed() {
                    gdtInterstitialAd!!.loadAD()
                }
            })
            gdtInterstitialAd!!.loadAD()
        }
        mConditionalInterstitialCounter++
        if (mConditionalInterstitialCounter >= 4) {
            if (interstitialAd.isLoaded) {
                interstitialAd.show()
                mConditionalInterstitialCounter = 0
            } else {
                interstitialAd.loadAd(AdRequest.Builder().build())
                gdtInterstitialAd?.show(activity)
                mConditionalInterstitialCounter = 0
            }
        }
    }

    /**
     * Unwraps ContextWrapper layers through baseContext until it finds an Activity. Returns null
     * for a null context or one with no Activity underneath.
     */
    private fun scanForActivity(cont: Context?): Activity? {
        if (cont == null)
            return null
        else if (cont is Activity)
            return cont
        else if (cont is ContextWrapper)
            return scanForActivity(cont.baseContext)

        return null
    }


    /**
     * Implemented by callers of showRewardedAd. hasReward tells whether the user earned the reward
     * before the ad closed.
     */
    interface OnRewardedAdCallback {
        fun onRewardedAdFailedToShow()
        fun onRewardedAdClosed(hasReward: Boolean)
    }
}
