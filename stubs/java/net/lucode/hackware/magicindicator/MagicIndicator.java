// Stand-in for MagicIndicator's MagicIndicator: hosts a CommonNavigator and passes it the pager's moves.
package net.lucode.hackware.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class MagicIndicator extends FrameLayout {
    private CommonNavigator mNavigator;

    public MagicIndicator(Context context, AttributeSet attrs) { super(context, attrs); }

    public CommonNavigator getNavigator() { return mNavigator; }

    /**
     * Accepts only a CommonNavigator, not any IPagerNavigator as the library does.
     */
    public void setNavigator(CommonNavigator navigator) {
        removeAllViews();
        mNavigator = navigator;
        addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void onPageScrolled(int position, float positionOffset) {
        if (mNavigator != null) mNavigator.onPageScrolled(position, positionOffset);
    }
}
