/*
 * A selectable category tile that shows a category's localized name, a selected or normal
 * background and a progress spinner. The layout must be inflated before any call to setSelected,
 * so both constructors run initViews first and then force the unselected look. showProgress and
 * hideProgress swap the title and spinner so that only one of them is visible at a time.
 */
package com.zennovan.locker.wallpaper;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennovan.locker.R;
import com.zennovan.locker.Utils.ColorUtils;
import com.zennovan.locker.wallpaper.model.CateModel;
import com.fotoable.comlib.TCommUtil;

public class CateButton extends FrameLayout{

    private TextView titleView;
    private ProgressBar progressBar;
    private CateModel model;

    /**
     * Background colours for the two selection states, computed once per instance and applied only
     * by setSelected.
     */
    private int normalColor = ColorUtils.getColorWithAlpha(168, 168, 168, 0.38f);
    private int selectedColor = ColorUtils.getColorWithAlpha(246, 63, 68, 0.6f);
    @Override
    public void setSelected(boolean selected) {
        setBackgroundColor(selected ? selectedColor : normalColor);
        titleView.getPaint().setFakeBoldText(selected);
        super.setSelected(selected);
        titleView.requestLayout();
    }
    private void initViews() {
        // Inflates the item layout into this view itself (attach is true), so titleView and
        // progressBar can be found as its children.
        LayoutInflater layoutInflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_categrid_item, this, true);
        titleView = (TextView) findViewById(R.id.title);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    public CateButton(Context context) {
        super(context);
        initViews();
        setSelected(false);

    }

    public CateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
        setSelected(false);

    }

    /**
     * The model is stored even when it is null, but the title changes only for a non-null model
     * with a non-empty name in the chosen language; otherwise the previous text stays.
     */
    public void setButtonModel(CateModel newModel) {
        model = newModel;
        if (model != null) {

            // The Chinese name is used when TCommUtil reports a Chinese locale; all other cases
            // use cateName, with no fallback to the other field.
            if (TCommUtil.WTIsChinese()) {
                if (!TextUtils.isEmpty(model.cateNameCN)) {
                    titleView.setText(model.cateNameCN);
                }
            } else {
                if (!TextUtils.isEmpty(model.cateName)) {
                    titleView.setText(model.cateName);
                }
            }
        }
    }

    public CateModel getModel() {
        return model;
    }

    /**
     * The title is INVISIBLE rather than GONE, so it keeps its space and the tile does not change
     * size while loading.
     */
    public void showProgress() {
        progressBar.setVisibility(VISIBLE);
        titleView.setVisibility(INVISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(GONE);
        titleView.setVisibility(VISIBLE);
    }
}
