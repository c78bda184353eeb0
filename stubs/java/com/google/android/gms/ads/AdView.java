// Stand-in for Google Mobile Ads' AdView (ads): an empty view that never shows an ad; each load
// reports onAdFailedToLoad(ERROR_CODE_NO_FILL).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener mAdListener;

    public AdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public AdListener getAdListener() { return mAdListener; }

    public void setAdListener(AdListener adListener) { mAdListener = adListener; }

    public void loadAd(AdRequest request) {
        if (mAdListener != null) mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
    }
}
