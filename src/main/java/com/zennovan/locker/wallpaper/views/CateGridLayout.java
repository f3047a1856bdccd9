/*
 * Lays out its children in row-major order into equal cells derived from its own size, not from
 * the children's wishes. Every child is measured EXACTLY to the cell size, and the row count grows
 * with the child count, so cells get shorter as items are added.
 */
package com.zennovan.locker.wallpaper.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A grid of equal cells, numColumns wide, with spacing around every cell. The adapter's item
 * views are its direct children.
 */
public class CateGridLayout extends ViewGroup {
    /**
     * Public and read at every measure and layout, so change it before a requestLayout; it must be
     * positive or the divisions below fail.
     */
    public int numColumns = 3;
    public int spacing = 0;

    public interface GridAdapter {
        int getCount();

        View getItemView(int index);
    }

    public CateGridLayout(Context context) {
        super(context);
    }

    public void setGridAdapter(GridAdapter adapter) {
        // Replaces all children, so calling it twice never duplicates items.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getItemView(i));
        }
    }

    private int rows() {
        // Ceiling division with a floor of one row, so an empty grid does not divide by zero; e.g.
        // 7 children in 3 columns give 3 rows.
        return Math.max(1, (getChildCount() + numColumns - 1) / numColumns);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are used whatever their mode, so the grid always takes exactly what its
        // parent offers.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // With width 320, spacing 8 and 3 columns: (320 - 32) / 3 = 96 px per cell; integer
        // division can leave a few pixels unused at the right.
        int cellWidth = (width - spacing * (numColumns + 1)) / numColumns;
        int cellHeight = (height - spacing * (rows() + 1)) / rows();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = (r - l - spacing * (numColumns + 1)) / numColumns;
        int cellHeight = (b - t - spacing * (rows() + 1)) / rows();
        for (int i = 0; i < getChildCount(); i++) {
            // With the numbers above, child 4 sits in column 1, row 1: left = 8 + 1 * (96 + 8) =
            // 112.
            int left = spacing + (i % numColumns) * (cellWidth + spacing);
            int top = spacing + (i / numColumns) * (cellHeight + spacing);
            getChildAt(i).layout(left, top, left + cellWidth, top + cellHeight);
        }
    }
}
