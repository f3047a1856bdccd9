/*
 * Shows a daily wallpaper chooser: two wallpaper tiles side by side, two optional ad tiles, a
 * bottom ad, and a preview with the current theme's view drawn over it. init finds the views,
 * sizes the tiles, fills them from the saved pair or from WallpaperManager, wires the clicks,
 * registers a "PressBackKey" receiver and requests ads. A tile click opens the preview through
 * showWallpaper. The apply button then applies the full image from the ImageLoader disk cache, or
 * downloads it through loadPreview, whose completion calls applyWallpaper. The apply button, the
 * preview click and the back receiver share applied, lastUseTime and downloadProgress's visibility
 * to decide whether a press closes the preview or is ignored.
 */
package com.zennovan.locker.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennovan.locker.R;
import com.zennovan.locker.Utils.FileUtils;
import com.zennovan.locker.Utils.DisplayOptions;
import com.zennovan.locker.Utils.ScreenUtils;
import com.zennovan.locker.prefs.PrefKeys;
import com.zennovan.locker.prefs.SharedPrefs;
import com.zennovan.locker.activity.TWebRedirectViewActivity;
import com.zennovan.locker.ads.BottomAdManager;
import com.zennovan.locker.applock.model.AdEvent;
import com.zennovan.locker.service.LockerService;
import com.zennovan.locker.theme.DailyWallpaperAdLoader;
import com.zennovan.locker.theme.ThemeImageLoader;
import com.zennovan.locker.theme.RecommendModelCache;
import com.zennovan.locker.theme.views.ThemeBaseView;
import com.zennovan.locker.theme.views.model.DailyWallpaperAdInfo;
import com.zennovan.locker.theme.views.model.ThemeInfo;
import com.zennovan.locker.wallpaper.model.WallpaperModel;
import com.zennovan.locker.wallpaper.views.DailyWallpaperADItemView;
import com.zennovan.locker.wallpaper.views.WallpaperItemView;
import com.fotoable.comlib.TCommUtil;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

public class DailyWallpaperView extends FrameLayout {

    private ImageView previewView, backgroundView, closeButton;
    private WallpaperListener listener;
    private Button applyButton;
    /**
     * Tile models in tile order: index 0 belongs to the left tile and index 1 to the right, and
     * the tile click handlers read only these two slots.
     */
    private ArrayList<WallpaperModel> wallpaperList;
    private WallpaperItemView leftWallpaper, rightWallpaper;
    private DailyWallpaperADItemView leftAd, rightAd;

    /**
     * Set by showWallpaper. The apply button and loadPreview's completion read its pic_url, so an
     * apply only makes sense after a tile click has opened a preview.
     */
    private WallpaperModel currentWallpaper;
    /**
     * Theme view that showTheme adds to themeContainer. The preview click, the apply button's
     * cancel branch and the back receiver all remove it when they close the preview.
     */
    private ThemeBaseView themeView;
    private Bitmap backgroundBitmap;
    /**
     * True while the apply button offers to cancel. The preview click and the back receiver reset
     * it to false when they close the preview.
     */
    private boolean applied = false;
    private NumberProgressBar downloadProgress;
    private FrameLayout themeContainer;
    private TextView networkErrorView;
    private Context context;
    /**
     * Time in ms of the last cancel or failed download. The preview click and the back receiver
     * ignore a close for 2000 ms after it.
     */
    private long lastUseTime;
    /** Set while pressBackReceiver is registered, so a reattach registers it again. */
    private boolean backReceiverRegistered = false;

    private FrameLayout contentContainer;
    private ProgressBar loadingBar;

    private LinearLayout bottomAdContainer;
    private TextView bottomAdTitle,bottomAdBody;
    private ImageView bottomAdImage;
    private TextView bottomAdCallToAction;

    /**
     * Both constructors run init, which builds the whole view and starts the wallpaper, ad and
     * bottom ad loads at once.
     */
    public DailyWallpaperView(Context context) {
        super(context);
        init(context);
    }

