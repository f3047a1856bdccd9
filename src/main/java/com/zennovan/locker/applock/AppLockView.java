/*
 * A full-screen lock overlay that asks for a number password or a drawn pattern, choosing the
 * input kind, theme and colours from saved preferences when it is constructed. The password or
 * pattern view checks each entry and reports back through callbacks, which pass unlocks and finish
 * requests on to the AppLockListener set by the host. Too many failed attempts set a persisted
 * lockout flag and start a countdown; its ticks reach messageHandler, which rewrites the tip text
 * until zero and then clears the flag. Ad events from EventBus swap in the locked app's own logo,
 * while release() and detaching from the window undo the timer, bitmap, receiver and subscription.
 */
package com.zennovan.locker.applock;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennovan.locker.R;
import com.zennovan.locker.Utils.BlurUtil;
import com.zennovan.locker.Utils.ScreenUtils;
import com.zennovan.locker.LockerAnalytics;
import com.zennovan.locker.config.LockoutCountdown;
import com.zennovan.locker.prefs.PrefKeys;
import com.zennovan.locker.prefs.SharedPrefs;
import com.zennovan.locker.ads.EventTracker;
import com.zennovan.locker.applock.model.AdEvent;
import com.zennovan.locker.applock.model.AppLockNumThemeInfo;
import com.zennovan.locker.applock.model.AppLockNumberViewInfo;
import com.zennovan.locker.applock.model.AppLockPatternThemeInfo;
import com.zennovan.locker.applock.view.Ad2WithViewpagerView;
import com.zennovan.locker.applock.view.AppLockNumberTotalView;
import com.zennovan.locker.applock.view.AppsRecommdView;
import com.zennovan.locker.theme.ThemeConfigManager;
import com.fotoable.adbuttonlib.THomewallView;
import com.fotoable.comlib.TCommUtil;

