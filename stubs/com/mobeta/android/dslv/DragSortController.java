// Stand-in for DragSortListView's com.mobeta.android.dslv.DragSortController: the settings of how
// rows of a DragSortListView are dragged and removed.
package com.mobeta.android.dslv;

/**
 * Settings are only stored; nothing here handles touches to drag or remove rows, as the library's
 * controller does.
 */
public class DragSortController {

    /** A drag starts when the drag handle is touched. */
    public static final int ON_DOWN = 0;
    /** A row is removed by flinging it sideways. */
    public static final int FLING_REMOVE = 1;

    private final DragSortListView listView;
    private int dragHandleId;
    private int clickRemoveId;
    private boolean removeEnabled;
    private boolean sortEnabled = true;
    private int dragInitMode = ON_DOWN;
    private int removeMode = FLING_REMOVE;

    public DragSortController(DragSortListView listView) {
        this.listView = listView;
    }

    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    public void setClickRemoveId(int id) {
        clickRemoveId = id;
    }

    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    public void setDragInitMode(int mode) {
        dragInitMode = mode;
    }

    public void setRemoveMode(int mode) {
        removeMode = mode;
    }
}
