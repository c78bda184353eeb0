// Stand-in for StickyDecoration's PowerGroupListener: a group also supplies the view of its header.
package com.gavin.com.library.listener;

import android.view.View;

public interface PowerGroupListener extends GroupListener {
    View getGroupView(int position);
}
