/*
 * Shows a full-screen panel of recommended apps over a background bitmap that callers can set,
 * listing only those of six fixed entries whose package is not installed. A tap on a row, or on a
 * row's inner view through the adapter callback, opens the entry's link in a redirect activity
 * when the network is up. It then logs a tracking event, asks the listener to dismiss and posts an
 * AdEvent named "unLockViewForRecomm" on the default EventBus; with no network it shows the tip
 * layout instead. While attached, the view is subscribed on EventBus, so an
 * "AppsRecommViewClickBack" event closes it the same way the close button does.
 */
package com.zennovan.locker.applock.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennovan.locker.R;
import com.zennovan.locker.Utils.ScreenUtils;
import com.zennovan.locker.activity.TWebRedirectViewActivity;
import com.zennovan.locker.applock.model.AdEvent;
import com.zennovan.locker.applock.model.AppsRecommendInWeatherInfo;
import com.zennovan.locker.ads.EventTracker;
import com.fotoable.comlib.TCommUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * All constructors funnel into initView, so every child reference below is set before any handler
 * can run.
 */
public class AppsRecommdBigPicView extends FrameLayout{
    /**
     * Receives onDismiss(false) from the close button, the back event and a successful row click;
     * it may stay null, and each caller checks before use.
     */
    private OnAppsRecommdListener listener;
    private ListView appsListView;
    /**
     * Built in loadRecommendApps; the row click handler uses its count to bound positions and its
     * getItem to fetch the tapped entry.
     */
    private WeatherRecommendAdapter appsAdapter;
    private ImageView cancelButton;
    /**
     * No-network notice: made visible by a row tap without connection, hidden again by cancelText,
     * the close button or the back event.
     */
    private RelativeLayout tipLayout;
    private TextView cancelText ;
    /**
     * Target of setBackgroundImage; nothing else in this view changes it.
     */
    private ImageView backgroundView;

    public void setAppsRecommdListener(OnAppsRecommdListener listener){
        this.listener=listener;
    }

    /**
     * Passes a null AttributeSet down the chain so inflation happens in one place.
     */
    public AppsRecommdBigPicView(Context context) {
        this(context, null);
    }

