/*
 * Tile made of an icon and a title, inflated from view_cover_item. Its background color switches
 * between two shades depending on its selected state. Both constructors start it unselected.
 */
package com.zennovan.locker.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennovan.locker.R;
import com.zennovan.locker.Utils.ColorUtils;

public class CoverButton extends FrameLayout{

    /**
     * The two colors differ only in the alpha argument, 0.58 versus 1.0. Field initializers run
     * before the constructor body, so both colors are ready when the constructors call
     * setSelected.
     */
    private int unselectedColor = ColorUtils.getColorWithAlpha(255, 255, 255, 0.58f);
    private int selectedColor = ColorUtils.getColorWithAlpha(255, 255, 255, 1.0f);

    private ImageView iconView;
    private TextView titleView;

    public CoverButton(Context context){
        super(context);
        initViews();
        setSelected(false);
    }

    public CoverButton(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initViews();
        setSelected(false);
    }

    private void initViews(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_cover_item, this, true);
        iconView = (ImageView)findViewById(R.id.icon);
        titleView = (TextView)findViewById(R.id.title);
    }

    public void setText(String title){
        // A null or empty title is ignored, and the previous text stays.
        if(!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }
    }

    public void setDrawableId(int drawableId){
        iconView.setBackgroundResource(drawableId);
    }

    @Override
    public void setSelected(boolean selected){
        // The background color is set before the super call, so every selection change also
        // repaints the tile, including the one made in the constructor.
        setBackgroundColor(selected ? selectedColor : unselectedColor);
        super.setSelected(selected);
    }
}
