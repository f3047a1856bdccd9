/*
 * A bottom bar that inflates a layout holding a tools button and a camera button, and turns taps
 * on them into integer action codes for a single registered listener. Callers pass in bitmaps
 * through the setters. The view keeps references to those bitmaps so that recycleBitmaps can later
 * detach and free them. A listener must be set first, because taps that arrive while none is set
 * are dropped.
 */
package com.zennovan.locker.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zennovan.locker.R;
import com.zennovan.locker.Utils.ScreenUtils;
import com.zennovan.locker.prefs.PrefKeys;
import com.zennovan.locker.prefs.SharedPrefs;

public class TBottomActionView extends RelativeLayout {
    private ImageView         toolsView;
    private ImageView         cameraView;
    private View              closeView;
    /**
     * Only one listener is held at a time, and while it is null every click is ignored.
     */
    private OnActionListener listener;
    private Bitmap   toolsBitmap;
    private Bitmap   cameraBitmap;
    private Bitmap   settingBitmap;
    private ImageView settingView;

    public TBottomActionView(Context context) {
        super(context);
        this.initViews();
    }

    public TBottomActionView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        this.initViews();
    }

    private void initViews() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true makes the layout's children into children of this
        // RelativeLayout, so the findViewById calls below can find them. This must run before any
        // setter, because the setters dereference toolsView and cameraView.
        inflater.inflate(R.layout.bottom_action_view, this, true);

        this.toolsView = (ImageView) this.findViewById(R.id.img_tools);
        this.cameraView = (ImageView) this.findViewById(R.id.img_camera);
        // Both buttons get separate instances of the same listener class, which tells them apart
        // by comparing the clicked view's identity with the fields.
        this.toolsView.setOnClickListener(new ActionClickListener());
        this.cameraView.setOnClickListener(new ActionClickListener());

        SharedPrefs.getBoolean(PrefKeys.SHOW_CLOSE_BUTTON, false);
        if (!ScreenUtils.isFeatureEnabled(PrefKeys.NAV_BAR_KEY, 24, getContext())) {
        }
    }

    /**
     * Replaces any earlier listener, and passing null silences all clicks.
     */
    public void setLisener(OnActionListener listener) {
        this.listener = listener;
    }

    public void setToolsImage(final Bitmap bitmap) {
        this.toolsBitmap = bitmap;
        this.toolsView.setImageBitmap(this.toolsBitmap);
    }

    public void setCameraImage(final Bitmap bitmap) {
        this.cameraBitmap = bitmap;
        this.cameraView.setImageBitmap(this.cameraBitmap);
    }

    public void setSettingImage(final Bitmap bitmap) {
        // The bitmap is stored without being shown, so it is only released by recycleBitmaps.
        this.settingBitmap = bitmap;
    }

    /**
     * Each bitmap is skipped when it is null or already recycled, so a second call does nothing.
     * The image views are cleared before recycling so they never draw a recycled bitmap.
     */
    public void recycleBitmaps() {
        if (this.settingBitmap != null && !this.settingBitmap.isRecycled()) {
            this.settingBitmap.recycle();
            this.settingBitmap = null;
        }

        if (this.toolsBitmap != null && !this.toolsBitmap.isRecycled()) {
            this.toolsView.setImageBitmap(null);
            this.toolsBitmap.recycle();
            this.toolsBitmap = null;
        }

        if (this.cameraBitmap != null && !this.cameraBitmap.isRecycled()) {
            this.cameraView.setImageBitmap(null);
            this.cameraBitmap.recycle();
            this.cameraBitmap = null;
        }
    }

    protected class ActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            if (TBottomActionView.this.listener != null) {
                // 1 = tools, 2 = camera, 0 = anything else
                int action = 0;
                // For example, a tap on cameraView fails this check, matches the next one, and
                // reports action 2.
                if (v == TBottomActionView.this.toolsView) {
                    action = 1;
                } else if (v == TBottomActionView.this.cameraView) {
                    action = 2;
                } else if (v == TBottomActionView.this.settingView) {
                    TBottomActionView.this.closeView.setVisibility(GONE);
                }
                // The listener is called even when action is still 0.
                TBottomActionView.this.listener
                        .onAction(action);
            }
        }
    }

    /**
     * onAction receives 1 for tools, 2 for camera and 0 for any other view.
     */
    public interface OnActionListener {
        void onAction(int action);
    }

}
