/*
 * A view holding a wallpaper image together with a set of native ad views, all inflated from one
 * layout and looked up by id in initViews. refresh builds one DragItemAdListener around a request
 * tied to this view and passes it to AdNetwork in three runnables, for showing the ad, for the
 * action and for hiding the ad, under a fixed placement name. Callers can attach an
 * OnDragItemListener and can get the image view to set the wallpaper picture.
 */
package com.zennovan.locker.wallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennovan.locker.R;

import adnetwork.AdNetwork;

public class WallPaperDragItemView extends FrameLayout {

    private ImageView imgBg;
    private boolean adLoaded = false;
    LinearLayout adContent;

    /**
     * The context passed to the constructor, kept by initViews.
     */
    private Context context;

    private ImageView adIcon;
    private TextView adTitle;
    private TextView adBody;
    private ImageView adImage;

    private Button adButton;
    /**
     * Package-private so that other classes in this package can read it. It is set only through
     * setListener.
     */
    WallPaperDragItemView.OnDragItemListener listener;
    public WallPaperDragItemView(Context context) {
        super(context);
        initViews(context);
    }

    public WallPaperDragItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public interface OnDragItemListener {
        public void onAction();
    }

    public void setListener(OnDragItemListener listener) {
        this.listener = listener;
    }
    /**
     * Each view reference is looked up once here, after inflation, and returns null if the layout
     * has no view with that id.
     */
    private void initViews( Context ctx) {
        context = ctx;

        LayoutInflater layoutInflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_wallpaper_drag_item, this, true);
        imgBg = (ImageView)findViewById(R.id.imageView1);
        adContent = (LinearLayout) findViewById(R.id.lin_bottom_ad_content);

        this.adIcon = (ImageView) findViewById(R.id.native_bottom_ad_icon);
        this.adTitle = (TextView) findViewById(R.id.native_bottom_ad_title);
        this.adBody = (TextView) findViewById(R.id.native_bottom_ad_body);
        this.adImage = (ImageView) findViewById(R.id.native_bottom_ad_img);

        this.adButton = (Button) findViewById(R.id.native_bottom_ad_call_to_action);

    }

    public ImageView getImgBg() {
        return imgBg;
    }

    /**
     * Asks for the item's ad: a load shows the ad block, a click runs the listener, a failure
     * hides the block.
     */
    public void refresh() {

        resetState();
        // A new listener and request are built on every call, so each refresh gives AdNetwork its
        // own set of callbacks.
        DragItemAdListener adListener = new DragItemAdListener(new DragItemAdRequest(this));
        AdNetwork.request("WallPaperDragItem", new ShowAdRunnable(adListener), new OnActionRunnable(adListener), new HideAdRunnable(adListener));
    }

    private void resetState(){
    }
    public void markAdLoaded() {
        try {
            // Always false, so the ad is never marked as loaded.
            if (0 != 0 && adContent != null && 0 == 0) {
                adLoaded = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
