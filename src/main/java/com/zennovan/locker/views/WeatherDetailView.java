/*
 * Displays the current weather, an hourly forecast strip and a multi-day temperature and wind
 * trend. These are filled from WeatherManager's stored data at construction, and one section is
 * re-filled whenever one of three weather broadcasts arrives. initView inflates the layout, finds
 * the child views, wires the buttons and the gift and news listeners, registers the receiver and
 * binds all three sections, so the view fields must be set before any bind method runs. The
 * recommended-apps panel and the GifTuBe list are overlay children that slide in and are removed
 * after a slide-out. EventBus ad and close events reach this view only while it is attached.
 */
package com.zennovan.locker.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennovan.locker.R;
import com.zennovan.locker.Utils.FontUtils;
import com.zennovan.locker.Utils.LogStub;
import com.zennovan.locker.Utils.ScreenUtils;
import com.zennovan.locker.prefs.PrefKeys;
import com.zennovan.locker.prefs.SharedPrefs;
import com.zennovan.locker.applock.model.AdEvent;
import com.zennovan.locker.applock.model.EventMessage;
import com.zennovan.locker.applock.view.AppsRecommdBigPicView;
import com.zennovan.locker.ads.EventTracker;
import com.zennovan.locker.giftube.view.GifTuBeListView;
import com.zennovan.locker.service.WeatherService;
import com.zennovan.locker.theme.ThemeImageLoader;
import com.zennovan.locker.weather.HourWeatherAdapter;
import com.zennovan.locker.weather.WeatherManager;
import com.zennovan.locker.weather.WeatherModel;
import com.zennovan.locker.weather.WeatherSelectCityActivity;
import com.fotoable.comlib.TCommUtil;
import com.fotoable.comlib.ui.HorizontalListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 天气详细
 * 
 */

public class WeatherDetailView extends FrameLayout {

    /**
     * Host callbacks. onCancel is fired by the cancel button, and onCitySelected is fired right
     * after the setup button has asked for the city-selection activity to start.
     */
    public interface WeatherDetailListener {
        void onCancel();

        void onCitySelected();
    }

    private TextView tempText;
    private ImageView tempIcon;
    private TextView detailText;
    private TextView tempRangeText;

    private LinearLayout hourRootLayout;
    private HorizontalListView hourListView;

    private RelativeLayout forecastRootLayout;
    private HelveticalTimeTextView windDegText;
    private HelveticalTimeTextView windSpeedText;
    private HelveticalTimeTextView pressureText;
    private TextView pressureLabel;

    private HelveticalTimeTextView humidityText;
    private TextView humidityLabel;

    private TLocationView locationView;

    /**
     * Optional. Every call site checks it for null, so a view with no listener simply ignores
     * cancel and reports no city selection.
     */
    private WeatherDetailListener listener;

    // 0: automatic by locale, 1: Celsius, 2: Fahrenheit
    private int tempUnit = 0;

    private ScrollView scrollView;

    private WeatherTempLineView tempLineView;
    private LinearLayout lineContainer;
    private LinearLayout weatherContainer;
    private LinearLayout speedLineContainer;

    private ImageView cancelButton;
    private ImageView setupButton;

    /**
     * The minutes and seconds are literal "00:00" text, since digits are not pattern letters.
     * Formatting a time of 13:30 therefore gives an hour of 13:00:00, and parsing needs that
     * literal suffix. Both hourly entries and placeholder entries use this format.
     */
    private SimpleDateFormat hourFormat = new SimpleDateFormat("yyyy-MM-dd HH:00:00");
    /**
     * Parses daily weatherTime values in setWeatherLine. Placeholder entries formatted with
     * hourFormat still parse, because DateFormat.parse(String) reads from the start and ignores
     * the trailing ":00".
     */
    private SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * The month is printed without padding and the day is padded to two digits. This labels every
     * trend column except the first.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("M/dd");
    /**
     * Assigned only in initView, and requestWeatherIfStale measures the elapsed time from it.
     */
    private long firstRequestTime;
    private FrameLayout adContentLayout;
    private Ad2VPWeatherAdView adView;
    private RelativeLayout adRootLayout;
    /**
     * Package-private so AppsRecommdClickListener can animate it. Each showAppsRecommend call
     * replaces it, and the dismiss animation sets it back to null when it ends.
     */
    AppsRecommdBigPicView appsRecommdView;
    /**
     * Each ad's views are resized at most once. After a flag is set, later load events skip that
     * ad.
     */
    private boolean fbAdSized = false;
    private boolean baiduAdSized = false;
    /**
     * The host sets this through setCurrentVpIndex. Only the value 2 makes a finished ad load show
     * its page at once.
     */
    private int currentVpIndex = 1;
    private WeatherManager weatherManager;
    /**
     * Set while weatherReceiver is registered, so onAttachedToWindow registers it again after a
     * detach.
     */
    private boolean receiverRegistered = false;
    /**
     * Given to each new recommend panel as its background, so it must be set before the panel
     * opens to have any effect.
     */
    private Bitmap bgBitmap;
    /**
     * Set by GifTuBeClickListener and cleared by hideGifTuBeList once the slide-out ends.
     */
    GifTuBeListView gifTuBeListView;

