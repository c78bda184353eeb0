// Stand-in for StickyDecoration's shared base: leaves room above the first item of each group (a
// divider above the others), draws that group's header there, and keeps the header of the top
// item's group pinned to the top until the next group's header pushes it up. The first
// headerCount items belong to no group; the listener gets positions counted after them.
package com.gavin.com.library;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.gavin.com.library.listener.GroupListener;

public abstract class BaseDecoration extends RecyclerView.ItemDecoration {
    final GroupListener mListener;
    int mGroupHeight, mDivideHeight, mDivideColor = 0xFFCCCCCC, mHeaderCount;
    private final Paint mDividePaint = new Paint();

    BaseDecoration(GroupListener listener) { mListener = listener; }

    String groupName(int position) {
        return position < mHeaderCount ? null : mListener.getGroupName(position - mHeaderCount);
    }

    private boolean isFirstInGroup(int position) {
        String name = groupName(position);
        return name != null && (position == 0 || !name.equals(groupName(position - 1)));
    }

    /** Height of the header over item position (counted after the header items). */
    abstract int headerHeight(RecyclerView parent, int realPosition);

    abstract void drawHeader(Canvas c, RecyclerView parent, int realPosition, String name, int bottom);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) return;
        if (isFirstInGroup(position)) outRect.top = headerHeight(parent, position - mHeaderCount);
        else if (groupName(position) != null) outRect.top = mDivideHeight;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft(), right = parent.getWidth() - parent.getPaddingRight();
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        mDividePaint.setColor(mDivideColor);
        View top = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            String name = position == RecyclerView.NO_POSITION ? null : groupName(position);
            if (name == null) continue;
            if (top == null) top = child;
            else if (isFirstInGroup(position)) drawHeader(c, parent, position - mHeaderCount, name, child.getTop());
            else if (mDivideHeight > 0) c.drawRect(left, child.getTop() - mDivideHeight, right, child.getTop(), mDividePaint);
        }
        if (top == null) return;
        int position = parent.getChildAdapterPosition(top);
        String name = groupName(position);
        int bottom = Math.max(headerHeight(parent, position - mHeaderCount), top.getTop());
        if (position + 1 < count && !name.equals(groupName(position + 1))) bottom = Math.min(bottom, top.getBottom());
        drawHeader(c, parent, position - mHeaderCount, name, bottom);
    }
}
