// Stand-in for StickyDecoration's GroupListener: the group name of an item; null means no group.
package com.gavin.com.library.listener;

public interface GroupListener {
    String getGroupName(int position);
}