    public WeatherDetailView(Context context) {
        super(context);
        initView();
    }

    public WeatherDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Order matters here. tempUnit is read before any binding because bindTemp and bindDailyTemp
     * branch on it. The layout is inflated before findViewById. weatherManager exists before the
     * receiver is registered, because the receiver reads from it. The three bind calls come last,
     * since they use the view fields found above.
     */
    private void initView() {
        firstRequestTime =  System.currentTimeMillis();
        // This is the only place the preference is read, so a changed unit takes effect only in a
        // newly constructed view.
        tempUnit = SharedPrefs.getInt(PrefKeys.TEMP_UNIT, 0);

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the layout's views become children of this FrameLayout,
        // which is why the findViewById calls below can reach them.
        layoutInflater.inflate(R.layout.view_weather_detail, this, true);

        tempText = (TextView) findViewById(R.id.temp);
        tempIcon = (ImageView) findViewById(R.id.temp_iamge);
        detailText = (TextView) findViewById(R.id.temp_detail);
        tempRangeText = (TextView) findViewById(R.id.temp_max_min);

        hourListView = (HorizontalListView) findViewById(R.id.weather_hour_listview);

        windDegText = (HelveticalTimeTextView) findViewById(R.id.wind_deg);
        windSpeedText = (HelveticalTimeTextView) findViewById(R.id.wind_speed);
        pressureText = (HelveticalTimeTextView) findViewById(R.id.pressure);
        humidityText = (HelveticalTimeTextView) findViewById(R.id.weather_humidity);
        pressureLabel = (TextView) findViewById(R.id.weather_pressure_text);
        humidityLabel = (TextView) findViewById(R.id.weather_humidity_text);

        scrollView = (ScrollView) findViewById(R.id.scrollview);

        tempLineView = (WeatherTempLineView) findViewById(R.id.weather_trend_view);
        lineContainer = (LinearLayout) findViewById(R.id.lin_weather_line);
        weatherContainer = (LinearLayout) findViewById(R.id.lin_weather);
        speedLineContainer = (LinearLayout) findViewById(R.id.lin_weather_speend_line);
        setupButton = (ImageView) findViewById(R.id.img_setup);

        adContentLayout = (FrameLayout) findViewById(R.id.lin_weather_ad_content);
        adView = (Ad2VPWeatherAdView) findViewById(R.id.weather_ad);

        // This font goes on the temperature, range and detail texts. setTypeface can later replace
        // it on the temperature text only.
        Typeface tf = FontUtils.getTypeface(getContext());
        tempText.setTypeface(tf);
        tempRangeText.setTypeface(tf);
        detailText.setTypeface(tf);

        bindCancelButton();
        initLocation();
        bindSetupButton();
        findViewById(R.id.img_gift).setOnClickListener(new AppsRecommdClickListener(this));
        findViewById(R.id.img_news).setOnClickListener(new GifTuBeClickListener(this));

        weatherManager = new WeatherManager(getContext());
        // Registering here lets broadcasts re-bind the view even before it is attached.
        // receiverRegistered then stops onAttachedToWindow from registering a second time.
        registerWeatherReceiver();

        // With no stored data, the current section hides its detail text, and the hourly and daily
        // sections fall back to placeholder lists.
        bindCurrentWeather(weatherManager.getCurrentWeather());
        bindHourWeather(weatherManager.getHourForecast());
        bindDailyTemp(weatherManager.getDailyForecast());

        reportNewsState();
    }

