// Stand-in for StickyDecoration's OnGroupClickListener: a tap on a group header.
package com.gavin.com.library.listener;

public interface OnGroupClickListener {
    /** position: the item the header stands over; id: the id of the tapped view inside the header. */
    void onClick(int position, int id);
}
