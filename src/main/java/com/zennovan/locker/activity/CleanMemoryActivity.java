/*
 * Shows a memory-cleaning screen whose numbers come from the running-process list. On creation a
 * background thread loads and sorts that list, sums its memory sizes into a megabyte total and
 * posts the total to the UI thread, while the tip panel shows either the used-memory percentage or
 * a battery tip. Pressing the clean button swaps the first layout for the second and starts a
 * timer that sends message 100 to the handler every 50 ms. At 100 ticks the handler kills each
 * listed package's background processes and shows the after-clean layout. The close buttons, the
 * back key and the home key all finish the screen with the same fade transition, and onDestroy
 * stops the timer and unregisters the receivers and the EventBus subscriber.
 */
package com.zennovan.locker.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennovan.locker.R;
import com.zennovan.locker.Utils.ProcessUtils;
import com.zennovan.locker.Utils.ScreenUtils;
import com.zennovan.locker.ads.CleanMemoryOutReporter;
import com.zennovan.locker.ads.EventTracker;
import com.zennovan.locker.applock.model.AdEvent;
import com.zennovan.locker.service.LockerService;
import com.zennovan.locker.theme.views.model.ProcessInfo;
import com.zennovan.locker.views.WallFBAdForMemoryView;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CleanMemoryActivity extends FullscreenActivity {

    private final String statusEventName = "Clean_Memory_Status_New";
    private final String adTypeEventName = "Clean_Memory_AD_Type";
    /**
     * Page opened when processRemContent is tapped, passed to TWebRedirectViewActivity as the
     * webUriString extra.
     */
    private final String adUrl = "https://ad.apps.fm/AD_LINK_ID_PLACEHOLDER";

    private HomeKeyReceiver homeReceiver;
    private BatteryReceiver batteryReceiver;
    /**
     * Set by BatteryReceiver when the charge drops under 30 percent; updateTipView reads it to
     * choose the battery tip over the memory tip.
     */
    private boolean isBatteryLow = false;
    /**
     * Becomes true on the UI thread only after the total is shown; until then the handler will not
     * let progress pass 89.
     */
    private boolean isMemoryLoaded = false;
    /**
     * Set when an ad event arrives while the second layout is visible, or when clean is pressed
     * after such an event.
     */
    private boolean hasShownAd = false;
    /**
     * Decides whether onDestroy logs the ad type as "FB" or "Local".
     */
    private boolean isFbAd = false;

    private ImageView closeButton, closeButton2;
    private RelativeLayout firstLayout, secondLayout, cleanAfterLayout, cleanBeforeLayout;
    private TextView memoryNumberText;
    private AutofitTextView cleanNumberText;
    private ProgressBar progressBar;
    private LinearLayout processRemContent;
    private ImageView typeLogo;
    private TextView tipTitle, tipContent;
    private Button cleanButton;
    private WallFBAdForMemoryView adView;

    private List<ProcessInfo> processList;
    /**
     * Timer tick count from 0 to 100, driving both the progress bar and the counter text.
     */
    private int progress = 0;
    /**
     * Sum of getMemSize over processList, then divided by 1048576, so a sum of 3,145,728 becomes 3
     * and is shown as "3M".
     */
    private long releasedMemory = 0;
    /**
     * Chooses which ProcessUtils query fills processList.
     */
    private boolean sdkAtLeast21;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any failure of the transition is ignored so that setup continues.
            overridePendingTransition(R.anim.hold, R.anim.fade_out);
        } catch (Throwable e) {
        }

        setContentView(R.layout.activity_clean_memory);

        memoryNumberText = (TextView) findViewById(R.id.txt_memory_number);
        cleanNumberText = (AutofitTextView) findViewById(R.id.txt_clean_number);
        closeButton = (ImageView) findViewById(R.id.img_close);
        closeButton2 = (ImageView) findViewById(R.id.img_close2);
        firstLayout = (RelativeLayout) findViewById(R.id.rel_first);
        secondLayout = (RelativeLayout) findViewById(R.id.rel_second);
        cleanAfterLayout = (RelativeLayout) findViewById(R.id.rel_clean_after);
        cleanBeforeLayout = (RelativeLayout) findViewById(R.id.rel_clean_before);
        progressBar = (ProgressBar) findViewById(R.id.pb_progressbar);
        processRemContent = (LinearLayout) findViewById(R.id.ll_process_rem_content);
        typeLogo = (ImageView) findViewById(R.id.img_type_logo);
        tipTitle = (TextView) findViewById(R.id.txt_tip_title);
        tipContent = (TextView) findViewById(R.id.txt_tip_content);
        cleanButton = (Button) findViewById(R.id.btn_clean);

        // Registration and the view event are wrapped so that a failure here does not stop the
        // rest of setup.
        try {
            homeReceiver = new HomeKeyReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(homeReceiver, filter);
            EventTracker.logEvent("ShowCleanMemoryView");
        } catch (Throwable e) {
        }

        // Views must be looked up first: the loader's UI runnable and updateTipView both write to
        // them.
        loadProcessList();
        bindClickListeners();
        registerBatteryReceiver();
        updateTipView();
        try {
            // Registering lets onMessageEvent receive AdEvent posts; the reporter is given
            // LockerService.instance.
            EventBus.getDefault().register(this);
            CleanMemoryOutReporter.getInstance().reportCleanMemoryOut(LockerService.instance);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the main thread and acts only on an event named "CLeanMemoryOut_FB" (any case) with
     * code 0; it marks the ad as FB and hides processRemContent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdEvent event) {
        if (!TextUtils.isEmpty(event.name) && event.name.equalsIgnoreCase("CLeanMemoryOut_FB") && event.code == 0) {
        } else {
            return;
        }

        try {
            isFbAd = true;

            processRemContent.setVisibility(View.GONE);

            // If cleaning has already started, the ad counts as shown at once; otherwise the clean
            // button sets hasShownAd later.
            if ((secondLayout != null) && (secondLayout.getVisibility() == View.VISIBLE)) {
                if (!hasShownAd) {
                    hasShownAd = true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void loadProcessList(){
        // Lollipop and later use getLibraryRunningProcesses, older versions use
        // getRunningProcesses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            sdkAtLeast21 = true;
        } else{
            sdkAtLeast21 = false;
        }
        // The process query runs off the main thread; UI updates are posted back through
        // runOnUiThread.
        new Thread() {

            public void run() {

                if (sdkAtLeast21){
                    processList = ProcessUtils.getLibraryRunningProcesses(CleanMemoryActivity.this);
                } else{
                    processList = ProcessUtils.getRunningProcesses(CleanMemoryActivity.this);
                }

                // A null list logs an event and closes the screen; an empty but non-null list goes
                // on with a total of 0.
                if (processList == null){
                    try {
                        EventTracker.logEvent("empty_backgroundapp");
                    } catch (Throwable e) {}
                    finish();
                }else{
                    // Sorts largest memory first, so processes 200 and 150 compare as diff 50 and
                    // return -1, which puts 200 ahead.
                    Collections.sort(processList, new Comparator() {
                        @Override
                        public int compare(Object first, Object second) {
                            ProcessInfo info0 = (ProcessInfo) first;
                            ProcessInfo info1 = (ProcessInfo) second;
                            return compareMemSize(info0, info1);
                        }

                        /** 进程占有内存数量比较 */
                        public int compareMemSize(ProcessInfo info0, ProcessInfo info1) {
                            // Returning only the sign of the long difference avoids the truncation
                            // that casting the difference to int could cause.
                            long diff = info0.getMemSize() - info1.getMemSize();
                            if (diff > 0) {
                                return -1;
                            } else if (diff < 0) {
                                return 1;
                            }
                            return 0;
                        }
                    });

                    // Adds onto the field, which starts at 0 because this loader runs once per
                    // activity.
                    for (ProcessInfo info : processList) {
                        releasedMemory += info.getMemSize();
                    }
                    releasedMemory = releasedMemory / 1048576;

                    //主线程，它是唯一可以接触UI的线程
                    runOnUiThread(new Runnable() {
                        public void run() {
                            memoryNumberText.setText(""+releasedMemory);
                            cleanNumberText.setText(getString(R.string.release_memory2) + " " + releasedMemory + "M");
                            isMemoryLoaded = true;
                        }
                    });

                }
            }

        }.start();

    }

    /**
     * Called once from onCreate and again from BatteryReceiver after isBatteryLow turns true; the
     * battery branch leaves tipContent to the receiver.
     */
    private void updateTipView() {
        if (isBatteryLow) {
            typeLogo.setBackgroundResource(R.drawable.battery_tip_icon);
            tipTitle.setText(R.string.tip_battery_title);
            cleanButton.setText(R.string.tip_battery_btn);
        } else {
            typeLogo.setBackgroundResource(R.drawable.memory_tip_icon);
            tipTitle.setText(R.string.tip_clean_memory_title);
            cleanButton.setText(R.string.release_memory);
            long availMemory = ScreenUtils.getAvailableMemory(this);
            long totalMemory = ScreenUtils.getTotalMemory(this);
            // Used-memory percentage, for example total 4000 and available 1000 give 3000*100/4000
            // = 75.
            long percent = (totalMemory - availMemory) * 100 / totalMemory;

            String text = getResources().getString(R.string.tip_clean_memory_content);
            // The first "N" is located before replace swaps every "N" for the number, so the span
            // starts at the number and ends just after the first "%": "N% used" becomes "75% used"
            // with "75%" styled.
            int start = text.indexOf("N");
            text = text.replace("N", String.valueOf(percent));
            SpannableString span = new SpannableString(text);
            TextAppearanceSpan textSpan = new TextAppearanceSpan(this, R.style.clear_memeory_number);
            span.setSpan(textSpan, start, text.indexOf("%") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipContent.setText(span);
        }
    }

    private void registerBatteryReceiver() {

        try {
            // Battery-changed is a sticky broadcast, so the receiver gets the current level as
            // soon as it is registered.
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            batteryReceiver = new BatteryReceiver();
            registerReceiver(batteryReceiver, filter);
        } catch (Throwable e) {
        }
    }

    private void bindClickListeners() {
        // Logs a Close status before finishing; closeButton2 finishes without logging.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("value", "Close");
                    EventTracker.logEvent("Clean_Memory_Status_New", map);
                } catch (Exception e){}
                finish();
                overridePendingTransition(R.anim.hold, R.anim.fade_out);
            }
        });

        closeButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.hold, R.anim.fade_out);
            }
        });

        cleanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    // Disabling further clicks keeps the same TimerTask from being scheduled
                    // twice, which Timer rejects with an exception.
                    cleanButton.setClickable(false);
                    startProgressTimer();
                    firstLayout.setVisibility(View.GONE);
                    secondLayout.setVisibility(View.VISIBLE);
                    if (isFbAd && (!hasShownAd)) {
                        hasShownAd = true;
                    }
                    HashMap<String, String> map = new HashMap<>();
                    map.put("value", "Clear");
                    EventTracker.logEvent("Clean_Memory_Status_New", map);

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        processRemContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // NEW_TASK is added and launch failures are ignored, so a missing target leaves
                // this screen open.
                Intent intent = new Intent(CleanMemoryActivity.this, TWebRedirectViewActivity.class);
                intent.putExtra("webUriString", adUrl);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (Throwable e) {
                }
            }
        });
    }

    /**
     * The first tick fires after 50 ms and then every 50 ms, so reaching 100 takes at least about
     * five seconds.
     */
    private void startProgressTimer() {
        if ((timer != null) && (timerTask != null)) {
            timer.schedule(timerTask, 50, 50);
        }
    }

    /**
     * Built during activity construction on the main thread, so handleMessage runs there and may
     * update views.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 100:
                    progress++;
                    // Before loading the counter shows progress; after loading it stops at the
                    // total, so with a total of 40 the text stays at 40 while the bar goes on to
                    // 100.
                    if (!isMemoryLoaded || progress <= releasedMemory ) {
                        memoryNumberText.setText(String.valueOf(progress));
                    }

                    // hold at 90 until the process list has been loaded
                    if (progress == 90 && !isMemoryLoaded) {
                        // Holds at 89: each tick to 90 is stepped back until the total arrives, so
                        // the bar cannot reach 100 early.
                        progress--;
                    }
                    progressBar.setProgress(progress);
                    // At 100 the processes are killed, the layouts swap, the final total is shown
                    // and both timer objects are cancelled so no more messages are sent.
                    if (progress == 100) {
                        killBackgroundApps();
                        cleanBeforeLayout.setVisibility(View.GONE);
                        cleanAfterLayout.setVisibility(View.VISIBLE);
                        memoryNumberText.setText(String.valueOf(releasedMemory));

                        timerTask.cancel();
                        timer.cancel();

                    }
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };
    Timer timer = new Timer();
    /**
     * Runs on the timer's own thread and only posts message 100, leaving all view work to the
     * handler.
     */
    TimerTask timerTask = new TimerTask() {

        @Override
        public void run() {
            Message message = new Message();
            message.what = 100;
            handler.sendMessage(message);

        }
    };

    /**
     * Works from the list sorted at load time, skipping null entries and empty package names.
     */
    public void killBackgroundApps() {
        ActivityManager activityMgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if ((activityMgr != null) && (processList != null)) {
            for (ProcessInfo info : processList) {
                if (info != null && !TextUtils.isEmpty(info.getPackName())) {
                    activityMgr.killBackgroundProcesses(info.getPackName());
                }
            }
        }
    }



    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Cancelling here stops ticks if the screen closes mid-progress.
            timerTask.cancel();
            timer.cancel();
            HashMap<String, String> map = new HashMap<>();
            if (isFbAd) {
                map.put("value", "FB");
            } else {
                map.put("value", "Local");
            }
            EventTracker.logEvent("Clean_Memory_AD_Type", map);
            unregisterReceiver(homeReceiver);
            EventBus.getDefault().unregister(this);
            // Battery receiver goes last: it may already have unregistered itself on low battery,
            // and the exception unregisterReceiver then throws is caught with no later step left
            // to skip.
            unregisterReceiver(batteryReceiver);
        } catch (Throwable e) {
        }

    }

    /**
     * Closing system dialogs carries a reason extra; only "homekey" closes this screen, while
     * "recentapps", other reasons and a missing reason do nothing.
     */
    class HomeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");

                if (reason != null) {
                    // home键
                    if (reason.equals("homekey")) {
                        finish();
                        overridePendingTransition(R.anim.hold, R.anim.fade_out);
                    } else if (reason.equals("recentapps")) {

                    }
                }

            }
        }

    }

    class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                String action = intent.getAction();
                if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    // Missing extras default to level 0 and scale 100, which gives 0 percent and
                    // so counts as low.
                    int level = intent.getIntExtra("level", 0);
                    int scale = intent.getIntExtra("scale", 100);
                    // Charge percentage, for example level 25 of scale 50 gives 50.
                    int percent = level * 100 / scale;
                    if (percent < 30) {
                        isBatteryLow = true;
                        // Content is set here because updateTipView's battery branch changes only
                        // the icon, title and button; span bounds follow the same "N"/"%" rule as
                        // the memory tip.
                        String text = getResources().getString(R.string.tip_battery_content);
                        int start = text.indexOf("N");
                        text = text.replace("N", String.valueOf(percent));
                        SpannableString span = new SpannableString(text);
                        TextAppearanceSpan textSpan = new TextAppearanceSpan(CleanMemoryActivity.this, R.style.clear_memeory_number);
                        span.setSpan(textSpan, start, text.indexOf("%") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tipContent.setText(span);
                        updateTipView();
                        // Unregisters after the first low reading, so the tip is switched once.
                        unregisterReceiver(batteryReceiver);
                    }
                }
            } catch (Throwable e) {
            }
        }
    }

}