    /**
     * Logs "NewsAndGifView" with value "show" only when news is both supported and enabled;
     * otherwise it logs "hide". In the shown case it also logs "NewsView" with "showLogo".
     * Tracking exceptions are swallowed.
     */
    private void reportNewsState() {

        if (ScreenUtils.isNewsSupported() && ScreenUtils.isNewsEnabled(getContext())) {

            try {
                HashMap<String, String> dimensions = new HashMap<String, String>();
                dimensions.put("value", "show");
                EventTracker.logEvent("NewsAndGifView", dimensions);

                HashMap<String, String> logoDimensions = new HashMap<String, String>();
                logoDimensions.put("value", "showLogo");
                EventTracker.logEvent("NewsView", logoDimensions);
            } catch (Exception ee) {

            }


        } else {
            try {
                HashMap<String, String> dimensions = new HashMap<String, String>();
                dimensions.put("value", "hide");
                EventTracker.logEvent("NewsAndGifView", dimensions);
            } catch (Exception ee) {

            }
        }
    }

    /**
     * Each call builds a new panel and replaces the field, sets its background from bgBitmap,
     * wires the dismiss callback, and adds the panel as a clickable child left GONE. The click
     * listener then slides it in. A dismiss with isGoto set to true does nothing here, so the
     * panel stays in place.
     */
    final void showAppsRecommend() {
        appsRecommdView = new AppsRecommdBigPicView(getContext());
        appsRecommdView.setBackgroundImage(bgBitmap);

        appsRecommdView.setAppsRecommdListener(new AppsRecommdBigPicView.OnAppsRecommdListener() {
            @Override
            public void onDismiss(boolean isGoto) {

                if (!isGoto) {

                    final Animation slideRightOut = AnimationUtils.loadAnimation(getContext(),
                            R.anim.slide_right_out);
                    // The field may already be null if an earlier slide-out has finished and
                    // cleared it.
                    if (appsRecommdView != null) {
                        appsRecommdView.startAnimation(slideRightOut);
                        slideRightOut.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            // The view is hidden, removed and the field cleared only once the
                            // slide-out finishes, so the animation stays visible.
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                appsRecommdView.setVisibility(View.GONE);
                                removeView(appsRecommdView);
                                appsRecommdView = null;
                            }
                        });

                        // This event is posted as soon as the slide-out starts, not when it ends.
                        AdEvent event = new AdEvent();
                        event.name = "closeAppsRecommView";
                        EventBus.getDefault().post(event);
                    }

                }

            }
        });

        if(appsRecommdView != null) {
            addView(appsRecommdView);
            appsRecommdView.setClickable(true);
            // The panel stays GONE until AppsRecommdClickListener starts the slide-in and makes it
            // visible.
            appsRecommdView.setVisibility(GONE);

        }
    }

    /**
     * The load result comes back as an AdEvent named "Ad2VPWeatherAdView", which
     * onMessageEvent(AdEvent) handles.
     */
    public void loadAd() {
        adView.loadAd();

    }
    /**
     * Runs on the main thread. Only an event named "Ad2VPWeatherAdView" (in any case) with code 0
     * is acted on: the ad is sized and, on page 2, its current page is shown. Other codes are
     * ignored, and so are the open and close events this view posts for the recommend panel,
     * because their names differ.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdEvent event) {
        if (!TextUtils.isEmpty(event.name) && event.name.equalsIgnoreCase("Ad2VPWeatherAdView")) {
            if(event.code == 0) {
                adjustAdSize();

                if(currentVpIndex == 2 && adView != null) {
                    adView.showCurrentPage();
                }

            }


        }

    }

    /**
     * Both message names close the GifTuBe list in the same way. When no list is open, nothing
     * happens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage event) {
        if (!TextUtils.isEmpty(event.name) && event.name.equalsIgnoreCase("CloseGifTuBeListView")) {
            hideGifTuBeList();

        } else if (!TextUtils.isEmpty(event.name) && event.name.equalsIgnoreCase("unLockViewForNewsView")) {
            hideGifTuBeList();
        }

    }

    /**
     * Does nothing when no list is open. The list stays on screen until the slide-out ends, and
     * only then is it hidden, removed and the field cleared, so the next news click builds a fresh
     * list.
     */
    private void hideGifTuBeList() {
        if (gifTuBeListView != null) {
            final Animation slideRightOut = AnimationUtils.loadAnimation(getContext(),
                    R.anim.slide_right_out);
            gifTuBeListView.startAnimation(slideRightOut);
            slideRightOut.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    gifTuBeListView.setVisibility(View.GONE);

                    removeView(gifTuBeListView);
                    gifTuBeListView = null;
                }
            });

        }

    }

    /**
     * Sizes each ad image to the screen width minus 20dp, at a 300:157 aspect ratio, and makes its
     * content area 50dp taller than the image. Example, if dpToPx gives 3 px per dp on a 1080 px
     * wide screen: adWidth is 1080 − 60 = 1020, adHeight is 471 × 1020 / 900 = 533 after integer
     * division, and the content height is 150 + 533 = 683.
     */
    private void adjustAdSize() {

        try {
            // The ad container is shown the first time any ad has loaded.
            if (adContentLayout != null && adContentLayout.getVisibility() != View.VISIBLE) {
                adContentLayout.setVisibility(View.VISIBLE);
            }

            int adWidth = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dpToPx(getContext(), 20);
            // Multiplying before dividing keeps the integer result useful. Dividing 471 by 900
            // first would give 0.
            int adHeight = ScreenUtils.dpToPx(getContext(), 157) * adWidth / ScreenUtils.dpToPx(getContext(), 300);

            if (adView != null && adView.fbAdView != null && !fbAdSized) {
                // The flag is set before the layout changes, so if one of them throws (and the
                // catch below swallows it), the resize is not tried again.
                fbAdSized  = true;

                // The casts require the image's parent to be a RelativeLayout and the content's
                // params to be FrameLayout.LayoutParams, which is what the unqualified
                // LayoutParams means inside this FrameLayout subclass. A mismatch throws
                // ClassCastException, which the outer catch swallows.
                RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) adView.fbAdView.getNativeAdImg().getLayoutParams();
                imgParams.height = adHeight;
                imgParams.width = adWidth;
                adView.fbAdView.getNativeAdImg().setLayoutParams(imgParams);

                LayoutParams adContentlayoutParams = (LayoutParams) adView.fbAdView.getLinAdContent().getLayoutParams();
                adContentlayoutParams.height = ScreenUtils.dpToPx(getContext(), 50) + adHeight ;
                adContentlayoutParams.width = adWidth;
                adContentlayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                adView.fbAdView.getLinAdContent().setLayoutParams(adContentlayoutParams);

            }

            // Same sizing for the second ad view, tracked by its own flag, so the two are sized
            // independently on whichever load event first finds each one present.
            if (adView != null && adView.baiduAdView != null && !baiduAdSized) {
                baiduAdSized  = true;

                RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) adView.baiduAdView.getNativeAdImg().getLayoutParams();
                imgParams.height = adHeight;
                imgParams.width = adWidth;
                adView.baiduAdView.getNativeAdImg().setLayoutParams(imgParams);

                LayoutParams adContentlayoutParams = (LayoutParams) adView.baiduAdView.getLinAdContent().getLayoutParams();

                adContentlayoutParams.height = adHeight + ScreenUtils.dpToPx(getContext(), 50);
                adContentlayoutParams.width = adWidth;
                adContentlayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                adView.baiduAdView.getLinAdContent().setLayoutParams(adContentlayoutParams);

            }

        } catch (Throwable ee) {

        }
    }

    /**
     * Opens WeatherSelectCityActivity with isFromBox set to true. NEW_TASK lets the start work
     * when the view's context is not an Activity, and CLEAR_TASK clears that task first.
     * onCitySelected fires once the start has been requested, before the user has picked anything.
     * Exceptions are only printed.
     */
    private void bindSetupButton() {
        if (setupButton != null) {
            setupButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    try {
                        Intent it = new Intent(getContext(), WeatherSelectCityActivity.class);
                        it.putExtra("isFromBox", true);
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        getContext().startActivity(it);

                        if (listener != null) {
                            listener.onCitySelected();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void scrollToTop() {
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Threshold of 3600000 ms, which is one hour measured from construction. A call 59 minutes in
     * does nothing, and a call at 61 minutes restarts the weather request. firstRequestTime is not
     * updated here, so every call after the first hour requests again.
     */
    public void requestWeatherIfStale() {

        long currentTime = System.currentTimeMillis();
        LogStub.reportError("WeatherDetailView", "WeatherDetailView  firstRequestWeatherDate:" + firstRequestTime + "  --  currentTime:" + currentTime);
        if (currentTime -  firstRequestTime  >= 3600000L) {

            try {
                //request
                WeatherService.cancelRequest(getContext());
                WeatherService.startRequest(getContext());

                Log.v("WeatherDetailView", "WeatherDetailView   startRequestWeather");

            } catch (Exception ex) {
                ex.printStackTrace();

            }

        }
    }

    /**
     * Only when auto-location is off does it show the stored location, and a missing or empty
     * value gives empty text. With auto-location on, the location view keeps whatever text it
     * already has.
     */
    private void initLocation() {
        locationView = (TLocationView) findViewById(R.id.location);
        boolean autoLocation = SharedPrefs.getBoolean("AutoLocation", true);
        if (!autoLocation) {
            String location = SharedPrefs.getString("CurrentLocation", "");
            if (!TextUtils.isEmpty(location)) {
                locationView.setText(location);
            } else {
                locationView.setText("");
            }
        }
    }

    /**
     * Affects only the temperature text. A null argument is ignored, so the font set in initView
     * stays.
     */
    public void setTypeface(Typeface typeface) {
        if (typeface != null) {
            tempText.setTypeface(typeface);
        }
    }

    public void setWeatherDetailListener(WeatherDetailListener l) {
        listener = l;
    }

    /**
     * There is no null check, so the layout must contain btn_cancel or construction fails here.
     */
    private void bindCancelButton() {
        cancelButton = (ImageView) this.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * Unit 0 picks Celsius for a simplified-Chinese locale and Fahrenheit otherwise. The int cast
     * truncates toward zero: 21.7 shows as "21°C" and −3.6 as "-3°C". Any other tempUnit value
     * leaves the text as it was.
     */
    private void bindTemp(TextView tv, WeatherModel model) {
        if (tempUnit == 0) {
            if (TCommUtil.WTIsSimpleChinese()) {
                tv.setText((int) model.temp_c + "°C");
            } else {
                tv.setText((int) WeatherModel.celsiusToFahrenheit(model.temp_c) + "°F");
            }
        } else if (tempUnit == 1) {
            tv.setText((int) model.temp_c + "°C");
        } else if (tempUnit == 2) {
            tv.setText((int) WeatherModel.celsiusToFahrenheit(model.temp_c) + "°F");
        }
    }

    /**
     * A null model only hides the detail text, and every other field keeps its previous values. An
     * exception part way through leaves the fields set before it updated, and is only printed.
     */
    private void bindCurrentWeather(WeatherModel model) {

        try {
            if (model != null) {

                bindTemp(tempText, model);

                String assetsWeatherPath = "assets://weather/" + model.icon + ".png";
                Bitmap weatherBitmap = ThemeImageLoader.loadBitmap(getContext(), null, assetsWeatherPath);
                tempIcon.setImageBitmap(weatherBitmap);

                detailText.setText(model.weatherDes);
                detailText.setVisibility(VISIBLE);

                windSpeedText.setText(windBeaufortDesc(model.wind_kph));
                windDegText.setText(windDirectionDesc(model.wind_degrees));

                // The value is truncated for display, but the label below uses the raw float:
                // 1013.9 shows "1013 hpa" labelled High.
                pressureText.setText((int) model.pressure_mb + " hpa");
                pressureLabel.setText(pressureDesc(model.pressure_mb));

                humidityText.setText((int) model.relative_humidity + "%");
                humidityLabel.setText(humidityDesc(model.relative_humidity));

            } else {
                detailText.setVisibility(INVISIBLE);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Three bands: 55 or less, above 55 and below 65, and 65 or more. So 55 is Dry, 60 is Suitable
     * and 65 is Humid. The label is in simplified Chinese, traditional Chinese or English by
     * locale.
     */
    private String humidityDesc(float humidity) {
        String desc = "";
        if (humidity <= 55) {
            desc = TCommUtil.WTIsSimpleChinese() ? "干燥" : (TCommUtil.WTIsTraditionalChinese() ? "乾燥" : "Dry");
        } else if (humidity > 55 && humidity < 65) {
            desc = TCommUtil.WTIsSimpleChinese() ? "适宜" : (TCommUtil.WTIsTraditionalChinese() ? "適宜" : "Suitable");
        } else {
            desc = TCommUtil.WTIsSimpleChinese() ? "潮湿" : (TCommUtil.WTIsTraditionalChinese() ? "潮濕" : "Humid");
        }

        return desc;
    }

    /**
     * Only exactly 1013 is Standard. 1013.2 is High and 1012.9 is Low. The label language follows
     * the same locale rule as humidityDesc.
     */
    private String pressureDesc(float pressure) {
        String desc = "";
        if (pressure > 1013) {
            desc = TCommUtil.WTIsSimpleChinese() ? "高气压" : (TCommUtil.WTIsTraditionalChinese() ? "高氣壓" : "High");
        } else if (pressure < 1013) {
            desc = TCommUtil.WTIsSimpleChinese() ? "低气压" : (TCommUtil.WTIsTraditionalChinese() ? "低氣壓" : "Low");
        } else {
            desc = TCommUtil.WTIsSimpleChinese() ? "标准" : (TCommUtil.WTIsTraditionalChinese() ? "標準" : "Standard");
        }

        return desc;
    }

    /**
     * Takes km/h and picks a band from 0 to 17 by the lower bounds in m/s: 15 km/h is 4.2 m/s,
     * which falls in [3.4, 5.5) and gives " 3 Beaufort". Values below 0 or above 61.2 m/s match no
     * band and yield only the leading space and the unit.
     */
    private String windBeaufortDesc(float speed) {
        speed = speed / 3.6f;
        String beaufort = "";
        if (speed >= 0 && speed < 0.3) {
            beaufort = " 0";
        } else if (speed >= 0.3 && speed < 1.6) {
            beaufort = " 1";
        } else if (speed >= 1.6 && speed < 3.4) {
            beaufort = " 2";
        } else if (speed >= 3.4 && speed < 5.5) {
            beaufort = " 3";
        } else if (speed >= 5.5f && speed < 8) {
            beaufort = " 4";
        } else if (speed >= 8 && speed < 10.8) {
            beaufort = " 5";
        } else if (speed >= 10.8 && speed < 13.9) {
            beaufort = " 6";
        } else if (speed >= 13.9 && speed < 17.2) {
            beaufort = " 7";
        } else if (speed >= 17.2 && speed < 20.8) {
            beaufort = " 8";
        } else if (speed >= 20.8 && speed < 24.5) {
            beaufort = " 9";
        } else if (speed >= 24.5 && speed < 28.5) {
            beaufort = " 10";
        } else if (speed >= 28.5 && speed < 32.7) {
            beaufort = " 11";
        } else if (speed >= 32.7 && speed < 37.0) {
            beaufort = " 12";
        } else if (speed >= 37.0 && speed < 41.5) {
            beaufort = " 13";
        } else if (speed >= 41.5 && speed < 46.2) {
            beaufort = " 14";
        } else if (speed >= 46.2 && speed < 51.0) {
            beaufort = " 15";
        } else if (speed >= 51.0 && speed < 56.1) {
            beaufort = " 16";
        } else if (speed >= 56.1 && speed <= 61.2) {
            // Only this top band includes its upper bound.
            beaufort = " 17";
        }
        // The unit suffix follows the locale. Simplified and traditional Chinese each use their
        // own character, and every other locale uses "Beaufort".
        String wbStr = "";
        if (TCommUtil.WTIsSimpleChinese()) {
            wbStr = beaufort + " 级";
        } else if (TCommUtil.WTIsTraditionalChinese()) {
            wbStr = beaufort + " 級";
        } else {
            wbStr = beaufort + " Beaufort";
        }
        return wbStr;
    }

    /**
     * Eight sectors, with North wrapping around 0. For example, 90 is East, 200 is SW and 350 is
     * North. Negative values and values above 360 also land in North. A value between one band's
     * upper bound and the next band's lower bound, such as 101.255, matches no branch and returns
     * an empty string.
     */
    private String windDirectionDesc(float wind) {
        String desc = "";
        if ((wind >= 348.76) || (wind <= 11.25)) {
            desc = TCommUtil.WTIsSimpleChinese() ? " 北风" : (TCommUtil.WTIsTraditionalChinese() ? " 北風" : " North");
        } else if (wind >= 11.25 && wind <= 78.75) {
            desc = TCommUtil.WTIsSimpleChinese() ? " 东北风" : (TCommUtil.WTIsTraditionalChinese() ? " 東北風" : " NE");
        } else if (wind >= 78.76 && wind <= 101.25) {
            desc = TCommUtil.WTIsSimpleChinese() ? " 东风" : (TCommUtil.WTIsTraditionalChinese() ? " 東風" : " East");
        } else if (wind >= 101.26 && wind <= 168.75) {
            desc = TCommUtil.WTIsSimpleChinese() ? " 东南风" : (TCommUtil.WTIsTraditionalChinese() ? " 東南風" : " SE");
        } else if (wind >= 168.76 && wind <= 191.25) {
            desc = TCommUtil.WTIsSimpleChinese() ? " 南风" : (TCommUtil.WTIsTraditionalChinese() ? " 南風" : " South");
        } else if (wind >= 191.26 && wind <= 258.75) {
            desc = TCommUtil.WTIsSimpleChinese() ? " 西南风" : (TCommUtil.WTIsTraditionalChinese() ? " 西南風" : " SW");
        } else if (wind >= 258.76 && wind <= 281.25) {
            desc = TCommUtil.WTIsSimpleChinese() ? " 西风" : (TCommUtil.WTIsTraditionalChinese() ? " 西風" : " West");
        } else if (wind >= 281.26 && wind <= 348.75) {
            desc = TCommUtil.WTIsSimpleChinese() ? " 西北风" : (TCommUtil.WTIsTraditionalChinese() ? " 西北風" : " NW");
        }
        return desc;
    }

    /**
     * Shows up to eight hourly entries. Example: entries at 09:00, 12:00 and 15:00 with the time now
     * 13:30 start the window at 12:00. Every weatherTime must match hourFormat or parsing throws.
     * With fewer than index+8 entries, the window runs to the end of the list.
     */
    private void bindHourWeather(List<WeatherModel> list) {

        Date currentDate = new Date();

        try {
            if (list != null && list.size() > 0) {
                // start at the entry just before the first future one; 0 if none is in the future
                int index = 0;
                for (int i = 0; i < list.size(); i++) {
                    String weatherDate = list.get(i).weatherTime;
                    Date modelDate = hourFormat.parse(weatherDate);

                    // The comparison is strict, so an entry exactly at the current instant does
                    // not count as future.
                    if (currentDate.getTime() < modelDate.getTime()) {
                        index = i;
                        if (index != 0) {
                            index = index - 1;
                        }
                        break;
                    }
                }
                List<WeatherModel> subList = list.subList(index, Math.min(index + 8, list.size()));
                setHourWeatherInfo(subList);

                return;
            }

            // A null or empty list gives eight placeholders three hours apart, starting at the
            // current whole hour, with no weather fields set. Because Calendar is lenient, 22:40
            // gives 22:00 and then 01:00 on the next day.
            list = new ArrayList<WeatherModel>();

            WeatherModel tmp = new WeatherModel();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            String dateStr = hourFormat.format(calendar.getTime());
            tmp.weatherTime = dateStr;
            list.add(tmp);
            for (int i = 0; i < 7; i++) {

                tmp = new WeatherModel();
                calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + 3);
                dateStr = hourFormat.format(calendar.getTime());
                tmp.weatherTime = dateStr;
                list.add(tmp);
            }
            setHourWeatherInfo(list);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The range text comes from the first entry only, with truncation and unit choice as in
     * bindTemp. With no data, the range text is left unchanged, and five placeholders (today and
     * the next four days, each at the current whole hour) go to setWeatherLine. Lenient day
     * arithmetic rolls over month ends.
     */
    private void bindDailyTemp(List<WeatherModel> list) {
        try {
            if (list != null && list.size() > 0) {

                if (tempUnit == 0) {
                    if (TCommUtil.WTIsSimpleChinese()) {
                        tempRangeText.setText((int) list.get(0).temp_min + "-" + (int) list.get(0).temp_max + "°C");
                    } else {
                        tempRangeText.setText((int) WeatherModel.celsiusToFahrenheit(list.get(0).temp_min) + "-"
                                + (int) WeatherModel.celsiusToFahrenheit(list.get(0).temp_max) + "°F");
                    }
                } else if (tempUnit == 1) {
                    tempRangeText.setText((int) list.get(0).temp_min + "-" + (int) list.get(0).temp_max + "°C");
                } else if (tempUnit == 2) {
                    tempRangeText.setText((int) WeatherModel.celsiusToFahrenheit(list.get(0).temp_min) + "-"
                            + (int) WeatherModel.celsiusToFahrenheit(list.get(0).temp_max) + "°F");
                }
            } else {
                list = new ArrayList<WeatherModel>();

                WeatherModel tmp = new WeatherModel();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                String dateStr = hourFormat.format(calendar.getTime());
                tmp.weatherTime = dateStr;
                list.add(tmp);
                for (int i = 0; i < 4; i++) {
                    tmp = new WeatherModel();
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
                    dateStr = hourFormat.format(calendar.getTime());
                    tmp.weatherTime = dateStr;
                    list.add(tmp);
                }
            }

            setWeatherLine(list);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each bind installs a new adapter over the given list, replacing the previous one.
     */
    private void setHourWeatherInfo(List<WeatherModel> list) {
        try {
            if (hourListView != null) {
                HourWeatherAdapter adp = new HourWeatherAdapter(getContext(), list);
                hourListView.setAdapter(adp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the trend line to the screen width minus 20dp by 250dp. It then rebuilds one date
     * column and one wind column per entry, clearing both containers first so a re-bind does not
     * add duplicates. A parse failure stops the loop, leaving the columns added so far.
     */
    private void setWeatherLine(List<WeatherModel> list) {
        tempLineView.setViewSize(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dpToPx(getContext(), 20), ScreenUtils.dpToPx(getContext(), 250));
        tempLineView.setData(list, weatherContainer, tempLineView);

        try {
            lineContainer.removeAllViews();
            speedLineContainer.removeAllViews();

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1f;
            params.gravity = Gravity.CENTER;

            for (int i = 0; i < list.size(); i++) {
                WeatherTempLineItemView item = new WeatherTempLineItemView(getContext());
                WeatherTempSpeedItemView speedItem = new WeatherTempSpeedItemView(getContext());

                WeatherModel model = list.get(i);
                if (i == 0) {
                    // The first entry is always labelled "today", whatever its weatherTime says.
                    item.getTxtDate().setText(getResources().getString(R.string.today));
                } else {
                    item.getTxtDate().setText(dayFormat.format(minuteFormat.parse(model.weatherTime)));
                }

                item.getTxtWeek().setText(ScreenUtils.getWeekDay(minuteFormat.parse(model.weatherTime)));
                // Entries without an icon, which includes every placeholder, get no weather icon
                // and empty wind text.
                if (model.icon != null && !model.icon.equals("")) {

                    String assetsWeatherPath = "assets://weather/" + model.icon + ".png";
                    Bitmap weatherBitmap = ThemeImageLoader.loadBitmap(getContext(), null, assetsWeatherPath);
                    item.getImgWeahterIcon().setImageBitmap(weatherBitmap);
                    speedItem.getTxtSpeed().setText(windBeaufortDesc(model.wind_kph));
                    speedItem.getTxtDeg().setText(windDirectionDesc(model.wind_degrees));
                }

                lineContainer.addView(item, params);
                speedLineContainer.addView(speedItem, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each of the three actions re-binds one section from WeatherManager's stored data. Without a
     * handler, onReceive runs on the main thread, so the views can be touched directly. A null
     * action throws on equals and is caught.
     */
    private BroadcastReceiver weatherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try {
                if (action.equals(PrefKeys.NOTICE_WEATHER_REQUEST_SUCCESS)) {

                    LogStub.reportError("WeatherDetailView", "WeatherDetailView::   NOTICE_WEATHER_REQUEST_SUCEESS");
                    bindCurrentWeather(weatherManager.getCurrentWeather());

                } else if (action.equals(PrefKeys.NOTICE_FORECAST_WEATHER_REQUEST_SUCCESS)) {
                    LogStub.reportError("WeatherDetailView", "WeatherDetailView::   NOTICE_FORECAST_WEATHER_REQUEST_SUCEESS");

                    bindHourWeather(weatherManager.getHourForecast());

                } else if (action.equals(PrefKeys.NOTICE_MORE_FORECAST_WEATHER_REQUEST_SUCCESS)) {
                    LogStub.reportError("WeatherDetailView", "WeatherDetailView::   NOTICE_MORE_FORECAST_WEATHER_REQUEST_SUCEESS");

                    bindDailyTemp(weatherManager.getDailyForecast());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Called from the constructor and again from onAttachedToWindow after a detach.
     * onDetachedFromWindow unregisters it.
     */
    public void registerWeatherReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(PrefKeys.NOTICE_WEATHER_REQUEST_SUCCESS);
        filter.addAction(PrefKeys.NOTICE_FORECAST_WEATHER_REQUEST_SUCCESS);
        filter.addAction(PrefKeys.NOTICE_MORE_FORECAST_WEATHER_REQUEST_SUCCESS);
        getContext().registerReceiver(weatherReceiver, filter);
        receiverRegistered = true;
    }

    /**
     * Read only when an ad load event arrives. 2 means the ad page should be shown at once.
     */
    public void setCurrentVpIndex(int index) {
        currentVpIndex = index;
    }

    /**
     * Undoes the receiver registration, from the constructor or onAttachedToWindow, and the
     * EventBus registration from onAttachedToWindow.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if(weatherReceiver != null) {
                getContext().unregisterReceiver(weatherReceiver);
                receiverRegistered = false;
            }

            EventBus.getDefault().unregister(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscribers receive ad and list events only while this view is attached. A receiver dropped
     * by a detach is registered again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            if (!receiverRegistered) {
                registerWeatherReceiver();
            }
            // The @Subscribe methods start receiving events only from this point, so ad and close
            // events posted while the view is detached are not delivered to it.
            EventBus.getDefault().register(this);

        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Used only by the next showAppsRecommend call. A panel that is already open keeps its old
     * background.
     */
    public void setBgBitmap(Bitmap bm) {
        this.bgBitmap = bm;

    }

}
