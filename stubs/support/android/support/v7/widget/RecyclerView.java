/*
 * Keeps one child view per adapter item. The adapter's notify calls mark the view stale. onMeasure
 * then rebinds or rebuilds the children through the layout manager and Recycler, and sizes each
 * child into its span cell. onLayout places the children and pulls the scroll offset back inside
 * the content. Touch or scrollBy then moves that offset and tells the scroll listeners. Unlike the
 * library, this stub scrolls with View's own scroll offset, so getScrollX and getScrollY change
 * here; the library keeps them at zero and shifts the children instead.
 */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * Stand-in for recyclerview-v7's RecyclerView, which no registry here serves. Every item of the
 * adapter is a real child view, created (or taken back from the views of earlier passes) and bound
 * by the adapter, then laid out in lines by the layout manager: one item a line for a
 * LinearLayoutManager, spanCount spans a line for a GridLayoutManager. The notify calls of the
 * adapter tell its observers and mark the children stale; the next layout pass builds them again
 * (or only binds the changed items again). The view scrolls along its layout manager's
 * orientation by touch or scrollBy, and tells its OnScrollListeners. It does not animate.
 */
public class RecyclerView extends ViewGroup {

    public static final int SCROLL_STATE_IDLE = 0;
    /**
     * These constants are package-private here, but the library makes SCROLL_STATE_DRAGGING and
     * NO_POSITION public. The library also has a settling state for flings, which this stub never
     * enters.
     */
    static final int SCROLL_STATE_DRAGGING = 1;
    static final int NO_POSITION = -1;

    private Adapter adapter;
    private LayoutManager layoutManager;
    private final ItemAnimator itemAnimator = new SimpleItemAnimator();
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private RecyclerListener recyclerListener;
    private final Recycler recycler = new Recycler();
    private final State state = new State();

    /** Set when the items were added, removed or replaced: all children are built again. */
    private boolean structureChanged;
    /** Positions whose items changed in place: their holders are bound again. */
    private final BitSet changedPositions = new BitSet();
    /** Length of the laid-out items along the scroll direction, padding excluded. */
    private int contentLength;
    private int lastFirstVisible = NO_POSITION;
    private int lastLastVisible = NO_POSITION;