    /**
     * The form used when the view is inflated from XML; it adds the default style of 0 and
     * delegates.
     */
    public AppsRecommdBigPicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initView runs after super so that inflating into this FrameLayout and findViewById both work
     * on a fully constructed view.
     */
    public AppsRecommdBigPicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration happens on attach and is undone in onDetachedFromWindow. Any exception from
        // register, such as the one EventBus throws for a second registration, is ignored.
        try {
            EventBus.getDefault().register(this);
        }catch (Exception e){}
    }

    /**
     * Inflates with this as root and attachToRoot true, so the children become direct content of
     * this view; every findViewById must come after the inflate, and the bind methods need the
     * cancel views to exist in the layout or they fail with a null reference.
     */
    public void initView(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_apps_recommd_bigpic, this, true);
        backgroundView=(ImageView)findViewById(R.id.bgView);
        cancelButton=(ImageView)findViewById(R.id.img_cancel);
        appsListView=(ListView)findViewById(R.id.lis_recommed_apps);
        tipLayout=(RelativeLayout)findViewById(R.id.rel_tip);
        cancelText=(TextView)findViewById(R.id.txt_cacel);
        bindCloseClick();
        loadRecommendApps();
        bindCancelClick();

    }
    /**
     * Runs on the main thread because it changes view visibility. Only the name
     * "AppsRecommViewClickBack", matched ignoring case, has an effect; null, empty or other names
     * are logged and ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdEvent event) {
        Log.i("aaa", "apps recomm view receiveName:" + event.name);
        if (!TextUtils.isEmpty(event.name)) {
            if (event.name.equalsIgnoreCase("AppsRecommViewClickBack")) {
                if (tipLayout != null) {
                    tipLayout.setVisibility(GONE);
                }
                if(listener!=null){
                    listener.onDismiss(false);
                }
            }
        }
    }

    /**
     * A null bitmap leaves the current image in place instead of clearing it; calls made before
     * initView has found the view are ignored too.
     */
    public void setBackgroundImage(Bitmap bitmap){
        if ( null==bitmap || backgroundView==null){
            return;
        }
        backgroundView.setImageBitmap(bitmap);
    }
    /**
     * Hides only the tip; the panel itself stays open.
     */
    private void bindCancelClick(){
        cancelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                tipLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Entries are added in a fixed order with logo types 0 to 5, each one only if its package is
     * missing, so the list holds from zero to six rows. For example, if the second and fourth
     * packages are installed, four rows remain and the battery entry sits at position 1, not 2.
     * The adapter and the click handlers both read this same list.
     */
    private void loadRecommendApps() {
        ArrayList<AppsRecommendInWeatherInfo> list = new ArrayList<AppsRecommendInWeatherInfo>();
        AppsRecommendInWeatherInfo info = new AppsRecommendInWeatherInfo();
        info.setAppLogoType(0);
        info.setAppsName(getResources().getString(R.string.applock_name));
        info.setAppsContent(getResources().getString(R.string.applock_content));
        info.setPackName("com.zennovan.applock");
        info.setUrl("https://ad.apps.fm/G9youwCkZwTWgA5NjhDuTK5px440Px0vtrw1ww5B54yZhYEIEzdcxCOnyV6RFyDJ0O-QcHkoER-d_jbYUko8y1G_0SAcXcgP2yP7eEUTQ4VMV1rL1eew5eXfsxjHLt3C");
        if(!ScreenUtils.isAppInstalled(getContext(), "com.zennovan.applock")){
            list.add(info);
        }

        AppsRecommendInWeatherInfo info1 = new AppsRecommendInWeatherInfo();
        info1.setAppLogoType(1);
        info1.setAppsName(getResources().getString(R.string.antivirus_name));
        info1.setAppsContent(getResources().getString(R.string.antivirus_content));
        info1.setPackName("cm.clean.master.ram.du.speed.booster");
        info1.setUrl("https://ad.apps.fm/MAcKe7e9lvvlvTn1XYVBZ7o7QfypaP0Jq7Agnq0HDYnD8QvtBCzBKTDQLwzxrtdxb2tP1Zmfn6DaRMnZRbm36tDvkHB5KBEfnf422FJKPMtRv9EgHF3ID9sj-3hFE0OFXikRUX32B5zq2uaLq-jFYw");
        if(!ScreenUtils.isAppInstalled(getContext(), "cm.clean.master.ram.du.speed.booster")){
            list.add(info1);
        }

        AppsRecommendInWeatherInfo info2 = new AppsRecommendInWeatherInfo();
        info2.setAppLogoType(2);
        info2.setAppsName(getResources().getString(R.string.battery_name));
        info2.setAppsContent(getResources().getString(R.string.battery_content));
        info2.setPackName("cm.du.go.battery.saver");
        info2.setUrl("https://ad.apps.fm/tH2T8P4tNlKHWl8mapfvNaxsiyXYDKqCWbGo6dDpMMmi2YeLOaRg3pGQAih3Bj_IFDJIUYNThRTEmGUSL3HtX05JkWQB16ja_fPwHp5EH1Kpdg3-rfdrX1soUzRcpklG");
        if(!ScreenUtils.isAppInstalled(getContext(), "cm.du.go.battery.saver")){
            list.add(info2);
        }

        AppsRecommendInWeatherInfo info3 = new AppsRecommendInWeatherInfo();
        info3.setAppLogoType(3);
        info3.setAppsName(getResources().getString(R.string.security_name));
        info3.setAppsContent(getResources().getString(R.string.security_content));
        info3.setPackName("cm.security.booster.applock");
        info3.setUrl("https://ad.apps.fm/xYJ5r78iLACP1BpQrh1tpGCayLcG5WuVSIJTXmcu-4dpGHCyBdUw-gSGSxszKaIPTqMTnTsBNoru92O5mZszwvx02bRCJF7Kz_MDUHEY4-kgYeG-7AKhXWrXknseGMVw");
        if(!ScreenUtils.isAppInstalled(getContext(), "cm.security.booster.applock")){
            list.add(info3);
        }

        AppsRecommendInWeatherInfo info4 = new AppsRecommendInWeatherInfo();
        info4.setAppLogoType(4);
        info4.setAppsName(getResources().getString(R.string.keyboard_name));
        info4.setAppsContent(getResources().getString(R.string.keyboard_content));
        info4.setPackName("com.emoji.input.gif.theme.keyboard");
        info4.setUrl("https://ad.apps.fm/kktJRfLAb50ABpboE9j9Aq5px440Px0vtrw1ww5B54zY4NlYw3LGXK8XrIj9oRONldly9YYdb6sRLDvdSxx8FVuv-gm-xsrvsVc34BIEhOADyNfv65J4hnIx71BTzp62ztFmxIOfQeP0RIwQPw2OYQ");
        if(!ScreenUtils.isAppInstalled(getContext(), "com.emoji.input.gif.theme.keyboard")){
            list.add(info4);
        }

        AppsRecommendInWeatherInfo info5 = new AppsRecommendInWeatherInfo();
        info5.setAppLogoType(5);
        info5.setAppsName(getResources().getString(R.string.wallpaper_name));
        info5.setAppsContent(getResources().getString(R.string.wallpaper_content));
        info5.setPackName("zedge.pinterest.images.background.hd.pictures");
        info5.setUrl("https://ad.apps.fm/j2-Igyrg06kPzXOWYSTi-tWSR4yge3d4grw__Z6z6thqMGKnNId7xRH8Z-s60FMi7nmt93xm6DqglWmJGhei-SBJu8sa-u9g_Bsm8Gft6UaxwPMDmS8dz85-m29H0tGq");
        if(!ScreenUtils.isAppInstalled(getContext(), "zedge.pinterest.images.background.hd.pictures")){
            list.add(info5);
        }

        appsAdapter = new WeatherRecommendAdapter(getContext(),list);
        // A tap on a row's down view takes the same path as a tap on the row.
        appsAdapter.setListener(new WeatherRecommendAdapter.OnWeatherItemClickListener() {
            @Override
            public void onWeatherItemClick(AppsRecommendInWeatherInfo info) {
                // The adapter reports the entry rather than its position, so its index in the
                // backing list is looked up. performItemClick with a null view then runs the
                // OnItemClickListener set below.
                int position = list.indexOf(info);
                ((ListView) findViewById(R.id.lis_recommed_apps)).performItemClick(null, position, position);
            }
        });
        appsListView.setAdapter(appsAdapter);
        appsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Keeps getItem inside the adapter's range when a position arrives from
                // performItemClick.
                if (position < appsAdapter.getCount()) {
                    try{
                        // The link is opened only when a connection exists; otherwise the tip
                        // layout explains why nothing happened.
                        if (TCommUtil.checkNetWorkConnection(getContext())) {
                            AppsRecommendInWeatherInfo info = (AppsRecommendInWeatherInfo) appsAdapter.getItem(position);
                            // Opening the link, logging, dismissing and posting the event happen
                            // in this order, and all of it runs before any exception can skip the
                            // remaining steps.
                            openWebUrl(info.getUrl());
                            HashMap<String, String> map = new HashMap<>();
                            map.put("packName", info.getPackName());
                            EventTracker.logEvent("ReAppClick", map);
                            if(listener!=null){
                                listener.onDismiss(false);
                            }
                            // Posted after onDismiss so that subscribers react once the listener
                            // has been told to close.
                            AdEvent event=new AdEvent();
                            event.name="unLockViewForRecomm";
                            EventBus.getDefault().post(event);
                        } else {
                            EventTracker.logEvent("ReAppClickNoNet");
                            tipLayout.setVisibility(View.VISIBLE);
                        }
                    }catch(Exception e){

                    }

                }
            }
        });

    }
    /**
     * Null or empty URLs do nothing. NEW_TASK lets a non-activity context start the redirect
     * activity, and together with CLEAR_TASK it clears that task before the activity starts; a
     * failed start is printed, not rethrown.
     */
    private void openWebUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent it = new Intent(getContext(), TWebRedirectViewActivity.class);
            it.putExtra("webUriString", url);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            try {
                getContext().startActivity(it);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Closing hides the tip first so it is not left showing if the same view is displayed again,
     * then asks the listener to dismiss.
     */
    private void bindCloseClick(){
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tipLayout != null) {
                    tipLayout.setVisibility(GONE);
                }
                if(listener!=null){
                    listener.onDismiss(false);
                }
            }
        });
    }

    /**
     * Drops the list reference and ends the EventBus subscription made on attach, so back events
     * stop arriving once the view leaves the window. Unregister errors are printed and do not stop
     * detaching.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (appsListView != null) {

            appsListView = null;
        }
        try {
            EventBus.getDefault().unregister(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Every call in this view passes false for toMain.
     */
    public static interface OnAppsRecommdListener{
        public void onDismiss(boolean toMain);
    }

}
