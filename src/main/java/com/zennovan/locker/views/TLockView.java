/*
 * Builds its whole hierarchy in the constructor: three pages in a ViewPager, a main page assembled
 * by createMainPage, and an optional memory tip overlay. It then registers with EventBus. Every
 * unlock path ends in unlock(), which only forwards to the listener, so the host decides what
 * unlocking does. Page changes trigger ad loads and a weather refresh, while events close
 * overlays, refresh notifications or unlock. The bottom clean starts its animation once, from
 * either the QueryOverBGAppForTBottomToolView event or a one-second fallback, whichever comes
 * first.
 */
package com.zennovan.locker.views;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennovan.locker.R;
import com.zennovan.locker.Utils.NotificationUtils;
import com.zennovan.locker.Utils.PendingIntentUtils;
import com.zennovan.locker.Utils.ScreenUtils;
import com.zennovan.locker.applock.model.AdEvent;
import com.zennovan.locker.applock.model.EventMessage;
import com.zennovan.locker.theme.RecommendModelCache;
import com.zennovan.locker.theme.ThemeImageLoader;
import com.zennovan.locker.theme.views.ThemeBaseView;
import com.zennovan.locker.theme.views.ThemeViewFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The lock screen: a pager of the daily wallpaper, the main page (the lock wallpaper under the theme
 * view, the ads and the whitelisted notifications) and the weather, opening on the main page. The
 * clean-memory tips are laid over it. It asks its listener to unlock on a slide, a camera or
 * notification tap, and every "unLockViewFor…" event.
 */
public class TLockView extends FrameLayout {

    /**
     * The only way out of this view. It has one method, and no unlock happens without it.
     */
    public interface OnUnlockListener {
        void onUnlock();
    }

    private OnUnlockListener unlockListener;
    /** The pages in pager order. */
    private final List<View> pages = new ArrayList<>();
    private final ViewPager pager;
    private final FrameLayout mainPage;
    private ImageView wallpaperView;
    private ThemeBaseView themeView;
    private Ad2VPMainView mainAdView;
    private WeatherDetailView weatherDetailView;
    private LinearLayout notificationList;
    private CleamMemoryTipView cleanTipView;
    /**
     * Non-null while the bottom tip is on screen. action 1 is ignored while it is set, and Back
     * then closes this tip first.
     */
    private CleanMemoryTipViewForBottom bottomTipView;
    /**
     * Reset for each new tip, so cleanAndAnimate runs at most once per tip.
     */
    private boolean bottomCleanStarted;

