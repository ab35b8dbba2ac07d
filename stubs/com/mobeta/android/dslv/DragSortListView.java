// Stand-in for DragSortListView's com.mobeta.android.dslv.DragSortListView: a ListView, usable from
// a layout, that a DragSortController can be attached to.
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A plain ListView: rows never drag here.
 */
public class DragSortListView extends ListView {

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
