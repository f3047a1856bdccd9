/*
 * Lays out four CoverButtons in a two-column grid and reports taps by index. The grid asks its
 * adapter for four views. Each button stores its index as its tag, and the click handler reads the
 * tag back and forwards it to the listener set through setDeletegate.
 */
package com.zennovan.locker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class CoverActionView extends FrameLayout{

    /**
     * Grid with two columns and spacing 1, filled from the adapter below.
     */
    public GridLayout gridLayout;
    private OnActionClickListener listener;

    public CoverActionView(Context context){
        super(context);
        setupGrid();
    }

    public CoverActionView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        setupGrid();
        // Only this constructor calls setSelected(false); the single-argument one does not.
        setSelected(false);
    }

    /**
     * Passing null is allowed; taps are then ignored.
     */
    public void setDeletegate(OnActionClickListener l){
        listener = l;
    }

    private void setupGrid(){
        gridLayout = new GridLayout(getContext());
        gridLayout.columnCount = 2;
        gridLayout.spacing = 1;
        gridLayout.setGridAdapter(new GridLayout.GridAdapter() {
            @Override
            public View getView(int index) {
                final CoverButton button = createButton(index);
                // The tag holds the button's index, and the click handler reads it back. Example:
                // the third button carries tag 2 and reports onActionClick(2).
                button.setTag(index);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(view instanceof CoverButton){
                            if(view.getTag() != null){
                                int index = (Integer)view.getTag();
                                if(listener != null){
                                    listener.onActionClick(index);
                                }                                

                            }
                        }
                    }
                });
                return button;
            }

            @Override
            public int getCount() {
                // Fixed at four, matching the labels in createButton. An index outside 0 to 3
                // would give a button without text.
                return 4;
            }
        });
        addView(gridLayout);
    }

    private CoverButton createButton(int index){
        CoverButton button = new CoverButton(getContext());
        if(index == 0) {
            button.setText("精美主题");
        }else if(index == 1) {
            button.setText("壁纸");
        }else if(index == 2) {
            button.setText("密码设置");
        }else if(index == 3) {
            button.setText("其他设置");
        }
        return button;
    }

    public interface OnActionClickListener{
        void onActionClick (int index);
    }
}
