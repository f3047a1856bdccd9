/*
 * getView inflates a row only when no recycled one is given. It shows the style's key image and
 * frames only the row at selectedPosition.
 */
package com.zennovan.locker.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zennovan.locker.R;

import java.util.List;

/**
 * The number styles as key samples; the selected one is framed.
 */
public class NumberStyleAdapter extends BaseAdapter {
    private Context context;
    private List<NumberStyleModel> styles;
    /**
     * -1 means no row is framed.
     */
    private int selectedPosition = -1;

    public NumberStyleAdapter(Context context, List<NumberStyleModel> styles) {
        this.context = context;
        this.styles = styles;
    }

    /**
     * This only stores the position; rows show the new frame the next time the list calls getView.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return styles.size();
    }

    @Override
    public Object getItem(int position) {
        return styles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_number_style, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.img_style)).setImageResource(styles.get(position).keyRes);
        // Resource 0 clears the frame, so a recycled row never keeps one from its earlier
        // position.
        convertView.findViewById(R.id.bg_selected)
                .setBackgroundResource(position == selectedPosition ? R.drawable.bg_red_boder : 0);
        return convertView;
    }
}
