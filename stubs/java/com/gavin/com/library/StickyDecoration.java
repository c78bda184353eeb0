// Stand-in for StickyDecoration's StickyDecoration: group headers drawn as a coloured bar with the
// group name.
package com.gavin.com.library;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import androidx.recyclerview.widget.RecyclerView;
import com.gavin.com.library.listener.GroupListener;

public class StickyDecoration extends BaseDecoration {
    private final Paint mBackground = new Paint(), mText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mTextSideMargin;

    private StickyDecoration(GroupListener listener) {
        super(listener);
        mBackground.setColor(Color.LTGRAY);
        mText.setColor(Color.BLACK);
        mText.setTextSize(40);
    }

    @Override
    int headerHeight(RecyclerView parent, int realPosition) { return mGroupHeight; }

    @Override
    void drawHeader(Canvas c, RecyclerView parent, int realPosition, String name, int bottom) {
        c.drawRect(parent.getPaddingLeft(), bottom - mGroupHeight, parent.getWidth() - parent.getPaddingRight(), bottom, mBackground);
        Paint.FontMetrics fm = mText.getFontMetrics();
        c.drawText(name, parent.getPaddingLeft() + mTextSideMargin, bottom - mGroupHeight / 2f - (fm.ascent + fm.descent) / 2, mText);
    }

    public static class Builder {
        private final StickyDecoration mDecoration;

        private Builder(GroupListener listener) { mDecoration = new StickyDecoration(listener); }

        public static Builder init(GroupListener listener) { return new Builder(listener); }

        public Builder setGroupBackground(int color) { mDecoration.mBackground.setColor(color); return this; }

        public Builder setGroupHeight(int height) { mDecoration.mGroupHeight = height; return this; }

        public Builder setGroupTextColor(int color) { mDecoration.mText.setColor(color); return this; }

        public Builder setGroupTextSize(int size) { mDecoration.mText.setTextSize(size); return this; }

        public Builder setDivideColor(int color) { mDecoration.mDivideColor = color; return this; }

        public Builder setDivideHeight(int height) { mDecoration.mDivideHeight = height; return this; }

        public Builder setTextSideMargin(int margin) { mDecoration.mTextSideMargin = margin; return this; }

        public Builder setHeaderCount(int count) { mDecoration.mHeaderCount = count; return this; }

        public StickyDecoration build() { return mDecoration; }
    }
}
