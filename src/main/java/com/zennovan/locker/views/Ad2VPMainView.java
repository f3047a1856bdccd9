/*
 * Shows the main wall's native ads as up to two ViewPager pages, with a page indicator when both
 * are present. While attached it listens on EventBus for AdEvent messages. The first success from
 * "MainWallAd_FB" and the first from "MainWallAd_BDU" each re-post one "Ad2VPMainView" event and
 * refresh the visible page; later successes from the same source are ignored. Ad containers kept
 * in arrival order are reordered by rebuildPager into firstLayout/secondLayout, which the adapter
 * and page listener read live. Detaching logs the shown ad mix under MainWallAdType and
 * unregisters.
 */
package com.zennovan.locker.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zennovan.locker.R;
import com.zennovan.locker.applock.model.AdEvent;
import com.zennovan.locker.applock.view.ViewPageIndicator;
import com.zennovan.locker.ads.EventTracker;
import com.zennovan.locker.ads.MainWallAdManager;
import com.zennovan.locker.service.LockerService;
import com.fotoable.comlib.TCommUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Ad2VPMainView extends FrameLayout {

    public WallFBAdView wallFBAdView;
    public WallBaiduAdView wallBaiduAdView;
    /**
     * A new instance is created on each rebuildPager; null until the first one.
     */
    ViewPager pager;
    ViewPageIndicator pageIndicator = null;
    /**
     * Page order as used by the adapter: firstLayout is page 0 and secondLayout is page 1, both
     * assigned only in rebuildPager.
     */
    FrameLayout firstLayout = null;
    FrameLayout secondLayout = null;
    /**
     * Arrival-order containers, each tagged with its source string. secondaryLayout is only ever
     * created for an fb view that arrived after a non-fb primary.
     */
    FrameLayout primaryLayout = null;
    FrameLayout secondaryLayout = null;

    /**
     * One-shot flags, one per source. They start false and this class only ever sets them to true,
     * so each source relays at most once per view instance, even across detach and re-attach.
     */
    boolean fbLoaded = false;
    boolean baiduLoaded = false;


    public Ad2VPMainView(Context context) {
        super(context);
        this.initView();
    }

    public Ad2VPMainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView();
    }


    /**
     * With attachToRoot true, the layout's children sit directly under this view, beneath the
     * pager and indicator added later.
     */
    public void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_main_wall_2_ad, this, true);
    }

    /**
     * EventBus throws on a second registration of the same object; failures are silently ignored
     * here. onDetachedFromWindow unregisters.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            EventBus.getDefault().register(this);
        } catch (Throwable e) {

        }
    }

    public void loadAd() {
        // Starts loading through MainWallAdManager. Success reaches this view only as AdEvent
        // posts, and only while it is attached and registered.
        MainWallAdManager.getInstance().loadAds(LockerService.instance);
    }


    /**
     * MAIN delivery lets the handler call showCurrentPage, which touches views, whatever thread
     * the loader posts from.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdEvent event) {
        if (!TextUtils.isEmpty(event.name) && event.name.equalsIgnoreCase("MainWallAd_FB")) {

            // Requires code 0 and no earlier FB success. Setting the flag before posting means a
            // second successful FB event relays nothing.
            if (event.code == 0 && !fbLoaded) {
                fbLoaded = true;
                AdEvent relayEvent = new AdEvent();
                relayEvent.name = "Ad2VPMainView";
                relayEvent.code = 0;
                // The relay name matches neither source string, so this view ignores its own relay
                // when it arrives.
                EventBus.getDefault().post(relayEvent);
                // Refreshes the page now on screen. Before any pager exists this is a no-op,
                // because showCurrentPage checks for null.
                showCurrentPage();
            }

        }
        if (!TextUtils.isEmpty(event.name) && event.name.equalsIgnoreCase("MainWallAd_BDU")) {

            if (event.code == 0 && !baiduLoaded) {
                baiduLoaded = true;
                AdEvent relayEvent = new AdEvent();
                relayEvent.name = "Ad2VPMainView";
                relayEvent.code = 0;
                EventBus.getDefault().post(relayEvent);
                showCurrentPage();
            }
        }
    }


    private void refreshWallAd(Object ad, String nativeAdViewTag) {
        try {

            if (primaryLayout != null) {
                if (((String) primaryLayout.getTag()).equalsIgnoreCase("wallfbviewtag")) {
                    return;
                } else if (!nativeAdViewTag.equalsIgnoreCase("wallfbviewtag")) {
                    return;
                } else if (secondaryLayout != null && ((String) secondaryLayout.getTag()).equalsIgnoreCase("wallfbviewtag")) {

                    return;
                }
            }

            // both ad view creation paths are switched off
            View nativeAdView = null;
            if (false) {
                wallFBAdView = new WallFBAdView(getContext());
                if (null != wallFBAdView.getParent()) {
                    ((ViewGroup) wallFBAdView.getParent()).removeView(wallFBAdView);
                }
                wallFBAdView.setTag("wallfbviewtag");
                nativeAdView = wallFBAdView;
                attachWallView(nativeAdView, nativeAdViewTag);
            } else if (false) {
                wallBaiduAdView = new WallBaiduAdView(getContext());
                if (null != wallBaiduAdView.getParent()) {
                    ((ViewGroup) wallBaiduAdView.getParent()).removeView(wallBaiduAdView);
                }
                wallBaiduAdView.setTag("wallduviewtag");
                nativeAdView = wallBaiduAdView;
                attachWallView(nativeAdView, nativeAdViewTag);
            }


        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * The first call makes primaryLayout, holding the view under its tag. Afterwards only an fb
     * view arriving when the primary is not fb gets a secondaryLayout. For example,
     * "wallduviewtag" then "wallfbviewtag" gives two containers, while two fb arrivals leave one.
     */
    private void attachWallView(View nativeAdView, String nativeAdViewTag) {
        try {


            if (null == primaryLayout) {
                primaryLayout = new FrameLayout(getContext());
                primaryLayout.setTag(nativeAdViewTag);
                primaryLayout.addView(nativeAdView);
                // A first view tagged fb drops any secondaryLayout, leaving a single page.
                if (nativeAdViewTag.equalsIgnoreCase("wallfbviewtag")) {
                    secondaryLayout = null;
                }
            } else {
                if (null != primaryLayout) {
                    if (nativeAdViewTag.equalsIgnoreCase("wallfbviewtag") && primaryLayout.getTag() instanceof String) {
                        if (((String) primaryLayout.getTag()).equalsIgnoreCase("wallfbviewtag")) {

                        } else {
                            secondaryLayout = new FrameLayout(getContext());
                            secondaryLayout.setTag(nativeAdViewTag);
                            secondaryLayout.addView(nativeAdView);
                        }
                    }

                }
            }
            // Runs on every call, even when nothing changed, so the pager and indicator are always
            // rebuilt.
            rebuildPager();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void rebuildPager() {
        try {
            // pager is nulled only when it was in a parent; the createPager call below assigns a
            // fresh one either way.
            if (null != pager) {

                if (null != pager.getParent()) {
                    ((ViewGroup) pager.getParent()).removeView(pager);
                    pager = null;
                }

            }

            if (null != pageIndicator) {
                if (null != pageIndicator.getParent()) {
                    ((ViewGroup) pageIndicator.getParent()).removeView(pageIndicator);
                    pageIndicator = null;
                }
            }

            // Puts an fb secondary on page 0. For example, primary "wallduviewtag" plus secondary
            // "wallfbviewtag" gives firstLayout = secondary and secondLayout = primary. Without a
            // secondary, secondLayout is null and there is one page.
            firstLayout = primaryLayout;

            // put the fb view on the first page, the baidu view on the second
            if (secondaryLayout!=null && secondaryLayout.getTag() instanceof String && ((String) secondaryLayout.getTag()).equalsIgnoreCase("wallfbviewtag")) {
                firstLayout = secondaryLayout;
                secondLayout = primaryLayout;
            } else {
                secondLayout = secondaryLayout;
            }

            pager = this.createPager(getContext());
            final PagerAdapter pagerAdapter = this.getNewPagerAdapter();
            pager.setAdapter(pagerAdapter);
            LayoutParams pagerLayoutParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            // The indicator appears only with two pages: it is 20dp tall and pinned bottom-centre,
            // and the pager keeps a 10dp bottom margin above it. With one page the margin is 0.
            if (secondLayout != null) {
                pageIndicator = new ViewPageIndicator(this.getContext());
                LayoutParams layoutParam = new LayoutParams(
                        LayoutParams.WRAP_CONTENT,      //width
                        TCommUtil.dip2px(getContext(), 20.0F),   //height
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
                );

                addView(pageIndicator, layoutParam);
                // Matches the new pager, which opens on page 0.
                pageIndicator.setCurrentIndex(0);
                pagerLayoutParam.bottomMargin = TCommUtil.dip2px(getContext(), 10.0F);
            } else {
                pagerLayoutParam.bottomMargin = 0;
            }

            pager.setLayoutParams(pagerLayoutParam);
            this.addView(pager);

            // Needed because getCount reads the layout fields at call time and may now return a
            // different number.
            pagerAdapter.notifyDataSetChanged();

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private ViewPager createPager(Context cxt) {
        ViewPager pager = new ViewPager(cxt);

        // No edge glow at the first or last page.
        pager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pageIndx) {
                try {
                    if (pageIndx == 0) {
                        validateWallView(firstLayout);
                    } else if (pageIndx == 1) {
                        validateWallView(secondLayout);
                    }
                    if (null != pageIndicator) {
                        pageIndicator.setCurrentIndex(pageIndx);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return pager;
    }

    /**
     * Called after each first-time success so the visible page goes through validateWallView.
     * Nothing happens while pager is null.
     */
    public void showCurrentPage() {

        try {
            if (pager != null) {
                if (pager.getCurrentItem() == 0) {
                    validateWallView(firstLayout);
                } else if (pager.getCurrentItem() == 1) {
                    validateWallView(secondLayout);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void validateWallView(View nativeAdView) {
        try {

            // Guards the String casts below against a null view or a non-String tag.
            if (nativeAdView == null || !(nativeAdView.getTag() instanceof String)) {
                return;
            }

            if (((String) nativeAdView.getTag()).equalsIgnoreCase("wallfbviewtag")) {

            } else if (((String) nativeAdView.getTag()).equalsIgnoreCase("wallduviewtag")) {

            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private PagerAdapter getNewPagerAdapter() {

        // The anonymous adapter reads firstLayout/secondLayout at call time, so it always reflects
        // the latest rebuildPager assignment.
        return new PagerAdapter() {

            @Override
            public int getCount() {
                // Without firstLayout the count is 0, even if secondLayout is set. Otherwise it is
                // 1 or 2, depending on secondLayout.
                int count = 0;
                if (firstLayout != null) {
                    if (secondLayout != null) {
                        count = 2;
                    } else {
                        count = 1;
                    }

                }
                return count;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Page objects are the container views, so comparing references matches a view to
                // its page.
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                try {
                    // Chooses the view by position, not by the object argument; position 0 is
                    // firstLayout and position 1 is secondLayout.
                    if (position == 0) {
                        if (firstLayout != null) {
                            ((ViewPager) container).removeView(firstLayout);
                        }
                    } else if (position == 1) {
                        if (secondLayout != null) {
                            ((ViewPager) container).removeView(secondLayout);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Returns null if the slot is empty or addView throws. The returned object is what
                // isViewFromObject compares against.
                Object obj = null;


                try {
                    if (position == 0) {
                        if (firstLayout != null) {
                            ((ViewPager) container).addView(firstLayout);
                            obj = firstLayout;
                        }
                    } else if (position == 1) {
                        if (secondLayout != null) {
                            ((ViewPager) container).addView(secondLayout);
                            obj = secondLayout;
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                return obj;
            }
        };
    }


    /**
     * Logs MainWallAdType from the pager's child count. Two children log "FBAndBD". One child logs
     * "FB" or "BD", chosen by firstLayout's tag. Anything else logs nothing, and errors are
     * dropped silently.
     */
    private void reportAdType() {
        try {
            if (pager != null && pager.getChildCount() == 2) {
                HashMap<String, String> reportMap = new HashMap<String, String>();
                reportMap.put("value", "FBAndBD");
                EventTracker.logEvent("MainWallAdType", reportMap);
            } else if (pager != null && pager.getChildCount() == 1 && firstLayout != null && firstLayout.getTag() != null && (firstLayout.getTag()) instanceof String) {
                if (((String) firstLayout.getTag()).equalsIgnoreCase("wallfbviewtag")) {
                    HashMap<String, String> reportMap = new HashMap<String, String>();
                    reportMap.put("value", "FB");
                    EventTracker.logEvent("MainWallAdType", reportMap);
                } else if (((String) firstLayout.getTag()).equalsIgnoreCase("wallduviewtag")) {
                    HashMap<String, String> reportMap = new HashMap<String, String>();
                    reportMap.put("value", "BD");
                    EventTracker.logEvent("MainWallAdType", reportMap);
                }
            }
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Reporting runs before unregistering, while the pager is still populated. Failures in
        // either step are dropped without a trace.
        super.onDetachedFromWindow();
        try {
            reportAdType();
            EventBus.getDefault().unregister(this);
        } catch (Throwable e) {
        }
    }


}
