/*
 * Bottom overlay that frees memory by ending background processes, plays a rocket animation, and
 * then slides in an ad panel. The constructor inflates the layout and registers on the default
 * EventBus. show() records the available memory and queries running processes on a worker thread.
 * When that query finds processes, the view posts an AdEvent. cleanAndAnimate() is expected to run
 * after that: it ends the found processes and shows how much memory was freed. After a 2-second
 * animation it slides the ad panel in from below. The close button or a "hideCleanMemory2" event
 * slides the panel back out. Detaching from the window unregisters the view and stops further
 * query events.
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
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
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

public class CleanMemoryTipViewForBottom extends FrameLayout {
    /**
     * Package-private so that CleanMemoryAdClickListener can read it on each click and pass it as
     * the redirect target.
     */
    String adUrl = "https://ad.apps.fm/AD_LINK_ID";
    private RelativeLayout launcherLayout;
    private RelativeLayout backgroundLayout;
    private RelativeLayout rl_memory_ad;
    private RelativeLayout rel_fire;
    private RelativeLayout rel_fire_content;
    private TextView txt_tip;
    /**
     * fbAdReady is set when an ad-ready event with code 0 arrives. adShown makes sure
     * "CleanMemoryTipType_ShowFB" is logged at most once per view.
     */
    private boolean fbAdReady = false;
    private ImageView rocketImage;
    private ImageView rocketFireImage;
    private ImageView bigCloudImage;
    private ImageView smallCloudImage1;
    private ImageView smallCloudImage2;
    private ImageView smallCloudImage3;
    private ImageView smallCloudImage4;
    private ImageView smallCloudImage5;
    private ImageView leftFootImage;
    private ImageView rightFootImage;
    private ImageView smallBgImage1;
    private ImageView smallBgImage2;
    private ImageView smallBgImage3;
    private ImageView smallBgImage4;
    private ImageView cleanTipImage;
    private ImageView img_close;
    private ImageView iv_floating_bottom;
    /**
     * Stays 0 until cleanAndAnimate stores the screen height. Before that, a close slides the
     * panel by slideDistanceDp only.
     */
    private int offsetY;
    private WallFBAdView2 fbAdView;
    private WallLocalAdView localAdView;
    private boolean isLollipopOrAbove;
    /**
     * Memory available before any processes are ended. cleanAndAnimate subtracts it from the later
     * reading to get the amount freed.
     */
    private long initialMemory = 0;
    /**
     * Written by the worker thread in loadBackgroundProcesses and read on the main thread in
     * cleanAndAnimate. It is volatile so the main thread sees the finished list. It is null until
     * the query completes.
     */
    private volatile List<ProcessInfo> backgroundProcesses;
    private boolean adShown = false;
    /**
     * Extra distance beyond offsetY, converted to px, used for both the slide-in and the
     * slide-out, so the panel enters from the same spot it leaves to.
     */
    private int slideDistanceDp = 420;
    /**
     * Guards against starting a second slide-out while one is running, for example from a double
     * tap plus a hide event.
     */
    private boolean closing = false;
    /**
     * Volatile because the worker thread reads it. It is cleared on detach so a late query result
     * does not post an event for a view that is gone.
     */
    private volatile boolean attached = true;

    public CleanMemoryTipViewForBottom(Context context) {
        super(context);
        initViews();
    }

    public CleanMemoryTipViewForBottom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        initViews();
    }

    private void initViews(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this FrameLayout and the
        // findViewById calls below resolve them.
        inflater.inflate(R.layout.view_clean_memory2, this, true);
        launcherLayout = findViewById(R.id.launcher_img);
        backgroundLayout = findViewById(R.id.rl_background);
        rel_fire = findViewById(R.id.rel_fire);
        rel_fire_content = findViewById(R.id.rel_fire_content);
        leftFootImage = findViewById(R.id.imageView6);
        leftFootImage.setBackgroundResource(R.drawable.floating_backg_foot);
        rightFootImage = findViewById(R.id.imageView7);
        rightFootImage.setBackgroundResource(R.drawable.floating_backg_foot);
        smallBgImage1 = findViewById(R.id.imageView9);
        smallBgImage1.setBackgroundResource(R.drawable.floating_small_backg);
        smallBgImage2 = findViewById(R.id.imageView8);
        smallBgImage2.setBackgroundResource(R.drawable.floating_small_backg_one);
        smallBgImage3 = findViewById(R.id.imageView11);
        smallBgImage3.setBackgroundResource(R.drawable.floating_small_backg_one);
        smallBgImage4 = findViewById(R.id.imageView10);
        smallBgImage4.setBackgroundResource(R.drawable.floating_small_backg_one);
        rocketImage = findViewById(R.id.rocket);
        rocketImage.setBackgroundResource(R.drawable.floating_rocket);
        rocketFireImage = findViewById(R.id.rocket_img_fire1);
        rocketFireImage.setBackgroundResource(R.drawable.floating_rocket_fire);
        bigCloudImage = findViewById(R.id.launcher_img5);
        bigCloudImage.setBackgroundResource(R.drawable.floating_big_cloud);
        smallCloudImage1 = findViewById(R.id.imageView2);
        smallCloudImage1.setBackgroundResource(R.drawable.floating_small_cloud);
        smallCloudImage2 = findViewById(R.id.imageView);
        smallCloudImage2.setBackgroundResource(R.drawable.floating_small_cloud);
        smallCloudImage3 = findViewById(R.id.imageView3);
        smallCloudImage3.setBackgroundResource(R.drawable.floating_small_cloud);
        smallCloudImage4 = findViewById(R.id.imageView4);
        smallCloudImage4.setBackgroundResource(R.drawable.floating_small_cloud);
        smallCloudImage5 = findViewById(R.id.imageView5);
        smallCloudImage5.setBackgroundResource(R.drawable.floating_small_cloud);
        cleanTipImage = findViewById(R.id.img_clean_tip);
        cleanTipImage.setBackgroundResource(R.drawable.clean_over_tip);
        iv_floating_bottom = findViewById(R.id.iv_floating_bottom);
        iv_floating_bottom.setBackgroundResource(R.drawable.floating_bottom);
        img_close = findViewById(R.id.img_close);
        rl_memory_ad = findViewById(R.id.rel_memory_ad);
        rl_memory_ad.setOnClickListener(new CleanMemoryAdClickListener(this));
        txt_tip = findViewById(R.id.txt_tip);
        setupCloseButton();
        try
        {
            // Any Throwable from registering or logging is swallowed. A failed registration leaves
            // the view without bus events, so "hideCleanMemory2" could not close it.
            EventBus.getDefault().register(this);
            EventTracker.logEvent("ShowTLockViewCleamMemoryBottom");
        } catch (Throwable t) {

        }
    }

    public void show(){
        // LockerService.instance is passed as is, so whatever it holds at this moment, including
        // null, goes to the reporter.
        CleanMemoryReporter.getInstance().reportCleanMemory(LockerService.instance);
        loadBackgroundProcesses();
    }

    private void setupCloseButton(){
        img_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                slideOutAndClose();
            }
        });
    }

    /**
     * Slides the ad panel downward over 500 ms and posts "CloseCleanMemoryTipViewBottom" when
     * done. It does not remove this view.
     */
    private void slideOutAndClose(){
        if(closing){
            return;
        }
        closing = true;
        // Example: after cleanAndAnimate on a 1920 px screen at density 3, the distance is 1920 +
        // 1260 = 3180 px. Before cleanAndAnimate, offsetY is 0, so only the 1260 px part applies.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, offsetY + ScreenUtils.dpToPx(getContext(), slideDistanceDp));
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A TranslateAnimation moves only the drawing and not the view's real position, so
                // the panel is hidden at the end to keep it from snapping back into place.
                rl_memory_ad.setVisibility(View.GONE);
                AdEvent adEvent = new AdEvent();
                adEvent.name = "CloseCleanMemoryTipViewBottom";
                EventBus.getDefault().post(adEvent);
                // The flag is reset only here. If the animation never ends, later close requests
                // are ignored.
                closing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rl_memory_ad.startAnimation(animation);
    }

    /**
     * Delivered on the main thread, so it can touch views directly even when the event is posted
     * from the worker thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdEvent event) {
        // Names are compared ignoring case. A null or empty name matches neither branch.
        if(!TextUtils.isEmpty(event.name) && event.name.equalsIgnoreCase("CleanMemory_FB")){
            if(event.code == 0){
                try {
                    fbAdReady = true;
                    // The show is counted only while the panel is visible and has not been counted
                    // before. An ad that becomes ready while the panel is hidden only sets
                    // fbAdReady.
                    if (rl_memory_ad != null && rl_memory_ad.getVisibility() == View.VISIBLE && !adShown) {
                        adShown = true;
                        EventTracker.logEvent("CleanMemoryTipType_ShowFB");
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }

            }
        }else if(!TextUtils.isEmpty(event.name) && event.name.equalsIgnoreCase("hideCleanMemory2")){
            slideOutAndClose();
        }
    }

    private void loadBackgroundProcesses() {
        // Taken before the query thread starts, so it is the baseline before any process is ended.
        initialMemory = ScreenUtils.getAvailableMemory(getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            isLollipopOrAbove = true;
            else {
            isLollipopOrAbove = false;
        }
        // The process query runs off the main thread. isLollipopOrAbove is written before start(),
        // so the thread sees the value.
        new Thread(){
            @Override
            public void run() {
                if (isLollipopOrAbove) {
                    backgroundProcesses = ProcessUtils.getLibraryRunningProcesses(getContext());
                }else{
                    backgroundProcesses = ProcessUtils.getRunningProcesses(getContext());
                }
                // Posts only when at least one process was found and the view is still attached.
                // An empty or null result posts nothing.
                if(backgroundProcesses != null && backgroundProcesses.size() > 0 && attached){
                    AdEvent adEvent = new AdEvent();
                    adEvent.name = "QueryOverBGAppForTBottomToolView";
                    EventBus.getDefault().post(adEvent);
                }
            }
        }.start();

    }

    /**
     * Must run after the query thread has stored backgroundProcesses. If it runs earlier the list
     * is null, nothing is ended, and the memory shown is whatever changed on its own.
     */
    public void cleanAndAnimate(){
        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Entries that are null or have an empty package name are skipped. killBackgroundProcesses
        // needs the KILL_BACKGROUND_PROCESSES permission.
        if(activityManager != null && backgroundProcesses != null){
            for (ProcessInfo processInfo : backgroundProcesses) {
                if (processInfo != null) {
                    if (!TextUtils.isEmpty(processInfo.getPackName())) {
                        activityManager.killBackgroundProcesses(processInfo.getPackName());
                    }
                }
            }
        }
        long optimizedMemory = ScreenUtils.getAvailableMemory(getContext()) - initialMemory;
        // Example: 52,428,800 bytes freed / 1,048,576 = 50 MB, which is above 10, so the count
        // text is shown. Exactly 10 MB, or a negative result when memory dropped, shows the
        // acceleration_best text instead. Integer division drops fractions.
        long optimizedMemoryMB = optimizedMemory / (1024 * 1024);
        if (optimizedMemoryMB > 10) {
            String strMemoryCleared = getResources().getString(R.string.memory_clear_number);
            // The span runs from where "N" was to the end of the text after replacement, so the
            // number and anything after it get the clear_memeory_number2 style.
            int begin = strMemoryCleared.indexOf("N");
            strMemoryCleared = strMemoryCleared.replace("N", "" + optimizedMemoryMB);
            SpannableString spannable = new SpannableString(strMemoryCleared);
            TextAppearanceSpan textSmallSpan = new TextAppearanceSpan(getContext(), R.style.clear_memeory_number2);
            spannable.setSpan(textSmallSpan, begin, strMemoryCleared.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txt_tip.setText(spannable);
        }else {
            txt_tip.setText(getResources().getString(R.string.acceleration_best));
        }
        offsetY = ScreenUtils.getScreenHeight(getContext());
        rel_fire_content.setVisibility(VISIBLE);
        AnimatorSet set=new AnimatorSet();
        // All three run together for 2000 ms. The background travels from one screen above to one
        // screen below, the launcher drops half a screen, and the fire rises one full screen.
        ObjectAnimator backgroundAnimator = ObjectAnimator.ofFloat(backgroundLayout,"translationY",-offsetY,offsetY);
        ObjectAnimator launcherAnimator = ObjectAnimator.ofFloat(launcherLayout,"translationY",0,offsetY / 2);
        ObjectAnimator fireAnimator = ObjectAnimator.ofFloat(rel_fire,"translationY", 0,-offsetY);
        set.setDuration(2000);
        set.play(backgroundAnimator).with(launcherAnimator).with(fireAnimator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Starts the panel offsetY plus 420 dp below its place and brings it to rest in
                // 500 ms, mirroring the slide-out distance.
                TranslateAnimation slideIn = new TranslateAnimation(0, 0, offsetY + ScreenUtils.dpToPx(getContext(), slideDistanceDp), 0);
                slideIn.setDuration(500);
                slideIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        try {
                            // the condition is always false, so this event is not sent here
                            if (!adShown && fbAdReady && false) {
                                EventTracker.logEvent("CleanMemoryTipType_ShowFB");
                            }
                            AdEvent adEvent = new AdEvent();
                            adEvent.name = "CleamMemoryAniOver";
                            // Posted whether or not an ad is ready, so listeners learn that the
                            // whole sequence has finished.
                            EventBus.getDefault().post(adEvent);
                        } catch (Throwable t) {

                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // The panel is made visible right before the slide-in starts, which also lets
                // onMessageEvent count a show if an ad becomes ready afterwards.
                rl_memory_ad.setVisibility(VISIBLE);
                rl_memory_ad.startAnimation(slideIn);
            }
        });
        set.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //unregister
        try{
            // Cleared before unregistering, so even if unregister throws, the worker thread stops
            // posting query events.
            attached = false;
            EventBus.getDefault().unregister(this);
        }catch (Throwable t){

        }
    }
}