    public DailyWallpaperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Can be set after construction. Until it is set, close and back do nothing, and the apply and
     * ad callbacks skip the listener.
     */
    public void setWallpaperListener(WallpaperListener listener) {
        this.listener = listener;
    }

    /**
     * Every later step reads the fields found here, so these lookups must run before the layout,
     * load and click setup below.
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_daily_wallpaper, this, true);
        closeButton = (ImageView) findViewById(R.id.img_close);
        backgroundView = (ImageView) findViewById(R.id.img_bg);
        previewView = (ImageView) findViewById(R.id.img_preview);
        themeContainer = (FrameLayout) findViewById(R.id.fra_current_theme);
        applyButton = (Button) findViewById(R.id.but_use);
        downloadProgress = (NumberProgressBar) findViewById(R.id.wallpaper_progress);
        networkErrorView = (TextView) findViewById(R.id.txt_network_error);
        leftWallpaper = (WallpaperItemView) findViewById(R.id.wallpaper_left);
        rightWallpaper = (WallpaperItemView) findViewById(R.id.wallpaper_right);
        contentContainer = (FrameLayout) findViewById(R.id.fra_content);
        loadingBar = (ProgressBar) findViewById(R.id.progressbar);

        bottomAdContainer = (LinearLayout) findViewById(R.id.lin_bottom_ad_content);
        bottomAdTitle = (TextView) findViewById(R.id.native_bottom_ad_title);
        bottomAdBody = (TextView) findViewById(R.id.native_bottom_ad_body);
        bottomAdImage = (ImageView) findViewById(R.id.native_bottom_ad_img);
        bottomAdCallToAction = (TextView) findViewById(R.id.native_bottom_ad_call_to_action);

        leftAd = (DailyWallpaperADItemView) findViewById(R.id.ad_left);
        rightAd = (DailyWallpaperADItemView) findViewById(R.id.ad_right);

        // layoutWallpapers must size the tiles before loadWallpapers, which may fill them at once
        // from preferences. The bottom ad listener is set before its load starts, so a fast
        // failure still hides the container.
        initBottomAd();
        layoutWallpapers();
        loadWallpapers();
        bindClickListeners();

        // The receiver is registered when the view is built. onDetachedFromWindow removes it, and
        // onAttachedToWindow registers it again after that.
        IntentFilter filter = new IntentFilter();
        filter.addAction("PressBackKey");
        getContext().registerReceiver(pressBackReceiver, filter);
        backReceiverRegistered = true;
        loadAds();
    }

    /**
     * Asks for ad tiles only when ScreenUtils.shouldLoadAds allows it, with a connect timeout of
     * 1000 * 20 = 20000 ms.
     */
    private void loadAds() {
        if (ScreenUtils.shouldLoadAds(getContext())) {
            String url = DailyWallpaperAdLoader.getRecommendUrl();
            AsyncHttpClient client = new AsyncHttpClient();
            client.setConnectTimeout(1000 * 20);
            client.get(url, null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (statusCode == 200 && response != null) {
                        List<DailyWallpaperAdInfo> adList = DailyWallpaperAdLoader.parseAdList(response);
                        // The tiles are shown only when exactly two ads parse. Zero, one or three
                        // ads, or a null list, leave the ad tiles as the layout set them.
                        if (adList != null && adList.size() == 2) {
                            leftAd.setModel(adList.get(0));
                            rightAd.setModel(adList.get(1));
                            layoutAds();
                        }
                    }
                }

                // A failed request changes nothing here, so the ad tiles stay as the layout set
                // them.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        }
    }

    private void bindClickListeners() {
        leftWallpaper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both tile handlers need the full pair. With fewer than two models, a click on
                // either tile does nothing.
                if (wallpaperList != null && wallpaperList.size() >= 2) {
                    showWallpaper(wallpaperList.get(0));
                }
            }
        });
        rightWallpaper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wallpaperList != null && wallpaperList.size() >= 2) {
                    showWallpaper(wallpaperList.get(1));
                }
            }
        });

        previewView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // While the download progress is visible, the click leaves the preview open.
                    // Otherwise a tap within 2000 ms of lastUseTime is also dropped: a tap 1500 ms
                    // after a cancel is ignored, and one 2500 ms after it closes the preview.
                    if (downloadProgress.getVisibility() != View.VISIBLE) {
                        if (System.currentTimeMillis() - lastUseTime < 2000)
                            return;
                        themeContainer.removeView(themeView);
                        themeContainer.setVisibility(GONE);
                        previewView.setVisibility(GONE);
                        // Closing the preview resets applied and the label, so the next apply
                        // click starts again from the cache lookup.
                        applied = false;
                        applyButton.setText(getResources().getString(R.string.apply));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Clears the image loader's memory cache before the host dismisses this view. Without a
        // listener the click has no effect.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    try {
                        ImageLoader.getInstance().clearMemoryCache();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onDismiss();
                }
            }
        });

        // Each click flips applied, whether the wallpaper was written or not, and the label
        // follows that flag; an apply from the disk cache keeps the success label. The first click
        // applies from the disk cache or downloads first. The next click cancels: it stops the
        // preview load, closes the preview and stamps lastUseTime. Closing the preview resets both.
        applyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (applied) {
                    downloadProgress.setVisibility(GONE);
                    lastUseTime = System.currentTimeMillis();
                    // Stops any download that loadPreview started into previewView, so a cancelled
                    // apply does not keep downloading.
                    ImageLoader.getInstance().cancelDisplayTask(previewView);
                    try {
                        themeContainer.removeView(themeView);
                        themeContainer.setVisibility(GONE);
                        previewView.setVisibility(GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    File file = null;
                    try {
                        // The disk cache is keyed by the full image URL, the same key that
                        // loadPreview's download fills and its completion reads back.
                        file = ImageLoader.getInstance().getDiskCache().get(currentWallpaper.pic_url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A cached file is applied at once and the method returns, so the toggle below
                    // is skipped.
                    if (file != null && file.exists()) {
                        applied = true;
                        applyWallpaper(file);
                        return;
                    } else {
                        // Without a cached copy the download runs in the background, and its
                        // completion calls applyWallpaper. Meanwhile the toggle below turns the
                        // label to cancel.
                        loadPreview(currentWallpaper.pic_url);
                    }
                }

                applied = !applied;
                applyButton.setText(applied ? getResources().getString(R.string.cance) : getResources().getString(R.string.apply));
                Log.v("WallPaperDragView", "WallPaperDragView::butUse OnClick");
            }
        });
    }

    /**
     * Callbacks to the host. onDismiss comes from close, back, ad tile clicks and one second after
     * an apply. onWallpaperApplied comes right after the file is handed to WallpaperManager.
     * onRefreshRequested comes from a bottom ad click.
     */
    public static interface WallpaperListener {
        public void onDismiss();
        public void onWallpaperApplied();
        public void onRefreshRequested();
    }

    /**
     * A null model does nothing. Otherwise the preview shows the full image if it is already on
     * disk, and the thumbnail if not. The model is then recorded and the theme view added.
     */
    private void showWallpaper(WallpaperModel model) {
        if (model != null) {
            previewView.setVisibility(VISIBLE);
            themeContainer.setVisibility(VISIBLE);

            File file = ImageLoader.getInstance().getDiskCache().get(model.pic_url);
            if (file != null && file.exists()) {
                // Only this path goes through displayImage, which switches the preview to
                // CENTER_CROP once loading completes. The thumbnail path below keeps the scale
                // type given by the options and layout.
                displayImage(model.pic_url, previewView, DisplayOptions.getPreviewOptions());
            } else {
                ImageLoader.getInstance().displayImage(model.thumb_url, previewView, DisplayOptions.getPreviewOptions(),
                        new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    }
                }, null);
            }

            currentWallpaper = model;
            // showTheme stores a new theme view in themeView, and the close paths remove it again.
            showTheme();
        }
    }

