/*
 * Inflates a layout that holds the icon image, then shows a model's icon through the shared
 * ImageLoader. A click anywhere on the frame reaches the listener only after both a listener and a
 * model have been set, so setModel and setItemLisener may be called in either order.
 */
package com.zennovan.locker.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennovan.locker.R;
import com.zennovan.locker.Utils.DisplayOptions;

/**
 * One recommended theme or app: its icon. A tap hands the model to the listener.
 */
public class ReOtherAppItemView extends FrameLayout {

    private ImageView thumbView;
    private OtherRecommendModel model;
    private ItemClickListener listener;

    public ReOtherAppItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_re_other_app_item, this, true);
        thumbView = (ImageView) findViewById(R.id.img_thumb);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With either check failing, a tap does nothing, whether it comes before setModel
                // or with no listener set.
                if (listener != null && model != null) {
                    listener.onItemClick(model);
                }
            }
        });
    }

    public void setItemLisener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setModel(OtherRecommendModel model) {
        this.model = model;
        // model must not be null, because iconUrl is read from it directly. The loader puts the
        // picture into thumbView using the shared display options.
        ImageLoader.getInstance().displayImage(model.iconUrl, thumbView, DisplayOptions.getImageOptions());
    }

    public interface ItemClickListener {
        void onItemClick(OtherRecommendModel model);
    }
}
