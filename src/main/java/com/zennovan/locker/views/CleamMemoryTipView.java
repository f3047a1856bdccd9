/*
 * Shows a panel that lists running apps, kills their background processes on request, then plays a
 * rocket-launch animation and slides a result panel up from below the screen. Construction
 * inflates the layout, registers with the default EventBus and starts a worker thread that fetches
 * the process list. That thread posts "QueryOverBGApp", which the bus delivers on the main thread
 * so the grid and count text are filled there. The clean button kills each listed package,
 * compares free memory with the baseline taken before the list load, and animates; the close image
 * or a "hideCleanMemory" event slides the panel away. Detaching unregisters from the bus.
 */
package com.zennovan.locker.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennovan.locker.R;
import com.zennovan.locker.Utils.ProcessUtils;
import com.zennovan.locker.Utils.ScreenUtils;
import com.zennovan.locker.ads.CleanMemoryReporter;
import com.zennovan.locker.ads.EventTracker;
import com.zennovan.locker.applock.model.AdEvent;
import com.zennovan.locker.service.LockerService;
import com.zennovan.locker.theme.views.model.ProcessInfo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CleamMemoryTipView extends FrameLayout {

    private RelativeLayout backgroundLayout;
    private RelativeLayout launcherImage;
    private RelativeLayout fireLayout;
    private Button cleanButton;
    /**
     * Assigned once by the loader thread and read on the main thread, so volatile makes the new
     * list reference visible across threads.
     */
    private volatile List<ProcessInfo> runningProcesses; // 正在运行的程序集合
    private ProcessAdapter processAdapter; // 正在运行程序的gridview的适配器
    private GridView appGrid; // 显示所有正在运行程序的
    private TextView memoryTipText; // 清理耗费内存，剩余内存提示文字
    private ImageView footBgOne;
    private ImageView footBgTwo;
    private ImageView smallBgOne;
    private ImageView smallBgTwo;
    private ImageView smallBgThree;
    private ImageView smallBgFour;
    private ImageView rocket;
    private ImageView rocketFire;
    private ImageView bigCloud;
    private ImageView smallCloudOne;
    private ImageView smallCloudTwo;
    private ImageView smallCloudThree;
    private ImageView smallCloudFour;
    private ImageView smallCloudFive;
    private ImageView cleanOverTip;
    private ImageView floatingBottom;
    private ImageView closeImage;
    private TextView tipText;
    private RelativeLayout memoryLayout;
    private RelativeLayout fireContentLayout;
    /**
     * Set before the worker thread starts and read inside it to pick which ProcessUtils query
     * runs.
     */
    private boolean isLollipopOrLater;
    /**
     * Baseline from ScreenUtils.getAvailableMemory, taken before any process is killed;
     * cleanMemory subtracts it from a second reading.
     */
    private long initialMemory = 0;
    private RelativeLayout adLayout;
    private WallLocalAdView localAdView;
    private WallFBAdView2 fbAdView;
    /**
     * Keeps "CleanMemoryTipType_ShowFB" logged at most once per view; it can be set from the event
     * handler or from the end of the slide-in.
     */
    private boolean fbTipShown = false;
    /**
     * Set when a "CleanMemory_FB" event arrives with code 0, so the slide-in end can log the tip
     * even if the event came before the panel was visible.
     */
    private boolean fbAdLoaded = false;

    /**
     * Blocks a second slide-out while one is running; cleared only in that animation's
     * onAnimationEnd.
     */
    private boolean animating = false;

    /**
     * Screen height, assigned only in cleanMemory; before a clean it is 0, so a slide-out moves
     * the panel by slideDistanceDp alone.
     */
    private int translationHeight;

    private volatile boolean isAttached = true;

    /**
     * Extra distance in dp added to the screen height so the panel starts and ends fully off
     * screen.
     */
    private int slideDistanceDp = 420;

    /**
     * Package-private so WebRedirectClickListener can read it and pass it to the redirect
     * activity.
     */
    String adUrl = "https://ad.apps.fm/bAOiAwo1_3vJOKJ3u90DGro7QfypaP0Jq7Agnq0HDYnD8QvtBCzBKTDQLwzxrtdxb2tP1Zmfn6DaRMnZRbm36lbmxFNx67SDSFR2RHBZYMlmDymr_OjqAZdgRlZmLg_TZU-1hZU7oMTXKOVupH4r6g";

    public CleamMemoryTipView(Context context) {
        super(context);
        initViews();
    }

    public CleamMemoryTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    // 初始化
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's children join this FrameLayout and the
        // findViewById calls below search them.
        inflater.inflate(R.layout.view_clean_memory, this, true);

        appGrid = (GridView) this.findViewById(R.id.gv_runningApps);
        memoryTipText = (TextView) this.findViewById(R.id.txt_memory_tip);
        cleanButton = (Button) this.findViewById(R.id.btn_clean_memory);

        launcherImage = (RelativeLayout) this.findViewById(R.id.launcher_img);
        backgroundLayout = (RelativeLayout) this.findViewById(R.id.rl_background);
        fireLayout = (RelativeLayout) this.findViewById(R.id.rel_fire);
        fireContentLayout = (RelativeLayout) this.findViewById(R.id.rel_fire_content);

        footBgOne = (ImageView) this.findViewById(R.id.imageView6);
        footBgOne.setBackgroundResource(R.drawable.floating_backg_foot);
        footBgTwo = (ImageView) this.findViewById(R.id.imageView7);
        footBgTwo.setBackgroundResource(R.drawable.floating_backg_foot);

        smallBgOne = (ImageView) this.findViewById(R.id.imageView9);
        smallBgOne.setBackgroundResource(R.drawable.floating_small_backg);
        smallBgTwo = (ImageView) this.findViewById(R.id.imageView8);
        smallBgTwo.setBackgroundResource(R.drawable.floating_small_backg_one);
        smallBgThree = (ImageView) this.findViewById(R.id.imageView11);
        smallBgThree.setBackgroundResource(R.drawable.floating_small_backg_one);
        smallBgFour = (ImageView) this.findViewById(R.id.imageView10);
        smallBgFour.setBackgroundResource(R.drawable.floating_small_backg_one);

        rocket = (ImageView) this.findViewById(R.id.rocket);
        rocket.setBackgroundResource(R.drawable.floating_rocket);
        rocketFire = (ImageView) this.findViewById(R.id.rocket_img_fire1);
        rocketFire.setBackgroundResource(R.drawable.floating_rocket_fire);

        bigCloud = (ImageView) this.findViewById(R.id.launcher_img5);
        bigCloud.setBackgroundResource(R.drawable.floating_big_cloud);
        smallCloudOne = (ImageView) this.findViewById(R.id.imageView2);
        smallCloudOne.setBackgroundResource(R.drawable.floating_small_cloud);
        smallCloudTwo = (ImageView) this.findViewById(R.id.imageView);
        smallCloudTwo.setBackgroundResource(R.drawable.floating_small_cloud);
        smallCloudThree = (ImageView) this.findViewById(R.id.imageView3);
        smallCloudThree.setBackgroundResource(R.drawable.floating_small_cloud);
        smallCloudFour = (ImageView) this.findViewById(R.id.imageView4);
        smallCloudFour.setBackgroundResource(R.drawable.floating_small_cloud);
        smallCloudFive = (ImageView) this.findViewById(R.id.imageView5);
        smallCloudFive.setBackgroundResource(R.drawable.floating_small_cloud);

        cleanOverTip = (ImageView) this.findViewById(R.id.img_clean_tip);
        cleanOverTip.setBackgroundResource(R.drawable.clean_over_tip);
        floatingBottom = (ImageView) this.findViewById(R.id.iv_floating_bottom);
        floatingBottom.setBackgroundResource(R.drawable.floating_bottom);

        closeImage = (ImageView) this.findViewById(R.id.img_close);

        adLayout = (RelativeLayout) this.findViewById(R.id.rel_memory_ad);
        tipText = (TextView) this.findViewById(R.id.txt_tip);
        memoryLayout = (RelativeLayout) this.findViewById(R.id.rel_memory);

        // The adapter is attached to the grid only in onMessageEvent, after the list has been
        // checked as non-null and non-empty, because getCount reads runningProcesses directly.
        processAdapter = new ProcessAdapter();
        bindClickListeners();

        try {
            // Registration must come before loadRunningApps, or the thread's "QueryOverBGApp" post
            // could be delivered before this view is a subscriber; any Throwable is swallowed so
            // construction carries on.
            EventBus.getDefault().register(this);
            EventTracker.logEvent("ShowTLockViewCleamMemory");
        } catch (Throwable e) {
        }

        CleanMemoryReporter.getInstance().reportCleanMemory(LockerService.instance);

        // Runs last, after the views and bus registration are ready for the thread's result.
        loadRunningApps();
    }

    // 绑定事件
    private void bindClickListeners() {
        cleanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleaning runs before logging, so a logging failure, which is swallowed, cannot
                // stop it.
                cleanMemory();
                try {
                    EventTracker.logEvent("ShowTLockViewCleamMemory_Click");
                } catch (Throwable e) {
                }
            }


        });
        closeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                slideOutAndHide();
            }
        });
        // A tap on the result panel opens the redirect page through a separate listener that holds
        // this view.
        adLayout.setOnClickListener(new WebRedirectClickListener(this));
    }

    /**
     * Slides adLayout down by translationHeight plus slideDistanceDp over 500 ms. For example,
     * with a 1920 px screen and 420 dp giving 1260 px, it moves 3180 px. The animating flag makes
     * repeat calls during the slide do nothing.
     */
    private void slideOutAndHide() {
        if (!animating) {
            animating = true;
            TranslateAnimation animationSlide = new TranslateAnimation(0.0f, 0.0f, 0.0f,
                    translationHeight + ScreenUtils.dpToPx(getContext(), slideDistanceDp));
            animationSlide.setDuration(500);
            animationSlide.setAnimationListener(new TranslateAnimation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // A TranslateAnimation moves only the drawing, not the view, so without GONE
                    // the panel would reappear at its old place when the animation ends.
                    adLayout.setVisibility(View.GONE);

                    AdEvent adEvent = new AdEvent();
                    adEvent.name = "CloseCleanMemoryTipView";
                    // Tells other subscribers the tip view closed; the view itself stays attached.
                    EventBus.getDefault().post(adEvent);

                    animating = false;
                }

            });
            adLayout.startAnimation(animationSlide);

        }
    }

    /**
     * MAIN mode runs this on the UI thread, which lets it touch the grid and text even when the
     * event was posted from the loader thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdEvent event) {
        // Names are matched case-insensitively; a null or empty name matches no branch and is
        // ignored.
        if (!TextUtils.isEmpty(event.name)
                && event.name.equalsIgnoreCase("QueryOverBGApp")) {
            if (runningProcesses != null && runningProcesses.size() > 0) {
                // The text counts the whole list, while the grid shows at most eight icons.
                memoryTipText.setText(runningProcesses.size() + " "
                        + getResources().getString(R.string.release_memory3));
                appGrid.setAdapter(processAdapter);
            }
        } else if (!TextUtils.isEmpty(event.name) && event.name.equalsIgnoreCase("CleanMemory_FB")) {

            try {
                // Code 0 marks the ad as loaded; if the panel is already showing, the tip is
                // logged now, otherwise the slide-in end logs it.
                if (event.code == 0) {
                    fbAdLoaded = true;
                    if (adLayout != null && adLayout.getVisibility() == View.VISIBLE) {
                        if (!fbTipShown) {
                            fbTipShown = true;
                            EventTracker.logEvent("CleanMemoryTipType_ShowFB");
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }


        } else if (!TextUtils.isEmpty(event.name) && event.name.equalsIgnoreCase("hideCleanMemory")) {
            slideOutAndHide();
        }
    }

    // 加载内存中正在运行的软件
    private void loadRunningApps() {

        // Taken on the main thread before the worker starts, so the baseline predates any kill.
        initialMemory = ScreenUtils.getAvailableMemory(getContext());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isLollipopOrLater = true;
        } else {
            isLollipopOrLater = false;
        }

        // The process query runs off the UI thread; its only output path is the field plus the bus
        // event.
        new Thread() {
            @Override
            public void run() {
                if (isLollipopOrLater) {
                    runningProcesses = ProcessUtils.getLibraryRunningProcesses(getContext());
                } else {
                    runningProcesses = ProcessUtils.getRunningProcesses(getContext());
                }
                if (runningProcesses != null && runningProcesses.size() > 0) {
                    // Skips the post once the view has been detached.
                    if (isAttached) {
                        AdEvent adEvent = new AdEvent();
                        adEvent.name = "QueryOverBGApp";
                        EventBus.getDefault().post(adEvent);
                    }

                }
            }
        }.start();
    }

    // 清理内存
    public void cleanMemory() {
        // Kills the background processes of every listed package, then reports the memory gained.
        // If the list has not loaded yet, nothing is killed, but the report and the animation
        // still run.
        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        if (activityManager != null && runningProcesses != null) {
            for (ProcessInfo appInfo : runningProcesses) {
                // Entries that are null or have an empty package name are skipped, not passed to
                // the system.
                if (appInfo == null || TextUtils.isEmpty(appInfo.getPackName())) {
                    continue;
                }
                activityManager.killBackgroundProcesses(appInfo.getPackName());
            }
        }

        // The difference is divided by 1024 * 1024. For example, if the readings differ by 52 ×
        // 1048576, the result is 52, which is above 10 and selects the numeric message. A gain of
        // 10 or less, or a negative difference, selects acceleration_best.
        long clearedMemory = (ScreenUtils.getAvailableMemory(getContext()) - initialMemory) / (1024 * 1024);
        if (clearedMemory > 10) {
            String text = getResources().getString(R.string.memory_clear_number);
            // The first "N" marks where the number goes. For example, "Freed N MB" becomes "Freed
            // 52 MB"; index is 6 and the span covers 6..11, styling the number and everything
            // after it.
            int index = text.indexOf("N");
            String tip = text.replace("N", "" + clearedMemory);
            SpannableString spannableString = new SpannableString(tip);
            TextAppearanceSpan span = new TextAppearanceSpan(getContext(), R.style.clear_memeory_number2);
            spannableString.setSpan(span, index, tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipText.setText(spannableString);
        } else {
            String text = getResources().getString(R.string.acceleration_best);
            tipText.setText(text);
        }

        // Stored so a later slide-out uses the same distance as the slide-in.
        translationHeight = ScreenUtils.getScreenHeight(getContext());
        fireContentLayout.setVisibility(View.VISIBLE);
        memoryLayout.setVisibility(View.GONE);
        AnimatorSet animatorSet = new AnimatorSet();
        // For 2000 ms together, the background moves from one screen above to one screen below,
        // the launcher image drops half a screen and the fire layer rises one screen.
        ObjectAnimator backgroundAnim = ObjectAnimator.ofFloat(backgroundLayout, "translationY", -translationHeight, translationHeight);
        ObjectAnimator launcherAnim = ObjectAnimator.ofFloat(launcherImage, "translationY", 0, translationHeight / 2);
        ObjectAnimator fireAnim = ObjectAnimator.ofFloat(fireLayout, "translationY", 0, -translationHeight);
        animatorSet.setDuration(2000);
        animatorSet.play(backgroundAnim).with(launcherAnim).with(fireAnim);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Starts the panel the same distance below its place that slideOutAndHide sends
                // it, then brings it back to offset 0.
                TranslateAnimation animationSlide = new TranslateAnimation(0.0f, 0.0f,
                        translationHeight + ScreenUtils.dpToPx(getContext(), slideDistanceDp), 0.0f);
                animationSlide.setDuration(500);
                animationSlide.setAnimationListener(new TranslateAnimation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        try {
                            // Covers the case where the ad loaded while the panel was hidden: the
                            // tip is logged once the panel is fully in place.
                            if (!fbTipShown) {
                                if (fbAdLoaded) {
                                    fbTipShown = true;
                                    EventTracker.logEvent("CleanMemoryTipType_ShowFB");
                                }
                            }
                        } catch (Throwable e) {

                        }
                    }

                });
                // Made visible before the slide starts, because a GONE view does not draw the
                // animation.
                adLayout.setVisibility(View.VISIBLE);

                adLayout.startAnimation(animationSlide);
            }

        });
        animatorSet.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        try {
            // Cleared first so a worker thread still running stops posting once detached.
            isAttached = false;
            EventBus.getDefault().unregister(this);
        } catch (Throwable e) {
        }
    }

    /**
     * Caches the icon view of a grid cell so recycled cells skip findViewById.
     */
    private class ViewHolder {
        ImageView icon;
    }

    // 手机正在运行的程序
    class ProcessAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // 最多显示8个程序
            return runningProcesses.size() <= 8 ? runningProcesses.size() : 8;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null convertView gets a new cell with its holder stored in the tag; a recycled one
            // gets its holder back from the tag.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getContext(),
                        R.layout.view_item_apps, null);
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.iv_runningApps);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Only entries with an icon set a background.
            if (runningProcesses.get(position) != null
                    && runningProcesses.get(position).getAppIcon() != null) {
                holder.icon.setBackgroundDrawable(runningProcesses.get(position)
                        .getAppIcon());
            }
            return convertView;
        }
    }

}