/**
 * Sets this view as the listener of the shared BottomAdManager, then starts its load with the
 * LockerService instance. Any exception is swallowed, which leaves the bottom ad container as the
 * layout set it.
 */
public void initBottomAd()
    {
        try {
            BottomAdManager.getInstance().setListener(new BottomAdManager.BottomAdListener() {
                @Override
                public void onAdFailed() {
                    // A failed bottom ad hides its container so no empty space is left.
                    bottomAdContainer.setVisibility(GONE);
                }

                @Override
                public void onAdClicked() {
                    if (listener != null){
                        listener.onRefreshRequested();
                    }
                }
            });
            BottomAdManager.getInstance().loadBottomAd(LockerService.instance);
        } catch (Exception e) {

        }
    }

    /**
     * A null or empty URL does nothing. FLAG_ACTIVITY_NEW_TASK lets startActivity work from a
     * context that is not an Activity. Any failure to start the activity is swallowed.
     */
    private void openUrl(String adUrl) {
        if (!TextUtils.isEmpty(adUrl)){
            Intent it = new Intent(this.getContext(), TWebRedirectViewActivity.class);
            it.putExtra("webUriString", adUrl);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                this.getContext().startActivity(it);
            }catch (Throwable th){
            }
        }
    }

    /**
     * Uses the same geometry as layoutWallpapers, so each ad tile gets the width, margins and 16:9
     * image size of the wallpaper tile on its side.
     */
    private void layoutAds() {
        float screenPadding = TCommUtil.dip2px(getContext(), 0);
        float width = getContext().getResources().getDisplayMetrics().widthPixels;
        float paddingBetween = TCommUtil.dip2px(getContext(), 10);
        float wallpaperWidth = (width - 2*screenPadding - 3*paddingBetween) / 2;
        float wallpaperHeight = wallpaperWidth * (16.0f / 9.0f);

        leftAd.setVisibility(VISIBLE);
        rightAd.setVisibility(VISIBLE);
        leftAd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    try {
                        ImageLoader.getInstance().clearMemoryCache();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onDismiss();
                }

                // The host is dismissed first, then an AdEvent named "unLockViewForDailyWallpaper"
                // goes to the default EventBus, and then the ad's click URL is opened.
                AdEvent adEvent = new AdEvent();
                adEvent.name = "unLockViewForDailyWallpaper";
                EventBus.getDefault().post(adEvent);

                // leftAd's model was set in loadAds before layoutAds attached this listener, so
                // getModel returns the parsed ad.
                openUrl(leftAd.getModel().getAdClickUrl());
            }
        });
        rightAd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    try {
                        ImageLoader.getInstance().clearMemoryCache();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onDismiss();
                }

                AdEvent adEvent = new AdEvent();
                adEvent.name = "unLockViewForDailyWallpaper";
                EventBus.getDefault().post(adEvent);

                openUrl(rightAd.getModel().getAdClickUrl());
            }
        });

        LayoutParams leftParams = (LayoutParams) leftAd.getLayoutParams();
        leftParams.width = (int) (wallpaperWidth);
        leftParams.setMargins((int) (screenPadding+(paddingBetween)+(0*wallpaperWidth)),(int)(paddingBetween),0,0);
        leftAd.setLayoutParams(leftParams);
        ImageView leftImageView = (ImageView) leftAd.findViewById(R.id.img_thumb);
        RelativeLayout.LayoutParams leftImageParams = (RelativeLayout.LayoutParams)leftImageView.getLayoutParams();
        leftImageParams.width = (int) (wallpaperWidth);
        leftImageParams.height = (int) (wallpaperHeight);
        leftImageView.setLayoutParams(leftImageParams);

        LayoutParams rightParams = (LayoutParams) rightAd.getLayoutParams();
        rightParams.width = (int) (wallpaperWidth);
        rightParams.setMargins((int) (screenPadding+(paddingBetween*2)+(1*wallpaperWidth)), (int)(paddingBetween), 0, 0);
        rightAd.setLayoutParams(rightParams);
        ImageView rightImageView = (ImageView) rightAd.findViewById(R.id.img_thumb);
        RelativeLayout.LayoutParams rightImageParams = (RelativeLayout.LayoutParams)rightImageView.getLayoutParams();
        rightImageParams.width = (int) (wallpaperWidth);
        rightImageParams.height = (int) (wallpaperHeight);
        rightImageView.setLayoutParams(rightImageParams);
    }

    private void layoutWallpapers() {
        float screenPadding = TCommUtil.dip2px(getContext(), 0);
        float width = getContext().getResources().getDisplayMetrics().widthPixels;
        float paddingBetween = TCommUtil.dip2px(getContext(), 10);
        // Two tiles share the width left after three gaps. If dip2px turns 10 dp into 30 px on a
        // 1080 px screen, then wallpaperWidth = (1080 - 0 - 90) / 2 = 495 and wallpaperHeight =
        // 495 * 16 / 9 = 880.
        float wallpaperWidth = (width - 2 * screenPadding - 3 * paddingBetween) / 2;
        float wallpaperHeight = wallpaperWidth * (16.0f / 9.0f);

        LayoutParams leftParams = (LayoutParams) leftWallpaper.getLayoutParams();
        leftParams.width = (int) (wallpaperWidth);
        // The left tile starts one gap in: 30 px in the example. The right tile below starts after
        // two gaps and one tile, 60 + 495 = 555 px, and ends at 1050 px, leaving a final 30 px
        // gap.
        leftParams.setMargins((int) (screenPadding + (paddingBetween) + (0 * wallpaperWidth)), (int) (paddingBetween), 0, 0);
        leftWallpaper.setLayoutParams(leftParams);
        // The thumbnail inside the tile gets the same width and the 16:9 height, so the tile's
        // height follows its image.
        ImageView leftImageView = (ImageView) leftWallpaper.findViewById(R.id.img_thumb);
        RelativeLayout.LayoutParams leftImageParams = (RelativeLayout.LayoutParams) leftImageView.getLayoutParams();
        leftImageParams.width = (int) (wallpaperWidth);
        leftImageParams.height = (int) (wallpaperHeight);
        leftImageView.setLayoutParams(leftImageParams);

        LayoutParams rightParams = (LayoutParams) rightWallpaper.getLayoutParams();
        rightParams.width = (int) (wallpaperWidth);
        rightParams.setMargins((int) (screenPadding + (paddingBetween * 2) + (1 * wallpaperWidth)), (int) (paddingBetween), 0, 0);
        rightWallpaper.setLayoutParams(rightParams);
        ImageView rightImageView = (ImageView) rightWallpaper.findViewById(R.id.img_thumb);
        RelativeLayout.LayoutParams rightImageParams = (RelativeLayout.LayoutParams) rightImageView.getLayoutParams();
        rightImageParams.width = (int) (wallpaperWidth);
        rightImageParams.height = (int) (wallpaperHeight);
        rightImageView.setLayoutParams(rightImageParams);
    }

    private void loadWallpapers() {
        // Without a connection only the error text shows, and any saved pair is not read.
        if (!TCommUtil.checkNetWorkConnection(context)) {
            networkErrorView.setVisibility(VISIBLE);
            contentContainer.setVisibility(GONE);
        } else {
            // Within 24 hours of the last request the cached pair of wallpapers is reused
            boolean needRequest = ScreenUtils.isIntervalPassed(PrefKeys.DAILY_WALLPAPER_UPDATE_TIME, 24, getContext());
            if (needRequest == false) {
                // Saved URLs that don't parse leave needRequest true, so the pair is requested.
                needRequest = true;
                try {
                    String prefs = SharedPrefs.getString(PrefKeys.DAILY_WALLPAPER_URLS, "");
                    // The saved string is thumb;pic;thumb;pic, in the order setWallpapers writes
                    // it. Fewer or more than four parts, or any empty part, is ignored and leads
                    // to a new request.
                    String[] array = prefs.split(";");
                    if (array != null && array.length == 4) {
                        if (!TextUtils.isEmpty(array[0]) && !TextUtils.isEmpty(array[1]) && !TextUtils.isEmpty(array[2]) && !TextUtils.isEmpty(array[3])) {
                            WallpaperModel model1 = new WallpaperModel();
                            model1.pic_url = array[1];
                            model1.thumb_url = array[0];

                            WallpaperModel model2 = new WallpaperModel();
                            model2.pic_url = array[3];
                            model2.thumb_url = array[2];

                            if (wallpaperList == null) {
                                wallpaperList = new ArrayList<WallpaperModel>();
                            } else {
                                wallpaperList.clear();
                            }
                            // The tiles and wallpaperList get the same two models in the same
                            // order, so each tile's click shows its own wallpaper.
                            leftWallpaper.setModel(model1);
                            rightWallpaper.setModel(model2);
                            wallpaperList.add(model1);
                            wallpaperList.add(model2);
                            needRequest = false;
                        }
                    }
                } catch (Exception e) {
                }
            }

            if (needRequest) {
                // The content stays hidden until WallpaperManager reports back. Its callback then
                // shows either the content or the error text.
                loadingBar.setVisibility(VISIBLE);
                contentContainer.setVisibility(GONE);
                com.zennovan.locker.wallpaper.WallpaperManager.getInstance().loadWallpapers(new com.zennovan.locker.wallpaper.WallpaperManager.WallpaperCallback() {
                    @Override
                    public void onLoaded(boolean succeed) {
                        loadingBar.setVisibility(GONE);
                        if (succeed == true) {
                            // The manager's whole list is handed to setWallpapers, which picks the
                            // pair from it at random.
                            setWallpapers(com.zennovan.locker.wallpaper.WallpaperManager.getInstance().wallpapers);
                            contentContainer.setVisibility(VISIBLE);
                        } else {
                            networkErrorView.setVisibility(VISIBLE);
                            contentContainer.setVisibility(GONE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Picks up to 5 distinct wallpapers at random, but only the first two are shown and saved for
     * reuse. The update time is saved only with the pair.
     */
    private void setWallpapers(ArrayList<WallpaperModel> models) {
        if (models != null) {
            if (wallpaperList == null) {
                wallpaperList = new ArrayList<WallpaperModel>();
            } else {
                wallpaperList.clear();
            }
            try {
                int toWallPaperNum = 5;
                // Draws min(size, 5) distinct indexes from [0, size - 1]. With 8 models it draws
                // 5; with 3 it draws 3. An empty list makes randomSample return null, and the
                // exception from indexes.length is caught, so nothing changes.
                int[] indexes = randomSample(0, models.size() - 1,
                        (models.size() <= toWallPaperNum ? models.size() : toWallPaperNum));
                for (int k = 0; k < indexes.length; k++) {
                    wallpaperList.add(models.get(indexes[k]));
                }

                // With a single model the tiles and the saved pair keep their earlier values.
                if (wallpaperList != null && wallpaperList.size() > 1) {
                    SharedPrefs.putLong(PrefKeys.DAILY_WALLPAPER_UPDATE_TIME, Calendar.getInstance().getTimeInMillis());
                    leftWallpaper.setModel(wallpaperList.get(0));
                    rightWallpaper.setModel(wallpaperList.get(1));
                    // Written as thumb;pic;thumb;pic, the four fields that loadWallpapers splits
                    // on ";" and reads back within 24 hours.
                    String prefs = wallpaperList.get(0).thumb_url + ";" + wallpaperList.get(0).pic_url + ";"
                            + wallpaperList.get(1).thumb_url + ";" + wallpaperList.get(1).pic_url;
                    SharedPrefs.putString(PrefKeys.DAILY_WALLPAPER_URLS, prefs);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * With no connection it only shows a toast. Otherwise it downloads picUrl into previewView and
     * shows numeric progress. The completion looks up the file by currentWallpaper.pic_url, not
     * imageUri, so currentWallpaper must still name the image being downloaded.
     */
    public void loadPreview(String picUrl) {
        if (!TCommUtil.checkNetWorkConnection(context)) {
            Toast.makeText(context, context.getResources().getString(R.string.network_connect_error), Toast.LENGTH_SHORT).show();
        } else {
            ImageLoader.getInstance().displayImage(picUrl, previewView, DisplayOptions.getDownloadOptions(),
                    new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            // The progress bar is visible while the download runs. That visibility
                            // is what stops the preview click and the back key from closing the
                            // preview mid-download.
                            downloadProgress.setProgress(0);
                            downloadProgress.setVisibility(VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            downloadProgress.setVisibility(GONE);
                            // Shows the failure label, then the cancel label 200 ms later,
                            // matching applied being true. Stamping lastUseTime blocks closing the
                            // preview for 2000 ms.
                            applyButton.setText(getResources().getString(R.string.fail_use_theme));
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    applyButton.setText(getResources().getString(R.string.cance));
                                }
                            }, 200);
                            lastUseTime = System.currentTimeMillis();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
                            File file = null;
                            try {
                                file = ImageLoader.getInstance().getDiskCache().get(currentWallpaper.pic_url);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The wallpaper is applied only when the disk cache holds the
                            // downloaded file. Otherwise the preview stays open and nothing is
                            // applied.
                            if (file != null && file.exists()) {
                                applyWallpaper(file);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    }, new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener() {

                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {
                            downloadProgress.setMax(100);
                            // Progress is a percentage of the bytes received: 512 of 2048 gives
                            // (int) (0.25 * 100) = 25.
                            downloadProgress.setProgress((int) (current / (float) total * 100));
                        }
                    });
        }
    }

    private void displayImage(String picUrl, final ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(picUrl, imageView, options,
                new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                  Bitmap loadedImage) {
                        // The scale type changes only after a successful load, so a failed or
                        // running load keeps the options' scale type.
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }, null);
    }

    /**
     * Builds the current theme's view at the screen's pixel width and adds it over the preview.
     * With no current theme nothing is added, and themeView keeps its previous value.
     */
    private void showTheme() {
        ThemeInfo themeModel = RecommendModelCache.getInstance().getCurrentTheme();
        if (themeModel != null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            themeView = com.zennovan.locker.theme.views.ThemeViewFactory.createThemeView(context, themeModel, metrics.widthPixels);
            if (themeView != null)
                themeContainer.addView(themeView);
            // Hides the theme view's slide text and bottom action children, so only the rest of
            // the theme shows over the preview.
            setThemeViewVisibility(GONE);
        }
    }

    /**
     * Walks only the direct children of themeView. Views nested deeper keep their visibility.
     */
    private void setThemeViewVisibility(int visibility) {
        if (themeView != null) {
            int count = themeView.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = themeView.getChildAt(i);
                if (view instanceof TSlideTextView
                        || view instanceof TBottomActionView) {
                    view.setVisibility(visibility);
                }
            }
        }
    }

    /**
     * A null bitmap is ignored, so the last bitmap accepted stays both shown and stored.
     */
    public void setBackgroundImage(Bitmap bitmap) {
        if (bitmap != null && backgroundView != null) {
            backgroundView.setImageBitmap(bitmap);
            this.backgroundBitmap = bitmap;
        }
    }

    /**
     * Nothing happens unless a current theme exists. The file is copied to wallpaper.jpg in the
     * theme image cache folder and that path is passed to WallpaperManager.applyWallpaper with the
     * argument 28. The listener is told, the success label shows, and after 1000 ms the label
     * changes and the host is dismissed.
     */
    private void applyWallpaper(File file) {
        if (RecommendModelCache.getInstance().getCurrentTheme() != null) {
            String cacheFolder = ThemeImageLoader.getInstance().getCacheFolder();
            final String wallpaperPath = cacheFolder + "/" + "wallpaper.jpg";
            File dir = new File(cacheFolder);
            if (!dir.exists()) {
                // mkdir creates only the last folder level, so the cache folder's parent must
                // already exist for the copy below to have a target.
                dir.mkdir();
            }
            File wallpaper = new File(wallpaperPath);
            if (wallpaper.exists()) {
                // Any old copy is deleted before copyFile writes the new wallpaper to the same
                // path.
                wallpaper.delete();
            }
            FileUtils.copyFile(file, wallpaperPath);
            backgroundView.setImageBitmap(null);
            com.zennovan.locker.wallpaper.WallpaperManager.applyWallpaper(wallpaperPath, 28);
            if (listener != null) {
                listener.onWallpaperApplied();
            }
            applyButton.setText(getResources().getString(R.string.successful_use_theme));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This runs 1000 ms later on the handler's thread, so the success label stays
                    // visible for one second before the host is dismissed.
                    applyButton.setText(getResources().getString(R.string.cancel));

                    if (listener != null) {
                        listener.onDismiss();
                    }
                }
            }, 1000);
        }
    }

    // Picks sampleNum distinct random values from [beginIndex, endIndex]; null if that is impossible
    private int[] randomSample(int beginIndex, int endIndex, int sampleNum) {
        int[] samples = null;
        if (endIndex >= beginIndex) {
            int n = endIndex - beginIndex + 1;
            if (sampleNum <= n) {
                int[] src = new int[n];
                for (int i = beginIndex; i < beginIndex + n; i++)
                    src[i - beginIndex] = i;
                int[] dst = new int[sampleNum];
                Random random = new Random();
                // Partial Fisher–Yates: each pick takes src[rn] and moves the last live value into
                // that slot, then shrinks n, so no value repeats. For 0..4: rn=1 picks 1 and src
                // becomes 0,4,2,3; rn=3 picks 3; rn=1 picks 4.
                for (int i = 0; i < dst.length; i++) {
                    int rn = random.nextInt();
                    // rn % n lies in (-n, n) for any int rn, so its absolute value is a valid
                    // index in [0, n - 1].
                    rn = Math.abs(rn % n);
                    dst[i] = src[rn];
                    src[rn] = src[n - 1];
                    n--;
                }
                samples = dst;
            }
        }

        return samples;
    }

    /**
     * When the preview is open it acts like the preview click, with the same download and 2000 ms
     * guards. When the preview is closed it acts like the close button.
     */
    private BroadcastReceiver pressBackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("PressBackKey")) {
                // The preview's visibility tells the two cases apart, because every close path
                // sets it to GONE.
                if (previewView.getVisibility() == View.VISIBLE) {
                    try {
                        if (downloadProgress.getVisibility() != View.VISIBLE) {
                            if (System.currentTimeMillis() - lastUseTime < 2000)
                                return;
                            themeContainer.removeView(themeView);
                            themeContainer.setVisibility(GONE);
                            previewView.setVisibility(GONE);
                            applied = false;
                            applyButton.setText(getResources().getString(R.string.apply));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (listener != null)

                    {
                        try {
                            ImageLoader.getInstance().clearMemoryCache();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        listener.onDismiss();
                    }
                }
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is caught and printed here. The flag then stays as it was.
        super.onDetachedFromWindow();

        try {
            getContext().unregisterReceiver(pressBackReceiver);
            backReceiverRegistered = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // init has already registered the receiver, so the first attach skips this. Only an attach
        // after a detach registers it again, which keeps it from being registered twice.
        if (!backReceiverRegistered) {
            getContext().registerReceiver(pressBackReceiver, new IntentFilter("PressBackKey"));
            backReceiverRegistered = true;
        }
    }
}
