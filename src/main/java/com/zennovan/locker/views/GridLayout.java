/*
 * A ViewGroup that measures every child to the same exact cell size and places child i at column i
 * % columnCount and row i / columnCount. setGridAdapter replaces all the children. Measuring and
 * layout read the public columnCount and spacing, so changing those fields takes effect at the
 * next layout pass.
 */
package com.zennovan.locker.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays the adapter's views out in columnCount equal columns, spacing pixels apart. With an exact
 * height the rows share it; otherwise the cells are square.
 */
public class GridLayout extends ViewGroup {

    public int columnCount = 2;
    public int spacing = 0;

    public GridLayout(Context context) {
        super(context);
    }

    /** Adds the adapter's views, in order, as the only children. */
    public void setGridAdapter(GridAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i));
        }
    }

    private int rowCount() {
        // Ceiling division: 5 children in 2 columns give (5 + 1) / 2 = 3 rows. columnCount must be
        // positive.
        return (getChildCount() + columnCount - 1) / columnCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // At least one row, so the height formulas never divide by zero when there are no
        // children.
        int rows = Math.max(rowCount(), 1);
        // Example: width 300, spacing 10 and 2 columns give (300 - 10) / 2 = 145 per cell. Integer
        // division drops any leftover pixel.
        int cellWidth = (width - spacing * (columnCount - 1)) / columnCount;
        int cellHeight = cellWidth;
        // Continuing the example, 3 rows of 145 with spacing 10 give 435 + 20 = 455.
        int height = cellHeight * rows + spacing * (rows - 1);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
            cellHeight = (height - spacing * (rows - 1)) / rows;
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
        // The width is always the spec's size, whatever the spec's mode.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Offsets come from each child's measured size plus spacing. They are relative to this
            // view and ignore padding.
            int left = (i % columnCount) * (child.getMeasuredWidth() + spacing);
            int top = (i / columnCount) * (child.getMeasuredHeight() + spacing);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    public interface GridAdapter {
        View getView(int index);

        int getCount();
    }
}