    private final int touchSlop;
    private int scrollState = SCROLL_STATE_IDLE;
    private float lastTouchX;
    private float lastTouchY;
    private float downX;
    private float downY;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        recycleAllChildren();
        recycler.pool.clear();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerView = this;
            adapter.onAttachedToRecyclerView(this);
        }
        markStructureChanged();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        if (this.layoutManager != null) {
            this.layoutManager.recyclerView = null;
        }
        recycleAllChildren();
        this.layoutManager = layoutManager;
        if (layoutManager != null) {
            layoutManager.recyclerView = this;
        }
        // View's own scrollTo runs here because this stub does not override it; the library's
        // RecyclerView overrides scrollTo to only log a warning and leave the offset alone.
        scrollTo(0, 0);
        markStructureChanged();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public ItemAnimator getItemAnimator() {
        return itemAnimator;
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        setWillNotDraw(false);
        requestLayout();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void setRecyclerListener(RecyclerListener listener) {
        recyclerListener = listener;
    }

    void markStructureChanged() {
        structureChanged = true;
        requestLayout();
        invalidate();
    }

    void markChanged(int positionStart, int itemCount) {
        if (itemCount > 0 && positionStart >= 0) {
            changedPositions.set(positionStart, positionStart + itemCount);
            requestLayout();
            invalidate();
        }
    }

    /** Takes every child off the view and hands its holder to the recycler for later passes. */
    void recycleAllChildren() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            ViewHolder holder = holderOf(getChildAt(i));
            removeViewInLayout(holder.itemView);
            holder.position = NO_POSITION;
            recycler.recycle(holder);
            if (recyclerListener != null) {
                recyclerListener.onViewRecycled(holder);
            }
        }
    }

    static ViewHolder holderOf(View child) {
        return ((LayoutParams) child.getLayoutParams()).holder;
    }

    /** Binds again the children whose items changed in place, or builds all of them anew. */
    private void updateChildren() {
        if (adapter == null || layoutManager == null) {
            return;
        }
        if (!structureChanged) {
            for (int i = 0; i < getChildCount(); i++) {
                ViewHolder holder = holderOf(getChildAt(i));
                if (changedPositions.get(holder.position)) {
                    if (adapter.getItemViewType(holder.position) != holder.itemViewType) {
                        structureChanged = true;
                        break;
                    }
                    adapter.onBindViewHolder(holder, holder.position);
                }
            }
        }
        changedPositions.clear();
        if (structureChanged) {
            structureChanged = false;
            layoutManager.onLayoutChildren(recycler, state);
        }
    }

    /** Sums what the decorations ask around one child. */
    private Rect decorInsets(View child) {
        Rect insets = ((LayoutParams) child.getLayoutParams()).decorInsets;
        insets.setEmpty();
        Rect one = new Rect();
        for (ItemDecoration decoration : decorations) {
            one.setEmpty();
            decoration.getItemOffsets(one, child, this, state);
            insets.left += one.left;
            insets.top += one.top;
            insets.right += one.right;
            insets.bottom += one.bottom;
        }
        return insets;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        updateChildren();
        if (layoutManager == null) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
            return;
        }
        boolean vertical = layoutManager.isVertical();
        int crossSpace = vertical
                ? MeasureSpec.getSize(widthSpec) - getPaddingLeft() - getPaddingRight()
                : MeasureSpec.getSize(heightSpec) - getPaddingTop() - getPaddingBottom();
        contentLength = arrangeChildren(vertical, Math.max(0, crossSpace));
        if (vertical) {
            setMeasuredDimension(MeasureSpec.getSize(widthSpec),
                    resolveSize(contentLength + getPaddingTop() + getPaddingBottom(), heightSpec));
        } else {
            setMeasuredDimension(resolveSize(contentLength + getPaddingLeft() + getPaddingRight(), widthSpec),
                    MeasureSpec.getSize(heightSpec));
        }
    }

    /**
     * Measures the children and gives each its cell: lines follow each other along the scroll
     * direction, and each line holds the layout manager's span count, shared out by span size.
     * Returns the length of all lines.
     */
    private int arrangeChildren(boolean vertical, int crossSpace) {
        int spans = layoutManager.getSpanCountForLayout();
        int lineStart = 0;
        int lineLength = 0;
        int usedSpans = 0;
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            int span = layoutManager.getSpanSizeForLayout(params.holder.position);
            if (span > spans) {
                throw new IllegalArgumentException("Item at position " + params.holder.position
                        + " requires " + span + " spans but the layout has only " + spans + " spans.");
            }
            if (usedSpans + span > spans) {
                lineStart += lineLength;
                lineLength = 0;
                usedSpans = 0;
            }
            Rect insets = decorInsets(child);
            int horizontalGaps = insets.left + insets.right + params.leftMargin + params.rightMargin;
            int verticalGaps = insets.top + insets.bottom + params.topMargin + params.bottomMargin;
            int cellStart = crossSpace * usedSpans / spans;
            int cell = MeasureSpec.makeMeasureSpec(crossSpace * (usedSpans + span) / spans - cellStart,
                    MeasureSpec.EXACTLY);
            if (vertical) {
                child.measure(getChildMeasureSpec(cell, horizontalGaps, params.width),
                        getChildMeasureSpec(unspecified, verticalGaps, params.height));
            } else {
                child.measure(getChildMeasureSpec(unspecified, horizontalGaps, params.width),
                        getChildMeasureSpec(cell, verticalGaps, params.height));
            }
            params.lineOffset = lineStart;
            params.cellOffset = cellStart;
            lineLength = Math.max(lineLength, vertical
                    ? child.getMeasuredHeight() + verticalGaps
                    : child.getMeasuredWidth() + horizontalGaps);
            usedSpans += span;
        }
        return lineStart + lineLength;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layoutManager == null) {
            return;
        }
        boolean vertical = layoutManager.isVertical();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + (vertical ? params.cellOffset : params.lineOffset)
                    + params.decorInsets.left + params.leftMargin;
            int top = getPaddingTop() + (vertical ? params.lineOffset : params.cellOffset)
                    + params.decorInsets.top + params.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        int overflow = vertical ? getScrollY() - maxScroll() : getScrollX() - maxScroll();
        if (overflow > 0) {
            scrollAlong(-overflow);
        }
        int first = findVisiblePosition(true);
        int last = findVisiblePosition(false);
        if (first != lastFirstVisible || last != lastLastVisible) {
            lastFirstVisible = first;
            lastLastVisible = last;
            dispatchOnScrolled(0, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ItemDecoration decoration : decorations) {
            decoration.onDraw(canvas, this, state);
        }
    }

    /** Position of the first (or last) child that shows at least in part, or NO_POSITION. */
    int findVisiblePosition(boolean first) {
        boolean vertical = layoutManager == null || layoutManager.isVertical();
        int start = vertical ? getScrollY() + getPaddingTop() : getScrollX() + getPaddingLeft();
        int end = vertical ? getScrollY() + getHeight() - getPaddingBottom()
                : getScrollX() + getWidth() - getPaddingRight();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(first ? i : count - 1 - i);
            int childStart = vertical ? child.getTop() : child.getLeft();
            int childEnd = vertical ? child.getBottom() : child.getRight();
            if (childEnd > start && childStart < end) {
                return holderOf(child).position;
            }
        }
        return NO_POSITION;
    }

    private int maxScroll() {
        int viewport = layoutManager == null || layoutManager.isVertical()
                ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
        return Math.max(0, contentLength - viewport);
    }

    /** Scrolls along the layout's orientation only, kept inside the content. */
    @Override
    public void scrollBy(int x, int y) {
        // With no layout manager this stub treats scrolling as vertical, while the library's
        // scrollBy logs an error and does not scroll at all.
        boolean vertical = layoutManager == null || layoutManager.isVertical();
        scrollAlong(vertical ? y : x);
    }

    private void scrollAlong(int delta) {
        boolean vertical = layoutManager == null || layoutManager.isVertical();
        int from = vertical ? getScrollY() : getScrollX();
        int to = Math.max(0, Math.min(from + delta, maxScroll()));
        if (to == from) {
            return;
        }
        if (vertical) {
            scrollTo(getScrollX(), to);
            dispatchOnScrolled(0, to - from);
        } else {
            scrollTo(to, getScrollY());
            dispatchOnScrolled(to - from, 0);
        }
    }

    private void dispatchOnScrolled(int dx, int dy) {
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrolled(this, dx, dy);
        }
    }

    private void setScrollState(int newState) {
        if (newState == scrollState) {
            return;
        }
        scrollState = newState;
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrollStateChanged(this, newState);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastTouchX = event.getX();
            downY = lastTouchY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && isDragBeyondSlop(event)) {
            setScrollState(SCROLL_STATE_DRAGGING);
        }
        return scrollState == SCROLL_STATE_DRAGGING;
    }

    private boolean isDragBeyondSlop(MotionEvent event) {
        boolean vertical = layoutManager == null || layoutManager.isVertical();
        float moved = vertical ? event.getY() - downY : event.getX() - downX;
        return Math.abs(moved) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This stub consumes every event even when no layout manager is set, where the library
        // returns false. On ACTION_UP it goes straight to idle with no fling, while the library
        // can fling and enter its settling state.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastTouchX = event.getX();
                downY = lastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (scrollState != SCROLL_STATE_DRAGGING && isDragBeyondSlop(event)) {
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                if (scrollState == SCROLL_STATE_DRAGGING) {
                    scrollBy((int) (lastTouchX - event.getX()), (int) (lastTouchY - event.getY()));
                }
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setScrollState(SCROLL_STATE_IDLE);
                return true;
            default:
                return true;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        return layoutManager != null ? layoutManager.checkLayoutParams(params) : params instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return generateLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return layoutManager != null
                ? layoutManager.generateLayoutParams(getContext(), attrs)
                : new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return layoutManager != null ? layoutManager.generateLayoutParams(params) : LayoutParams.copyOf(params);
    }

    /** Holds the holders of views taken off the list, by view type, and hands out bound views. */
    public final class Recycler {

        /**
         * Each view-type list here grows without bound, unlike the library's recycled view pool,
         * which by default keeps at most five holders per view type and drops the rest.
         */
        final SparseArray<List<ViewHolder>> pool = new SparseArray<>();

        void recycle(ViewHolder holder) {
            List<ViewHolder> holders = pool.get(holder.itemViewType);
            if (holders == null) {
                holders = new ArrayList<>();
                pool.put(holder.itemViewType, holders);
            }
            holders.add(holder);
        }

        /** A view for the item at the position: a recycled one of the same type, or a new one. */
        public View getViewForPosition(int position) {
            // This stub does not check the position before asking the adapter; the library throws
            // IndexOutOfBoundsException for a position outside the current item count.
            int viewType = adapter.getItemViewType(position);
            List<ViewHolder> holders = pool.get(viewType);
            ViewHolder holder;
            if (holders != null && !holders.isEmpty()) {
                holder = holders.remove(holders.size() - 1);
            } else {
                holder = adapter.onCreateViewHolder(RecyclerView.this, viewType);
                holder.itemViewType = viewType;
            }
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            if (params == null) {
                params = generateDefaultLayoutParams();
            } else if (!checkLayoutParams(params)) {
                params = generateLayoutParams(params);
            }
            ((LayoutParams) params).holder = holder;
            if (params != holder.itemView.getLayoutParams()) {
                holder.itemView.setLayoutParams(params);
            }
            return holder.itemView;
        }
    }

    /** Carries nothing the app reads; it is handed to layout managers and decorations. */
    public static class State {
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        ViewHolder holder;
        final Rect decorInsets = new Rect();
        /** Where the child's line starts along the scroll direction. */
        int lineOffset;
        /** Where the child's cell starts across the scroll direction. */
        int cellOffset;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        static LayoutParams copyOf(ViewGroup.LayoutParams source) {
            return source instanceof ViewGroup.MarginLayoutParams
                    ? new LayoutParams((ViewGroup.MarginLayoutParams) source)
                    : new LayoutParams(source);
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        int position = NO_POSITION;
        int itemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getItemViewType() {
            return itemViewType;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        RecyclerView recyclerView;
        private final List<AdapterDataObserver> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            observers.add(observer);
        }

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.markStructureChanged();
            }
            for (AdapterDataObserver observer : observers) {
                observer.onChanged();
            }
        }

        public final void notifyItemChanged(int position) {
            notifyItemRangeChanged(position, 1);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            if (recyclerView != null) {
                recyclerView.markChanged(positionStart, itemCount);
            }
            for (AdapterDataObserver observer : observers) {
                observer.onItemRangeChanged(positionStart, itemCount);
            }
        }

        public final void notifyItemInserted(int position) {
            notifyItemRangeInserted(position, 1);
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            if (recyclerView != null) {
                recyclerView.markStructureChanged();
            }
            for (AdapterDataObserver observer : observers) {
                observer.onItemRangeInserted(positionStart, itemCount);
            }
        }

        public final void notifyItemRemoved(int position) {
            notifyItemRangeRemoved(position, 1);
        }

        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
            if (recyclerView != null) {
                recyclerView.markStructureChanged();
            }
            for (AdapterDataObserver observer : observers) {
                observer.onItemRangeRemoved(positionStart, itemCount);
            }
        }
    }

    /** Hears an adapter's notify calls. */
    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
        }
    }

    /**
     * Places the adapter's items. This base class builds one child per item; the subclasses say
     * how the children line up (orientation, spans).
     */
    public abstract static class LayoutManager {

        RecyclerView recyclerView;

        /** Takes the old children off and adds a bound view for every item, in order. */
        public void onLayoutChildren(Recycler recycler, State state) {
            recyclerView.recycleAllChildren();
            int count = recyclerView.adapter.getItemCount();
            for (int position = 0; position < count; position++) {
                View view = recycler.getViewForPosition(position);
                recyclerView.addViewInLayout(view, -1, view.getLayoutParams(), true);
            }
        }

        abstract boolean isVertical();

        int getSpanCountForLayout() {
            return 1;
        }

        int getSpanSizeForLayout(int position) {
            return 1;
        }

        boolean checkLayoutParams(ViewGroup.LayoutParams params) {
            return params instanceof LayoutParams;
        }

        LayoutParams generateLayoutParams(Context context, AttributeSet attrs) {
            return new LayoutParams(context, attrs);
        }

        LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
            return LayoutParams.copyOf(params);
        }
    }

    /** Draws and makes room around items; the stand-in honours offsets and onDraw. */
    public abstract static class ItemDecoration {

        public void onDraw(Canvas canvas, RecyclerView parent, State state) {
        }

        /** Asks no room unless a subclass says otherwise. */
        @Deprecated
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            outRect.set(0, 0, 0, 0);
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            getItemOffsets(outRect, holderOf(view).position, parent);
        }
    }

    /** Keeps the animation settings the app makes; the stand-in itself never animates. */
    public abstract static class ItemAnimator {

        private long changeDuration = 250;

        public void setChangeDuration(long changeDuration) {
            this.changeDuration = changeDuration;
        }
    }

    public abstract static class OnScrollListener {

        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public interface RecyclerListener {

        void onViewRecycled(ViewHolder holder);
    }
}
