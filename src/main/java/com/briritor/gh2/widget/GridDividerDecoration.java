/*
 * Adds a fixed-size coloured gap to the right and bottom of items in a GridLayoutManager or
 * StaggeredGridLayoutManager list, and paints those gaps. getItemOffsets uses the span count and
 * the adapter's item count to decide whether a position is in the last row or the last column. It
 * drops the right gap only for last-column items outside the last row. onDraw then paints a bottom
 * strip and a right strip beside every attached child, measured from the child's edges plus its
 * margins.
 */
package com.briritor.gh2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * 设置Grid的分割线
 *
 */

public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    private int dividerSize = 2; //divider的大小
    private Drawable divider; //divider的drawable资源
    private Paint dividerPaint;

    /**
     * dividerColor is a colour resource id, resolved through the context's resources; the paint
     * fills solid rectangles in that colour.
     */
    public GridDividerDecoration(Context context, int dividerSize, int dividerColor) {
        this.dividerSize = dividerSize;
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(context.getResources().getColor(dividerColor));
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Returns -1 for any other layout manager; the row and column checks then return false,
     * because they test the manager type again before using the count.
     */
    private int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

     /**
     * 判断是否是最后一列
     */
    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount,
                                 int childCount) {
        // Grid example with 3 spans: positions 2, 5 and 8 are last-column. A horizontal staggered
        // grid instead treats every position from the last full multiple of spanCount onward as
        // last-column, e.g. 10 items and 3 spans give positions 9 and up.
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            if ((pos + 1) % spanCount == 0// 如果是最后一列，则不需要绘制右边
                    && pos >= spanCount - 1) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            } else {
                childCount = childCount - childCount % spanCount;// 如果是最后一列，则不需要绘制右边
                if (pos >= childCount)
                    return true;
            }
        }
        return false;
    }

        /**
         * 判断是否是最后一行，该分割线不考虑上下左右的margin值
         */
        private boolean isLastRow(RecyclerView parent, int pos, int spanCount,
                                  int childCount) {
            // Grid example with 10 items and 3 spans: 10 - 10 % 3 = 9, so only position 9 counts;
            // with 9 items the cutoff is 9 and no position qualifies. A horizontal staggered grid
            // uses the every-spanCount-th test that the column check applies to vertical ones.
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                if (pos >= childCount - childCount % spanCount) // 如果是最后一行，则不需要绘制底部
                    return true;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                int orientation = ((StaggeredGridLayoutManager) layoutManager)
                        .getOrientation();
                // StaggeredGridLayoutManager
                // 且纵向滚动
                if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                    childCount = childCount - childCount % spanCount;
                    // 如果是最后一行，则不需要绘制底部
                    if (pos >= childCount)
                        return true;
                } else
                // 如果是最后一行，则不需要绘制底部
                {
                    if ((pos + 1) % spanCount == 0) {
                        return true;
                    }
                }
            }
            return false;
        }

    /**
     * RecyclerView's newer getItemOffsets overload forwards here with the view's layout position.
     * With 3 spans and 10 items, position 2 is last-column and gets (0,0,0,size), and position 9
     * is last-row and gets (0,0,size,size).
     */
    @Override
    public void getItemOffsets(Rect outRect, int itemPosition,
                               RecyclerView parent) {
        int spanCount = getSpanCount(parent);
        int childCount = parent.getAdapter().getItemCount();

        if (isLastRow(parent, itemPosition, spanCount, childCount)) {
            outRect.set(0, 0, dividerSize, dividerSize);
        } else if (isLastColumn(parent, itemPosition, spanCount, childCount)) {
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, dividerSize);
        }
    }

    /**
     * ItemDecoration.onDraw runs before the children draw, so the strips sit beneath the items and
     * show only in the gaps that getItemOffsets reserved.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawHorizontal(c, parent);
        drawVertical(c, parent);
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            // The strip runs dividerSize past the right margin, so it also fills the corner where
            // the vertical strip beside it ends.
            final int right = child.getRight() + params.rightMargin + dividerSize;
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (dividerPaint != null) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

 public void drawVertical(Canvas c, RecyclerView parent) {
     final int childCount = parent.getChildCount();
     for (int i = 0; i < childCount; i++) {
         final View child = parent.getChildAt(i);

         final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
         // The vertical strip spans the child's height including margins and starts just right of
         // its right margin.
         final int top = child.getTop() - params.topMargin;
         final int bottom = child.getBottom() + params.bottomMargin;
         final int left = child.getRight() + params.rightMargin;
         final int right = left + dividerSize;
         if (divider != null) {
             divider.setBounds(left, top, right, bottom);
             divider.draw(c);
         }
         if (dividerPaint != null) {
             c.drawRect(left, top, right, bottom, dividerPaint);
         }
     }
 }

}
