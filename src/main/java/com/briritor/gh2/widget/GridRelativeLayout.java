/*
 * Lets a RelativeLayout draw guide lines in its own onDraw, which setWillNotDraw(false) turns on
 * in every constructor. showGrid stores the row and column counts and the grid size and asks for a
 * redraw; only interior lines are drawn, shifted by lineOffset, with optional corner-to-corner
 * diagonals, and hideGrid turns drawing off.
 */
package com.briritor.gh2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.briritor.gh2.R;

public class GridRelativeLayout extends RelativeLayout {
    private int columns = 0;
    private int rows = 0;
    private int gridWidth;
    private int gridHeight;
    //偏移
    private int lineOffset = 1;
    private boolean drawGrid = false;
    private boolean drawDiagonal = false;

    public GridRelativeLayout(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public GridRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public GridRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    /**
     * postInvalidate lets this method and showGrid be called from outside the UI thread.
     */
    public void hideGrid() {
        this.drawGrid = false;
        postInvalidate();
    }

    /**
     * rows and columns count the edge lines too, so rows 3 gives one interior horizontal line.
     */
    public void showGrid(int rows, int columns, int gridWidth, int gridHeight, boolean drawDiagonal) {
        this.rows = rows;
        this.columns = columns;
        this.gridWidth = gridWidth;
        this.gridHeight = gridHeight;
        this.drawGrid = true;
        this.drawDiagonal = drawDiagonal;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.gh2_grid));
        linePaint.setStrokeWidth(1);
        // The spacing is computed on every draw, even while the grid is hidden, so rows and
        // columns must not be 1. With rows 3 over 900 px the spacing is 450, and the line is drawn
        // at 449 after the one-pixel offset.
        int perH = gridHeight / (rows - 1);
        int perW = gridWidth / (columns - 1);
        if (drawGrid) {
            for (int i = 0; i < rows; i++) {
                if (i != 0 && i < rows - 1) {
                    canvas.drawLine(0, i * perH - lineOffset, gridWidth, i * perH - lineOffset,
                            linePaint);
                }
            }
            for (int i = 0; i < columns; i++) {
                if (i != 0 && i < columns - 1) {
                    canvas.drawLine(i * perW - lineOffset, 0, i * perW - lineOffset, gridHeight,
                            linePaint);
                }
            }
            // The diagonals span gridWidth by gridHeight, not necessarily the whole view.
            if (drawDiagonal) {
                canvas.drawLine(0, gridHeight, gridWidth, 0, linePaint);
                canvas.drawLine(gridWidth, gridHeight, 0, 0, linePaint);
            }
        }
    }
}