import java.util.HashMap;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppLockView extends FrameLayout {

    ImageView menuIcon;
    LinearLayout menuLayout;
    LinearLayout forgetPasswordLayout;
    RelativeLayout rootLayout;


    AppLockNumThemeInfo numberTheme;


    SystemDialogReceiver systemReceiver;
    /**
     * True while the popup menu is expanded; the menu icon toggles it and any click on the root
     * layout forces it back to false.
     */
    boolean menuOpen = false;

    AppLockListener listener;
    /**
     * Kept so the blur runnable in applyWallpaper can read it later and so release() can clear its
     * callback.
     */
    Drawable backgroundDrawable;

    AppsRecommdView recommendView;


    /**
     * Zero here and in foreMaskColor means the theme gave no colour: init then falls back to the
     * default background and applies no mask.
     */
    int bgColor = 0;
    private int foreMaskColor = 0;
    private int pendingColor = 0;

    boolean adLayoutShown = false;
    TextView tipText;
    FrameLayout passwordContainer;
    AppLockPatternThemeInfo patternTheme;
    AppLockPatternTotalView patternView;
    AppLockNumberTotalView numberView;


    String appName;
    Drawable logoDrawable;
    ImageView logoView;
    TextView appNameView;
    ImageView imgExtra;
    ImageView imgSecondary;
    View redCircle;
    FrameLayout adContainer;
    THomewallView homewallView;

    /**
     * At most one countdown timer exists, because startLockTimer cancels any previous one before
     * creating a new timer.
     */
    private Timer lockTimer;

    private AppLockCommWallpaperView commWallpaperView;

    Ad2WithViewpagerView adViewPager;

    /**
     * Both constructors run init, which registers this view with EventBus and a broadcast
     * receiver; onDetachedFromWindow undoes both.
     */
    public AppLockView(Context context) {
        super(context);
        init(context);
    }

    public AppLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setAppLockerViewListener(AppLockListener listener) {
        this.listener = listener;
    }

    private void init(Context context) {
        // A failed registration is swallowed, so the view still builds but will then get no
        // AdEvent posts.
        try {
            // Register as a subscriber
            EventBus.getDefault().register(this);
        } catch (Exception ex) {
        }


        // Inflating with attachToRoot true must come before the findViewById calls below, which
        // search this view's own children.
        LayoutInflater.from(getContext()).inflate(R.layout.view_app_lock, this, true);

        menuLayout = (LinearLayout) findViewById(R.id.lin_menu);
        menuIcon = (ImageView) findViewById(R.id.img_menu);
        forgetPasswordLayout = (LinearLayout) findViewById(R.id.lin_forget_password);
        rootLayout = (RelativeLayout) findViewById(R.id.rel_root);
        tipText = (TextView) findViewById(R.id.txt_tip);
        passwordContainer = (FrameLayout) findViewById(R.id.fra_password);
        logoView = (ImageView) findViewById(R.id.img_logo);
        appNameView = (TextView) findViewById(R.id.txt_app_name);
        commWallpaperView = (AppLockCommWallpaperView) findViewById(R.id.view_comm_bg);
        redCircle = findViewById(R.id.red_circle);
        adContainer = (FrameLayout) findViewById(R.id.fra_ad);

        // White is only the default; a number theme with a non-zero tipTextColor overrides it in
        // setupPasswordView.
        tipText.setTextColor(Color.WHITE);

        // Both reads default to -1. A lock type other than 0 or 1 adds no password view and leaves
        // bgColor at 0, so the default background is shown.
        int lockType = SharedPrefs.getInt(PrefKeys.LOCK_TYPE, -1);
        int currentThemeId = SharedPrefs.getInt(PrefKeys.THEME_ID, -1);

        if (lockType == 0) {
            numberTheme = AppLockThemeManager.getInstance().getNumberTheme(currentThemeId);
            if (numberTheme == null) {
                if (listener != null) {
                    listener.onFinishRequested(true);
                }
            } else {
                bgColor = numberTheme.colorbg;
                foreMaskColor = numberTheme.foreMaskColor;
            }
            // Called only inside the 0 and 1 branches, so setupPasswordView's own read of
            // LOCK_TYPE sees the same value as lockType here.
            setupPasswordView();


        } else if (lockType == 1) {
            patternTheme = AppLockThemeManager.getInstance().getPatternTheme(currentThemeId);
            if (patternTheme == null) {
                if (listener != null) {
                    listener.onFinishRequested(true);
                }
            } else {
                bgColor = patternTheme.colorbg;
                foreMaskColor = patternTheme.foreMaskColor;
            }
            setupPasswordView();
            // The pattern view shows its own tip text (patternView.tipView, which messageHandler
            // updates), so the shared tip line is emptied.
            tipText.setText("");
        }


        if (bgColor != 0) {
            commWallpaperView.setBgColor(bgColor);
        } else {
            commWallpaperView.setDefaultBg();
        }

        if (foreMaskColor != 0) {
            commWallpaperView.setForeMaskColor(foreMaskColor);
        }


        // register filter
        systemReceiver = new SystemDialogReceiver();
        // The close-system-dialogs broadcast tells SystemDialogReceiver that Home was pressed.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        getContext().registerReceiver(systemReceiver, filter);

        setupRootClick();
        setupMenuClick();
        setupForgetClick();
        findViewById(R.id.txt_gift).setOnClickListener(new RecommendClickListener(this));

        initAdCache();

        initAdSlot();

        hideRedCircle();

        LockerAnalytics.logThemeSelected(lockType, currentThemeId);

        // resume the lockout countdown if it was still running
        if(SharedPrefs.getBoolean(PrefKeys.LOCKOUT_ACTIVE,false)){
            // A lockout started before this view existed is still flagged in preferences, so the
            // countdown display is picked up again here.
            startLockTimer();
        }

    }

    /**
     * The gift-clicked flag is persisted by RecommendClickListener, so once the gift is tapped the
     * red dot stays hidden on every later lock screen.
     */
    private void hideRedCircle(){
        if (SharedPrefs.getBoolean(PrefKeys.GIFT_CLICKED, false)) {
            redCircle.setVisibility(GONE);
        }
    }

    /**
     * Creates the recommend panel lazily, only once, and adds it hidden; the caller is responsible
     * for making it visible.
     */
    final void showAppsRecommend() {
        if (recommendView == null) {
            recommendView = new AppsRecommdView(getContext());
            recommendView.setAppsRecommdListener(new AppsRecommdView.OnAppsRecommdListener() {
                @Override
                public void onDismiss(boolean toMain) {
                    // When toMain is true the panel is left as it is; only a plain dismiss slides
                    // it out and hides it.
                    if (!toMain) {
                        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_out);
                        recommendView.startAnimation(anim);
                        recommendView.setVisibility(View.GONE);
                    }
                }
            });
            addView(recommendView);
            recommendView.setClickable(true);
            recommendView.setVisibility(View.GONE);
        }
    }


    @SuppressLint("NewApi")
    private void showDefaultLogo() {
        if (null == logoView || appNameView == null) return;

        logoView.setBackgroundResource(R.drawable.icon_locker);
        appNameView.setText(R.string.my_app_name);
    }


    @SuppressLint("NewApi")
    private void showCustomLogo() {
        if (null == logoView || appNameView == null) return;
        if (null == logoDrawable || TextUtils.isEmpty(appName)) return;
        // View.setBackground(Drawable) exists only from API 16, so older devices get the logo as
        // the image drawable instead.
        if (Build.VERSION.SDK_INT < 16) {
            logoView.setImageDrawable(logoDrawable);
        } else {
            logoView.setBackground(logoDrawable);
        }
        appNameView.setText(appName);
    }

    /**
     * Stores the app's icon and name but shows the default logo first; the custom logo appears
     * only when an ad event later calls showCustomLogo. Null or empty input leaves everything
     * unchanged.
     */
    public void setAppInfo(Drawable drawable, String app) {
        if (null == drawable || TextUtils.isEmpty(app)) return;
        appName = app;
        logoDrawable = drawable;
        showDefaultLogo();

        // The view-pager ad is created and loaded only when a network connection exists, so
        // offline adViewPager stays null and its events are ignored below.
        if (TCommUtil.checkNetWorkConnection(getContext())) {
            adViewPager = new Ad2WithViewpagerView(getContext());
            adViewPager.loadAds();
            ThemeConfigManager.getInstance().loadConfig();
        }
    }


    boolean fbAdShown = false;
    boolean viewPagerAdShown = false;

    /**
     * Runs on the main thread, so the plain new Handler() calls below bind to the main looper.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdEvent adEvent) {
        if (!TextUtils.isEmpty(adEvent.name) && adEvent.name.equalsIgnoreCase("Ad2WithViewpagerView")) {
            if (adEvent.code == 0) {

                // The first success from the view-pager source switches the logo once, guarded by
                // viewPagerAdShown; the delayed switch runs on each success while adDisplayed is
                // false.
                if (!adDisplayed && adViewPager != null) {
                    if (!viewPagerAdShown) {
                        viewPagerAdShown = true;
                        showCustomLogo();
                    }
                    // The 200 ms delay lets the logo change happen before the switch.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            switchToAd(false);
                        }
                    }, 200);
                }
            }
        } else if (!TextUtils.isEmpty(adEvent.name) && adEvent.name.equalsIgnoreCase("LockViewAd_FB")) {
            // Codes 3 and 4 are handled the same way and differ only in the value logged as the ad
            // type: "local" for 3 and "server" for 4.
            if (adEvent.code == 3) {

                // Setting adDisplayed right away makes this branch fire at most once. It is
                // skipped when the view-pager ad has already been shown.
                if (!adDisplayed && !viewPagerAdShown) {
                    adDisplayed = true;
                    showCustomLogo();

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            switchToAd(true);
                        }
                    }, 200);

                    // Logging failures are swallowed so that analytics cannot interrupt the ad
                    // switch.
                    try {
                        HashMap<String, String> typeMap = new HashMap<String, String>();
                        typeMap.put("value", "local");
                        EventTracker.logEvent("LockWallAdType", typeMap);
                    } catch (Throwable e) {
                    }


                }
            } else if (adEvent.code == 4) {

                if (!adDisplayed && !viewPagerAdShown) {
                    adDisplayed = true;
                    showCustomLogo();

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            switchToAd(true);
                        }
                    }, 200);

                    try {
                        HashMap<String, String> typeMap = new HashMap<String, String>();
                        typeMap.put("value", "server");
                        EventTracker.logEvent("LockWallAdType", typeMap);
                    } catch (Throwable e) {
                    }


                }

            }
        }

    }

    private void initAdSlot() {
    }


    private void initAdCache() {
    }

    private void setupRootClick() {
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the background closes an open menu; the flag is cleared even
                // when the menu was already closed.
                if (menuOpen) {
                    animateMenu(false, menuLayout);

                }

                menuOpen = false;
            }
        });
    }

    private void setupMenuClick() {
        menuIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!menuOpen) {
                    animateMenu(true, menuLayout);
                    menuOpen = true;
                } else {
                    animateMenu(false, menuLayout);
                    menuOpen = false;
                }
            }
        });
    }

    private void setupForgetClick() {
        forgetPasswordLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });
    }


    /**
     * Grows the menu from zero scale while sliding it left and down, or reverses that on close.
     * Example: with a 1080 px wide screen and a density of 3, opening moves X from 810 to 600 and
     * Y from 105 to 180 over 300 ms.
     */
    private void animateMenu(boolean showMenu, View attachView) {

        try {
            if (showMenu) {
                attachView.setVisibility(View.VISIBLE);

                ObjectAnimator anim1 = ObjectAnimator.ofFloat(attachView, "scaleX", 0.0f, 1.0f).setDuration(300);
                anim1.setInterpolator(new AccelerateDecelerateInterpolator());
                anim1.start();


                ObjectAnimator anim2 = ObjectAnimator.ofFloat(attachView, "scaleY", 0.0f, 1.0f).setDuration(300);
                anim2.setInterpolator(new AccelerateDecelerateInterpolator());
                anim2.start();


                int mScreenWidth = ScreenUtils.getScreenWidth(getContext());

                ObjectAnimator anim3 = ObjectAnimator.ofFloat(attachView, "X", mScreenWidth - ScreenUtils.dpToPx(getContext(), 90.0f), mScreenWidth - ScreenUtils.dpToPx(getContext(), 160.0f)).setDuration(300);
                anim3.setInterpolator(new AccelerateDecelerateInterpolator());
                anim3.start();

                ObjectAnimator anim4 = ObjectAnimator.ofFloat(attachView, "Y", ScreenUtils.dpToPx(getContext(), 35.0f), ScreenUtils.dpToPx(getContext(), 60.0f)).setDuration(300);
                anim4.setInterpolator(new AccelerateDecelerateInterpolator());
                anim4.start();


            } else {
                ObjectAnimator anim1 = ObjectAnimator.ofFloat(attachView, "scaleX", 1.0f, 0.0f).setDuration(300);
                anim1.setInterpolator(new AccelerateDecelerateInterpolator());
                anim1.start();


                ObjectAnimator anim2 = ObjectAnimator.ofFloat(attachView, "scaleY", 1.0f, 0.0f).setDuration(300);
                anim2.setInterpolator(new AccelerateDecelerateInterpolator());
                anim2.start();


                int mScreenWidth = ScreenUtils.getScreenWidth(getContext());

                ObjectAnimator anim3 = ObjectAnimator.ofFloat(attachView, "X", mScreenWidth - ScreenUtils.dpToPx(getContext(), 160.0f), mScreenWidth - ScreenUtils.dpToPx(getContext(), 90.0f));
                anim3.setInterpolator(new AccelerateDecelerateInterpolator());
                anim3.start();

                ObjectAnimator anim4 = ObjectAnimator.ofFloat(attachView, "Y", ScreenUtils.dpToPx(getContext(), 60.0f), ScreenUtils.dpToPx(getContext(), 35.0f));
                anim4.setInterpolator(new AccelerateDecelerateInterpolator());
                anim4.start();

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Only themes 0 and 1 use a blurred wallpaper; an unset THEME_ID reads as 0 and so also
     * qualifies. Other themes ignore the drawable.
     */
    public void applyWallpaper(Drawable drawable) {
        int themeId = SharedPrefs.getInt(PrefKeys.THEME_ID, 0);
        if (themeId == 0 || themeId == 1) {
            backgroundDrawable = drawable;
            // Posted to the image view's queue so the bitmap conversion, blur and layout change
            // run on the main thread after pending work.
            commWallpaperView.getBgImageView().post(new Runnable() {
                @Override
                public void run() {

                    try {
                        Bitmap wallpaperBitmap = ScreenUtils.drawableToBitmap(backgroundDrawable);
                        if (wallpaperBitmap != null) {

                            // The blur radius is 30; a null result from either the conversion or
                            // the blur leaves the current background untouched.
                            Bitmap blurredBitmap = BlurUtil.blur(getContext(), wallpaperBitmap, 30);

                            if (blurredBitmap != null) {

                                int srcWidth = TCommUtil.screenWidth(getContext());
                                int srcHeight = TCommUtil.screenHeight(getContext());


                                // The negative margins grow the image view past the screen by fX
                                // on each side and fY above and below. Example: for 1080x1920, fY
                                // is 384 and fX is 960+384-540=804, giving a 2688x2688 square; the
                                // width is always H+2fY, the same as the height.
                                int fY = (int) (0.2f * srcHeight);
                                int fX = (int) (srcHeight / 2.0f + fY - 0.5 * srcWidth);

                                FrameLayout.LayoutParams blurPara = (FrameLayout.LayoutParams) commWallpaperView.getBgImageView().getLayoutParams();
                                blurPara.leftMargin = -fX;
                                blurPara.rightMargin = -fX;
                                blurPara.topMargin = -fY;
                                blurPara.bottomMargin = -fY;

                                commWallpaperView.getBgImageView().setLayoutParams(blurPara);

                                commWallpaperView.getBgImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
                                commWallpaperView.getBgImageView().setImageBitmap(blurredBitmap);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });

        }

    }

    private void setupPasswordView() {
        // Defaults to 1 here, unlike init's -1; this does not matter because init calls this
        // method only for types 0 and 1.
        int lockType = SharedPrefs.getInt(PrefKeys.LOCK_TYPE, 1);
        switch (lockType) {
            case 0:

                numberView = new AppLockNumberTotalView(getContext());
                // The matching theme object is dereferenced without a check, so this case relies
                // on init having loaded numberTheme (and case 1 on patternTheme).
                AppLockNumberViewInfo numberInfo = numberTheme.numberInfo;
                numberView.setThemeNumberInfo(numberInfo);

                setupNumberView(numberView);

                // A tip colour of 0 keeps the white set in init.
                if (numberInfo != null && numberInfo.tipTextColor != 0) {
                    tipText.setTextColor(numberInfo.tipTextColor);
                }
                passwordContainer.addView(numberView);

                break;
            case 1:

                patternView = new AppLockPatternTotalView(getContext());
                patternView.setStyleByThemeId(patternTheme.themeId);
                patternView.setTipsColorByThemeId(patternTheme.themeId);
                setupPatternView(patternView);
                passwordContainer.addView(patternView);
                break;
            default:
                break;
        }

    }

    private void startLockTimer(){
        if(lockTimer != null){
            lockTimer.cancel();
            lockTimer = null;
        }
        lockTimer = new Timer();
        // The new timer and messageHandler are passed to LockoutCountdown.schedule, which drives
        // the countdown ticks.
        LockoutCountdown.schedule(lockTimer, messageHandler);
    }

    private void stopLockTimer(){
        if(lockTimer != null){
            lockTimer.cancel();
            lockTimer = null;
        }
    }

    // receives the remaining lockout seconds from the countdown timer
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int lockType = SharedPrefs.getInt(PrefKeys.LOCK_TYPE,-1);
            // msg.what is read as whole seconds left; any value of zero or less ends the lockout.
            // Example: 25 is put into the after_to_enter text as "25".
            if(msg.what > 0){
                String tipReStr = String.format(getResources().getString(R.string.after_to_enter), String.valueOf(msg.what));

                // In pattern mode the countdown goes to the pattern view's own tip, otherwise to
                // the shared tip line.
                if (lockType == 1){
                    if(patternView != null){
                        patternView.tipView.setText(tipReStr);
                    }
                } else {
                    tipText.setText(tipReStr);
                }
            } else {
                ///清理数据
                if (lockType == 1){
                    if(patternView != null){
                        patternView.tipView.setText(getResources().getString(R.string.draw_password));
                    }
                } else {
                    tipText.setText(getResources().getString(R.string.present_password));
                }

                // Clearing the flag makes both isLockedOut callbacks return false again, and
                // stopping the timer ends further ticks.
                SharedPrefs.putBoolean(PrefKeys.LOCKOUT_ACTIVE,false);
                stopLockTimer();
            }
        }
    };

    private void setupNumberView(AppLockNumberTotalView view) {
        // Compares against the saved password, which is an empty string if none was saved.
        String pwd = SharedPrefs.getString(PrefKeys.PASSWORD, "");
        view.setValidatePassWord(pwd);
        view.setListener(new AppLockNumberTotalView.OnPasswordListener() {

            @Override
            public void onPasswordChecked(boolean match) {
                // The unlock is reported before the finish request, so the host can record success
                // before closing. A mismatch triggers nothing here.
                if (match && listener != null) {
                    listener.onUnlockChanged(true);
                    listener.onFinishRequested(true);
                }
            }

            @Override
            public void onInputChanged(String str) {

            }

            @Override
            public void onTipChanged(String tip) {

            }

            @Override
            public boolean isLockedOut() {
                // The flag is read from preferences on every call, so a lockout started by an
                // earlier instance of this view still blocks input.
                return SharedPrefs.getBoolean(PrefKeys.LOCKOUT_ACTIVE, false);
            }

            @Override
            public void onAttemptsExceeded() {
                // The flag is set before the timer starts, so input is refused even before the
                // first countdown tick arrives.
                SharedPrefs.putBoolean(PrefKeys.LOCKOUT_ACTIVE,true);
                LockoutCountdown.start();
                startLockTimer();
            }
        });
    }

    private void setupPatternView(AppLockPatternTotalView view) {
        String pwd = SharedPrefs.getString(PrefKeys.PASSWORD, "");
        view.setValidatePassWord(pwd);
        view.setListener(new AppLockPatternTotalView.OnPasswordListener() {

            @Override
            public void onPasswordChecked(boolean match) {

                if (match && listener != null) {
                    listener.onUnlockChanged(true);
                    listener.onFinishRequested(true);
                }
            }

            @Override
            public void onTipChanged(String tip) {

            }

            @Override
            public boolean isLockedOut() {
                return SharedPrefs.getBoolean(PrefKeys.LOCKOUT_ACTIVE, false);
            }

            @Override
            public void onAttemptsExceeded() {
                SharedPrefs.putBoolean(PrefKeys.LOCKOUT_ACTIVE,true);
                LockoutCountdown.start();
                startLockTimer();
            }
        });
    }

    /**
     * Finishes the lock screen when the system closes dialogs because Home was pressed; a
     * "recentapps" reason, a missing reason and any other reason are ignored.
     */
    class SystemDialogReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if (reason.equals("homekey")) {
                        if (listener != null) {
                            listener.onFinishRequested(true);
                        }
                    } else if (reason.equals("recentapps")) {

                    }
                }
            }
        }

    }

    /**
     * Sends the user to the launcher and reports the unlock as failed (false) before asking the
     * host to finish. Any failure while starting the launcher is printed, and the listener is then
     * not notified.
     */
    private void goHome() {
        Intent intent;
        try {

            intent = new Intent(Intent.ACTION_MAIN);
            // FLAG_ACTIVITY_NEW_TASK is needed because the view's context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            getContext().startActivity(intent);

            if (listener != null) {
                listener.onUnlockChanged(false);
                listener.onFinishRequested(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean consumed = false;
        // Only the key release is handled and consumed; the matching key press still goes to the
        // normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // Back first closes a visible recommend panel; only when no panel is showing does it
            // leave the lock screen through goHome.
            if (recommendView != null && recommendView.getVisibility() == View.VISIBLE) {
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_out);
                recommendView.startAnimation(anim);
                recommendView.hideTip();
                recommendView.setVisibility(View.GONE);
            } else {
                goHome();
            }
            consumed = true;
        } else {
            consumed = super.dispatchKeyEvent(event);
        }
        return consumed;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Both unregistrations share one try, so an exception from the first skips the
            // EventBus unregister.
            getContext().unregisterReceiver(systemReceiver);
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onUnlockChanged gets true after a correct entry and false when leaving through goHome; every
     * call of onFinishRequested in this class passes true.
     */
    public interface AppLockListener {

        public void onUnlockChanged(boolean unlocked);

        public void onFinishRequested(boolean unlocked);
    }

    /**
     * Stops the lockout countdown and frees the blurred bitmap and child views. The view is not
     * usable for display afterwards.
     */
    public void release() {

        try {
            // Stops the countdown first so that no tick touches views that are being cleared.
            stopLockTimer();

            if (null != numberView) {
                numberView.release();
                numberView = null;
            }

            if (null != patternView) {
                patternView = null;
            }


            if (commWallpaperView != null) {
                // Recycles only a bitmap the wallpaper view still holds, such as the blurred one
                // set by applyWallpaper; a recycled one is skipped.
                Drawable drawable = commWallpaperView.getBgImageView().getDrawable();
                if (drawable != null && (drawable instanceof BitmapDrawable)) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }


            if (backgroundDrawable != null) {
                backgroundDrawable.setCallback(null);
            }


            // Removes every child, including the wallpaper and password views.
            this.removeAllViews();
            this.numberTheme = null;
            this.patternTheme = null;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Set only by the second ad source's events; once true, later events of either source no
     * longer switch to an ad.
     */
    boolean adDisplayed = false;
    boolean adPending = false;
    boolean adRequested = false;

    private void switchToAd(boolean isFbSdk) {
    }

}
