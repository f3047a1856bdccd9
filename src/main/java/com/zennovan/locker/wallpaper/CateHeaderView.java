/*
 * A header that lays out category buttons in a three-column grid sized to the screen width and
 * reports taps to one listener. setDataItems copies the given models, replaces any existing grid
 * with a new one, and gives it an adapter that builds a CateButton for each model. Tapping a
 * button clears selection and progress on every button, then selects the tapped one, shows its
 * spinner and passes its model to the delegate. cateItems is shared between setDataItems and the
 * adapter, so later changes to it are seen by the adapter's getCount and getItemView.
 */
package com.zennovan.locker.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.zennovan.locker.Utils.BitmapLoader;
import com.zennovan.locker.wallpaper.model.CateModel;
import com.zennovan.locker.wallpaper.views.CateGridLayout;
import com.fotoable.comlib.TCommUtil;

import java.util.ArrayList;

public class CateHeaderView extends FrameLayout {
    /**
     * Replaced with a new instance on each setDataItems call and null until the first one.
     */
    public CateGridLayout gridLayout;
    private Bitmap backgroundBitmap = null;
    private ArrayList<CateModel> cateItems = new ArrayList<>();
    public CateHeaderView(Context context) {
        super(context);
    }

    public interface OnCateSelectedListener {
        public void onCateSelected(CateModel cateModel);
    }

    private OnCateSelectedListener delegate;

    public void setDeletegate(OnCateSelectedListener delegate) {
        this.delegate = delegate;
    }

    public ArrayList<CateModel> getCateItems() {
        return null;
    }

    public ArrayList<CateButton> getAllCataButtons() {
        if (gridLayout != null) {
        }
        return null;
    }

    public void setBackgroudBitmapDrawable(int resId) {
        backgroundBitmap = BitmapLoader.loadBitmap(getContext(), resId);
    }

    /**
     * A null array keeps the previous items but still rebuilds the grid. A non-null array replaces
     * them, so an empty one gives an empty grid.
     */
    public void setDataItems(ArrayList<CateModel> cateArray) {

        if (cateArray != null) {
            cateItems.clear();
            for (int i = 0; i < cateArray.size(); i++) {

                CateModel model = cateArray.get(i);
                cateItems.add(model);
            }
        }

        removeAllViews();
        gridLayout = new CateGridLayout(getContext());
        gridLayout.setGridAdapter(new CateGridLayout.GridAdapter() {
            @Override
            public int getCount() {
                return cateItems.size();
            }

            @Override
            public View getItemView(int index) {
                CateButton rButton = new CateButton(getContext());

                CateModel model = cateItems.get(index);
                rButton.setButtonModel(model);
                rButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v instanceof CateButton) {
                            CateButton sendView = (CateButton) v;
                            // Deselecting all buttons first leaves at most one button selected and
                            // one spinner showing.
                            clearSelection();
                            sendView.setSelected(true);
                            sendView.showProgress();

                            if (delegate != null) {
                                CateModel cateModel = sendView.getModel();
                                delegate.onCateSelected(cateModel);
                            }
                        }
                    }
                });
                return rButton;
            }
        });


        // Worked example with a 1080 px screen and 10 dp equal to 30 px: itemWidth = (1080 - 30 *
        // 4) / 3 = 320, itemHeight = 192. For 7 items, numberRow = ceil(7 / 3) = 3 and gridHeight
        // = 192 * 3 + 30 * 4 = 696.
        int spaceWidth = TCommUtil.dip2px(getContext(), 10);

        int screenWidth = TCommUtil.screenWidth(getContext());
        int numberColumn = 3;

        // Item height is 0.6 of the item width; spacing surrounds every row.
        int itemWidth = (screenWidth - spaceWidth * (numberColumn + 1)) / numberColumn;
        int itemHeight = (int) (itemWidth * 0.6f);
        int numberRow = (int) Math.ceil((float) cateItems.size() / (float) numberColumn);

        int gridHeight = (itemHeight * numberRow + spaceWidth * (numberRow + 1));
        AbsListView.LayoutParams lParams = new AbsListView.LayoutParams(screenWidth, gridHeight);

        gridLayout.setLayoutParams(lParams);
        gridLayout.numColumns = numberColumn;
        gridLayout.spacing = spaceWidth;
        addView(gridLayout);
    }

    /**
     * Only CateButton children are reset, and other child views are skipped. Nothing happens
     * before the first setDataItems.
     */
    public void clearSelection() {

        if (gridLayout != null) {
            int childCount = gridLayout.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View aView = gridLayout.getChildAt(i);

                if (aView instanceof CateButton) {
                    CateButton cButton = (CateButton) aView;
                    cButton.hideProgress();
                    cButton.setSelected(false);
                }
            }
        }
    }
}