    public TLockView(Context context) {
        super(context);
        // The page order is fixed: daily wallpaper at 0, main at 1, weather at 2. showMainPage
        // looks the index up instead of hard-coding it.
        DailyWallpaperView dailyWallpaperView = new DailyWallpaperView(context);
        dailyWallpaperView.setWallpaperListener(new DailyWallpaperView.WallpaperListener() {
            @Override
            public void onDismiss() {
                showMainPage();
            }

            @Override
            public void onWallpaperApplied() {
                // Reloads the main page's picture in place by reading wallpaper.jpg again.
                loadWallpaper();
            }

            @Override
            public void onRefreshRequested() {
                // Its bottom ad was tapped: what the ad opens shows under the lock screen.
                unlock();
            }
        });
        pages.add(dailyWallpaperView);
        // Runs before the pager exists, so nothing createMainPage calls may use pager. It must
        // also set mainAdView before the page listener below can fire.
        mainPage = createMainPage();
        pages.add(mainPage);
        weatherDetailView = new WeatherDetailView(context);
        weatherDetailView.setWeatherDetailListener(new WeatherDetailView.WeatherDetailListener() {
            @Override
            public void onCancel() {
                showMainPage();
            }

            @Override
            public void onCitySelected() {
                // The city picker opens under the lock screen.
                unlock();
            }
        });
        pages.add(weatherDetailView);

        pager = new ViewPager(context);
        // The pages drop their receivers while detached and miss refreshes then: keep every page
        // attached.
        pager.setOffscreenPageLimit(pages.size() - 1);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page is its own key, because instantiateItem returns the view itself, so an
                // identity comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes only the view. The page stays in pages and is added again if
                // instantiated later.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Runs for every selection, the daily wallpaper page included, before the page
                // checks below.
                weatherDetailView.setCurrentVpIndex(position);
                if (pages.get(position) == mainPage) {
                    // mainAdView was created in createMainPage, so it is never null here.
                    mainAdView.loadAd();
                } else if (pages.get(position) == weatherDetailView) {
                    weatherDetailView.loadAd();
                    weatherDetailView.requestWeatherIfStale();
                }
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Opens on the main page rather than on index 0, the daily wallpaper.
        showMainPage();

        // Integer division: with a total of 3000, the threshold is 600 in the same units. Only
        // when less than that is available does the tip go on top of the pager, where it covers
        // every page.
        if (ScreenUtils.getAvailableMemory(context) < ScreenUtils.getTotalMemory(context) / 5) {
            cleanTipView = new CleamMemoryTipView(context);
            addView(cleanTipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        try {
            // Registered last, after every field the handlers use has been set. A failure is
            // swallowed without a trace.
            EventBus.getDefault().register(this);
        } catch (Throwable e) {
        }
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        this.unlockListener = listener;
    }

    private FrameLayout createMainPage() {
        Context context = getContext();
        FrameLayout page = new FrameLayout(context);
        wallpaperView = new ImageView(context);
        wallpaperView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        page.addView(wallpaperView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Must follow the creation of wallpaperView, because loadWallpaper writes into it.
        loadWallpaper();
        themeView = ThemeViewFactory.createThemeView(context,
                RecommendModelCache.getInstance().getCurrentTheme(), ScreenUtils.getScreenWidth(context));
        if (themeView != null) {
            page.addView(themeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            themeView.getSlideTextView().setOnSlideListener(new TSlideTextView.OnSlideListener() {
                @Override
                public void onUnlock() {
                    unlock();
                }
            });
            themeView.getBottomActionView().setLisener(new TBottomActionView.OnActionListener() {
                @Override
                public void onAction(int action) {
                    // TBottomActionView's codes: 1 starts the bottom clean, 2 opens the camera,
                    // and any other code is ignored.
                    if (action == 1) {
                        showBottomClean();
                    } else if (action == 2) {
                        openCamera();
                    }
                }
            });
        }

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        mainAdView = new Ad2VPMainView(context);
        content.addView(mainAdView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Checked once, when the page is built. Plugging in later does not add the charging ad.
        if (isCharging()) {
            Ad2VPChargingAdView chargingAdView = new Ad2VPChargingAdView(context);
            content.addView(chargingAdView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            chargingAdView.loadAd();
        }
        ScrollView scrollView = new ScrollView(context);
        notificationList = new LinearLayout(context);
        notificationList.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(notificationList);
        // Height 0 with weight 1 gives the scrolling notification area whatever space the ad views
        // leave.
        content.addView(scrollView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        showNotifications();

        LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentParams.topMargin = ScreenUtils.dpToPx(context, 48);
        // Leaves the slide text and the bottom actions free.
        contentParams.bottomMargin = ScreenUtils.dpToPx(context, 180);
        page.addView(content, contentParams);
        return page;
    }

    /**
     * Shows the lock wallpaper (wallpaper.jpg in the theme folder, decoded near the screen's width),
     * or a plain colour when there is none.
     */
    private void loadWallpaper() {
        // The theme folder is created if missing, so only the file itself can be absent.
        String path = ThemeImageLoader.getInstance().getCacheFolder() + "/wallpaper.jpg";
        Bitmap bitmap = null;
        if (new File(path).exists()) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The sample size is the integer ratio of image width to screen width. A
            // 2160-pixel-wide image on a 1080 screen gives 2, halving each side, and narrower
            // images give 1. The max calls guard against a zero screen width and against a failed
            // bounds decode, which leaves outWidth at -1.
            options.inSampleSize = Math.max(1, bounds.outWidth / Math.max(ScreenUtils.getScreenWidth(getContext()), 1));
            bitmap = ThemeImageLoader.loadBitmap(getContext(), options, path);
        }
        if (bitmap != null) {
            wallpaperView.setImageBitmap(bitmap);
        } else {
            // Clears any earlier bitmap, so a wallpaper that has gone falls back to the background
            // colour.
            wallpaperView.setImageDrawable(null);
            wallpaperView.setBackgroundColor(0xFF1E3A5F);
        }
    }

    private boolean isCharging() {
        // A null receiver returns the current sticky battery intent without registering anything.
        // EXTRA_PLUGGED is 0 when running on battery.
        Intent battery = getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    /** One row per notification NotificationUtils holds; a tap opens it and unlocks. */
    private void showNotifications() {
        Context context = getContext();
        PackageManager pm = context.getPackageManager();
        // Rebuilt from scratch on every call, so "RefreshNotifications" never duplicates rows.
        notificationList.removeAllViews();
        for (final StatusBarNotification sbn : NotificationUtils.notifications) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setBackgroundResource(R.drawable.lockscreen_panel);
            int padding = ScreenUtils.dpToPx(context, 10);
            row.setPadding(padding, padding, padding, padding);

            ImageView icon = new ImageView(context);
            icon.setImageDrawable(NotificationUtils.getNotificationIcon(context, pm, sbn));
            int size = ScreenUtils.dpToPx(context, 36);
            row.addView(icon, new LinearLayout.LayoutParams(size, size));

            Bundle extras = sbn.getNotification().extras;
            CharSequence body = extras.getCharSequence(Notification.EXTRA_TEXT);
            TextView text = new TextView(context);
            // The body goes on a second line only when the notification has one.
            text.setText(extras.getCharSequence(Notification.EXTRA_TITLE) + (body == null ? "" : "\n" + body));
            text.setTextColor(0xFFFFFFFF);
            text.setPadding(padding, 0, 0, 0);
            row.addView(text);

            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PendingIntentUtils.sendPendingIntent(sbn.getNotification().contentIntent);
                    // The content intent is sent first, and unlock then runs whatever the send
                    // did.
                    unlock();
                }
            });
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Half the padding above and below each row, so neighbouring rows end up one full
            // padding apart.
            rowParams.setMargins(padding, padding / 2, padding, padding / 2);
            notificationList.addView(row, rowParams);
        }
    }

    private void showMainPage() {
        pager.setCurrentItem(pages.indexOf(mainPage));
    }

    private void showBottomClean() {
        // One bottom tip at a time. Repeated action 1 taps are ignored until
        // CloseCleanMemoryTipViewBottom clears the field.
        if (bottomTipView != null) {
            return;
        }
        bottomTipView = new CleanMemoryTipViewForBottom(getContext());
        addView(bottomTipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        bottomCleanStarted = false;
        bottomTipView.show();
        // The tip reports its process list only when it found some; without one it cleans anyway.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The 1000 ms fallback. If the event already started the clean, or the tip was
                // closed, startBottomClean does nothing.
                startBottomClean();
            }
        }, 1000);
    }

    private void startBottomClean() {
        // Both triggers meet here: the flag lets only the first one through, and the null check
        // stops calls that arrive after the tip is closed.
        if (bottomTipView != null && !bottomCleanStarted) {
            bottomCleanStarted = true;
            bottomTipView.cleanAndAnimate();
        }
    }

    private void openCamera() {
        try {
            Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlocks even when no camera activity exists and startActivity threw.
        unlock();
    }

    private void unlock() {
        // Without a listener, every unlock request is dropped without effect.
        if (unlockListener != null) {
            unlockListener.onUnlock();
        }
    }

    private static boolean isUnlockEvent(String name) {
        // A case-insensitive prefix test: "unlockViewForWeather" matches, while "xunLockViewFor"
        // does not.
        return name.regionMatches(true, 0, "unLockViewFor", 0, "unLockViewFor".length());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdEvent event) {
        if (TextUtils.isEmpty(event.name)) {
            return;
        }
        if (isUnlockEvent(event.name)) {
            unlock();
        } else if (event.name.equalsIgnoreCase("CloseCleanMemoryTipView")) {
            removeView(cleanTipView);
            // Nulling the field makes Back skip the hideCleanMemory case from now on.
            cleanTipView = null;
        } else if (event.name.equalsIgnoreCase("CloseCleanMemoryTipViewBottom")) {
            removeView(bottomTipView);
            // Clearing the field lets a later action 1 create a new bottom tip.
            bottomTipView = null;
        } else if (event.name.equalsIgnoreCase("QueryOverBGAppForTBottomToolView")) {
            startBottomClean();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage event) {
        if (TextUtils.isEmpty(event.name)) {
            return;
        }
        // Both event types can unlock with the same prefix, so a sender may use either.
        if (isUnlockEvent(event.name)) {
            unlock();
        } else if (event.name.equalsIgnoreCase("RefreshNotifications")) {
            showNotifications();
        }
    }

    /**
     * The views inside get Back first; one that none of them handles closes an open clean tip, else
     * tells the pages ("PressBackKey").
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Children see the key first. Only an unhandled Back reaches the steps below.
        boolean handled = super.dispatchKeyEvent(event);
        if (handled || event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return handled;
        }
        // Acts on release only. Both press and release report true, so the event goes no further
        // either way.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            AdEvent hide = new AdEvent();
            if (bottomTipView != null) {
                // The bottom tip goes first when both tips are shown.
                hide.name = "hideCleanMemory2";
                EventBus.getDefault().post(hide);
            } else if (cleanTipView != null) {
                hide.name = "hideCleanMemory";
                EventBus.getDefault().post(hide);
            } else {
                // A system broadcast rather than an EventBus event. Its receivers decide what Back
                // means.
                getContext().sendBroadcast(new Intent("PressBackKey"));
            }
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Registration happens only in the constructor, so once detached this view receives no
            // more events, even if it is attached again.
            EventBus.getDefault().unregister(this);
        } catch (Throwable e) {
        }
    }
}
