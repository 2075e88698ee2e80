package android.support.v7.widget;

/**
 * Stand-in for recyclerview-v7's StaggeredGridLayoutManager: spanCount lanes along the given
 * orientation, one item a cell, each line as long as its longest item (the stand-in does not
 * stagger). See RecyclerView for how the stand-in lays out.
 */
public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int spanCount;
    private final int orientation;

    /**
     * Unlike the library, orientations other than HORIZONTAL or VERTICAL are not rejected.
     */
    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        this.spanCount = spanCount;
        this.orientation = orientation;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    boolean isVertical() {
        return orientation == VERTICAL;
    }

    @Override
    int getSpanCountForLayout() {
        return spanCount;
    }
}
