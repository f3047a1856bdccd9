/*
 * Shows a list of recommended apps built from ten fixed entries, dropping each one whose package
 * is already installed, and sets the list height so that every row is shown. Taps arrive through
 * the adapter's item callback. With a network connection the tap opens the entry's link in a
 * redirect activity and logs an event; without one it logs a different event and shows the tip
 * layout. A row tap never asks the listener to dismiss; only the close button does, after hiding
 * the tip.
 */
package com.zennovan.locker.applock.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennovan.locker.R;
import com.zennovan.locker.Utils.ScreenUtils;
import com.zennovan.locker.activity.TWebRedirectViewActivity;
import com.zennovan.locker.applock.model.AppsRecommendInfo;
import com.zennovan.locker.ads.EventTracker;
import com.fotoable.comlib.TCommUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class AppsRecommdView extends FrameLayout{
    /**
     * Called only by the close button; it may be null, and the call site checks.
     */
    private OnAppsRecommdListener listener;
    private ListView appsListView;
    private AppsRecommendAdapter adapter;
    private ImageView cancelButton;
    /**
     * No-network notice shown by a row tap; hidden by cancelText, the close button or hideTip.
     */
    private RelativeLayout tipLayout;
    private TextView cancelText ;

    public void setAppsRecommdListener(OnAppsRecommdListener listener){
        this.listener=listener;
    }

    /**
     * Only the one-argument and three-argument forms exist; both run initView after super.
     */
    public AppsRecommdView(Context context) {
        super(context);
        initView();
    }

    public AppsRecommdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Children must be looked up after the inflate with attachToRoot true. loadRecommendApps needs
     * appsListView and tipLayout, and both bind methods need their views, so this order and these
     * layout ids are required.
     */
    public void initView(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_apps_recommd, this, true);
        cancelButton=(ImageView)findViewById(R.id.img_cancel);
        appsListView=(ListView)findViewById(R.id.lis_recommed_apps);
        tipLayout=(RelativeLayout)findViewById(R.id.rel_tip);
        cancelText=(TextView)findViewById(R.id.txt_cacel);
        bindCloseClick();
        loadRecommendApps();
        bindCancelClick();

    }
    /**
     * Hides only the tip, leaving the list open.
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
     * Entries carry logo types 0 to 9 in a fixed order and are kept only when their package is
     * missing, so the list has from zero to ten rows.
     */
    private void loadRecommendApps() {
        ArrayList<AppsRecommendInfo> list = new ArrayList<AppsRecommendInfo>();

        AppsRecommendInfo info = new AppsRecommendInfo();
        info.setAppLogoType(0);
        info.setAppsName(getResources().getString(R.string.battery_doctor_name));
        info.setAppsContent(getResources().getString(R.string.battery_doctor_content));
        info.setPackName("cm.du.go.battery.saver");
        info.setUrl("https://ad.apps.fm/vUHJQHnauh26wGzm0_fsW6xsiyXYDKqCWbGo6dDpMMmi2YeLOaRg3pGQAih3Bj_ItZnvvD73kmetjHVpwH8CpVWpG8PDcFxUyxdaoQfsF6I");
        if(!ScreenUtils.isAppInstalled(getContext(), "cm.du.go.battery.saver")){
            list.add(info);
        }

        AppsRecommendInfo info1 = new AppsRecommendInfo();
        info1.setAppLogoType(1);
        info1.setAppsName(getResources().getString(R.string.pip_launcher_name));
        info1.setAppsContent(getResources().getString(R.string.pip_launcher_content));
        info1.setPackName("cm.theme.wallpaper.hola.launcher");
        info1.setUrl("https://ad.apps.fm/vVIZI4Bdlhd1MvAIlKnpxxsSn3abSYn_pva0dqrMCA7mJL5wrwDIrdSxEnjZW69yWySB4uP-5RbnS6XoIp-_njNHHJ1tGaVQKVTr7ECP6E5MV1rL1eew5eXfsxjHLt3C");
        if(!ScreenUtils.isAppInstalled(getContext(), "cm.theme.wallpaper.hola.launcher")){
            list.add(info1);
        }

        AppsRecommendInfo info2 = new AppsRecommendInfo();
        info2.setAppLogoType(2);
        info2.setAppsName(getResources().getString(R.string.you_makeup_name));
        info2.setAppsContent(getResources().getString(R.string.you_makeup_content));
        info2.setPackName("com.zennovan.makeup");
        info2.setUrl("https://ad.apps.fm/MKRcs9u6sAumQX0susrl2K5px440Px0vtrw1ww5B54y4kEq2sTb85-nRSVWCa-omvG4mdfvTRRbO5D1aPMS8pFWpG8PDcFxUyxdaoQfsF6I");
        if(!ScreenUtils.isAppInstalled(getContext(), "com.zennovan.makeup")){
            list.add(info2);
        }

        AppsRecommendInfo info3 = new AppsRecommendInfo();
        info3.setAppLogoType(3);
        info3.setAppsName(getResources().getString(R.string.beauty_cam_name));
        info3.setAppsContent(getResources().getString(R.string.beauty_cam_content));
        info3.setPackName("com.zennovan.selfieplus");
        info3.setUrl("https://ad.apps.fm/JR1k6dKlq5KZCd3djtzXD65px440Px0vtrw1ww5B54wcQmnejlN_3kHJaupFshwGPa-n6PvhWhPC3DkcPOu1r0lGbz9Q34D_r37_7chWOyY");
        if(!ScreenUtils.isAppInstalled(getContext(), "com.zennovan.selfieplus")){
            list.add(info3);
        }

        AppsRecommendInfo info4 = new AppsRecommendInfo();
        info4.setAppLogoType(4);
        info4.setAppsName(getResources().getString(R.string.photo_collage_name));
        info4.setAppsContent(getResources().getString(R.string.photo_collage_content));
        info4.setPackName("com.instamag.activity");
        info4.setUrl("https://ad.apps.fm/0ViophD9Ng9lkxByUBsAjK5px440Px0vtrw1ww5B54z_bcrsCgDc_LYJQVS16x9EcSPO1MlTyOBvrW9s3JhOz1WpG8PDcFxUyxdaoQfsF6I");
        if(!ScreenUtils.isAppInstalled(getContext(), "com.instamag.activity")){
            list.add(info4);
        }

        AppsRecommendInfo info5 = new AppsRecommendInfo();
        info5.setAppLogoType(5);
        info5.setAppsName(getResources().getString(R.string.foto_rus_name));
        info5.setAppsContent(getResources().getString(R.string.foto_rus_content));
        info5.setPackName("com.wantu.activity");
        info5.setUrl("https://ad.apps.fm/P8imClF_4JiO3Srigrmmf65px440Px0vtrw1ww5B54xWMWvPSCQPg_R0hwIvilp5xmJFsJpSzkOQeb-qmt3g_p71OOWqrzIIc4_8vgyMru4");
        if(!ScreenUtils.isAppInstalled(getContext(), "com.wantu.activity")){
            list.add(info5);
        }

        AppsRecommendInfo info6 = new AppsRecommendInfo();
        info6.setAppLogoType(6);
        info6.setAppsName(getResources().getString(R.string.insta_beauty_name));
        info6.setAppsContent(getResources().getString(R.string.insta_beauty_content));
        info6.setPackName("com.zennovan.fotobeauty");
        info6.setUrl("https://ad.apps.fm/N4o8t0QuEw14u7fB_viS-q5px440Px0vtrw1ww5B54yRq5yycRabt2HbxOm1c-vvWmtSh8wpbeg1paNRFIclJlWpG8PDcFxUyxdaoQfsF6I");
        if(!ScreenUtils.isAppInstalled(getContext(), "com.zennovan.fotobeauty")){
            list.add(info6);
        }

        AppsRecommendInfo info7 = new AppsRecommendInfo();
        info7.setAppLogoType(7);
        info7.setAppsName(getResources().getString(R.string.pip_camera_name));
        info7.setAppsContent(getResources().getString(R.string.pip_camera_content));
        info7.setPackName("com.pipcamera.activity");
        info7.setUrl("https://ad.apps.fm/9Nc0SqzFmJ1ljvEZa9e9jK5px440Px0vtrw1ww5B54xNK9z491D6XdiiT2B2I3T7NSTrpxGsWfobIurMUQBFVFWpG8PDcFxUyxdaoQfsF6I");
        if(!ScreenUtils.isAppInstalled(getContext(), "com.pipcamera.activity")){
            list.add(info7);
        }

        AppsRecommendInfo info8 = new AppsRecommendInfo();
        info8.setAppLogoType(8);
        info8.setAppsName(getResources().getString(R.string.kuvi_video_name));
        info8.setAppsContent(getResources().getString(R.string.kuvi_video_content));
        info8.setPackName("com.zennovan.videoeditor");
        info8.setUrl("https://ad.apps.fm/t8akO4vStTqUTa6bKowA865px440Px0vtrw1ww5B54xOo5hN7oifMFJV1CrIlUKXHW47N2igA3IOS0UOMrlqLkR1oaiGyWPsUiFDfNVl3GHwmGoCp43dyUyi8sCzsPeK");
        if(!ScreenUtils.isAppInstalled(getContext(), "com.zennovan.videoeditor")){
            list.add(info8);
        }

        AppsRecommendInfo info9 = new AppsRecommendInfo();
        info9.setAppLogoType(9);
        info9.setAppsName(getResources().getString(R.string.mobile_security_name));
        info9.setAppsContent(getResources().getString(R.string.mobile_security_content));
        info9.setPackName("cm.security.booster.applock");
        info9.setUrl("https://ad.apps.fm/ntp99F3OhCHaQbMabewvJ2CayLcG5WuVSIJTXmcu-4dpGHCyBdUw-gSGSxszKaIPsKQmuQuvqSb3V8vjqp8VzAtjUK6wsUW7tvm6YxbNDPNMV1rL1eew5eXfsxjHLt3C");
        if(!ScreenUtils.isAppInstalled(getContext(), "cm.security.booster.applock")){
            list.add(info9);
        }

        // Size the list to fit all rows
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)appsListView.getLayoutParams();
        if(params!=null){
            // Each row is given 90dp, converted to pixels, so seven remaining entries give a
            // height of seven times that value and an empty list gives a height of 0.
            params.height = list.size()*ScreenUtils.dpToPx(getContext(),90.0F);
            appsListView.setLayoutParams(params);
        }
        adapter = new AppsRecommendAdapter(getContext(), list);
        // Row taps are handled here from the adapter's callback instead of through an
        // OnItemClickListener on the ListView.
        adapter.setListener(new AppsRecommendAdapter.OnAppsItemClickListener() {
            @Override
            public void onAppsItemClick(AppsRecommendInfo info) {
                // Any exception, for example from a null tipLayout or a failed network check, is
                // swallowed so the tap has no effect.
                try{
                    if (TCommUtil.checkNetWorkConnection(getContext())) {
                        // The link is opened before the tap is logged, and the view stays on
                        // screen afterwards.
                        openWebUrl(info.getUrl());
                        HashMap<String, String> map = new HashMap<>();
                        map.put("packName", info.getPackName());
                        EventTracker.logEvent("ReAppClick", map);
                    } else {
                        EventTracker.logEvent("ReAppClickNoNet");
                        tipLayout.setVisibility(View.VISIBLE);
                    }
                }catch(Exception e){}
            }
        });

        appsListView.setAdapter(adapter);
    }
    /**
     * Null or empty URLs are ignored. NEW_TASK lets a non-activity context start the redirect
     * activity, CLEAR_TASK clears that task first, and a failed start is printed rather than
     * rethrown.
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
     * Hides the tip before calling the listener, so a reused view does not reappear with the
     * notice still showing.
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
     * Lets callers hide the notice without dismissing the view; does nothing before initView has
     * found the layout.
     */
    public void hideTip(){
        if (tipLayout != null) {
            tipLayout.setVisibility(GONE);
        }
    }

    /**
     * This view only ever calls onDismiss with false.
     */
    public static interface OnAppsRecommdListener{
        public void onDismiss(boolean toMain);
    }

}
