/*
 * Shows up to two native ad containers for the drag wall as pages of a ViewPager, on top of a
 * layout inflated once at construction. While the view is attached it listens on EventBus for
 * AdEvent messages. A success (code 0) from "DragWallAd_FB" or "DragWallAd_BDU" is re-posted as
 * one "Ad2VPDragWallAdView" event, so listeners need to know only that one name. Containers are
 * kept in arrival order in primaryLayout/secondaryLayout. rebuildPager reorders them into
 * firstLayout/secondLayout, which the adapter and the page listener read, and it replaces the
 * pager and indicator on each call. On detach the view logs which ad types the pager holds, then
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
import com.zennovan.locker.applock.view.ViewPageIndicatorForBlueCir;
import com.zennovan.locker.ads.EventTracker;
import com.zennovan.locker.ads.ViewAdManager;
import com.zennovan.locker.service.LockerService;
import com.fotoable.comlib.TCommUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Ad2VPDragWallAdView extends FrameLayout {

    /**
     * Null until assigned; the two getters near the end return these fields as they are.
     */
    public WallFBAdView wallFBAdView;
    public WallBaiduAdView wallBaiduAdView;

    /**
     * Replaced on every rebuildPager call rather than reused; null before the first build.
     */
    ViewPager pager;
    /**
     * Exists only while there are two pages; rebuildPager removes the old one from its parent
     * before deciding whether to make a new one.
     */
    ViewPageIndicatorForBlueCir pageIndicator = null;
    /**
     * Page order as the adapter sees it: firstLayout is page 0 and secondLayout is page 1. Both
     * are assigned only in rebuildPager, from the arrival-order containers below.
     */
    FrameLayout firstLayout = null;
    FrameLayout secondLayout = null;

    /**
     * Containers in arrival order. primaryLayout holds the first attached view. secondaryLayout
     * holds a later fb view when the first was not fb. Each carries its source tag string, which
     * the ordering and reporting code compare case-insensitively.
     */
    FrameLayout primaryLayout = null;
    FrameLayout secondaryLayout = null;


    /**
     * All three constructors call initView, so inflation happens whether the view is built in code
     * or from XML.
     */
    public Ad2VPDragWallAdView(Context context) {
        super(context);
        this.initView();
    }

    public Ad2VPDragWallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    public Ad2VPDragWallAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView();
    }

    /**
     * Called from every constructor. The view registers with EventBus in onAttachedToWindow and
     * the registration is released in onDetachedFromWindow.
     */
    public void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With root this and attachToRoot true, the inflated children become direct children of
        // this FrameLayout. The pager and indicator added later are drawn above them.
        inflater.inflate(R.layout.view_drag_wall_ad, this, true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // EventBus throws if the same object is registered twice; the catch keeps that from
        // escaping.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadAd() {

        // Only starts the load. Results arrive later as AdEvent posts, handled by onMessageEvent
        // while this view is registered.
        ViewAdManager.getInstance().loadAds(LockerService.instance);
    }

    /**
     * MAIN delivery runs the handler on the UI thread, even when the loader posts from another
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdEvent event) {
        // isEmpty also guards against a null name before equalsIgnoreCase. Any code other than 0
        // is dropped, so only successful loads are relayed.
        if (!TextUtils.isEmpty(event.name) && event.name.equalsIgnoreCase("DragWallAd_FB")) {

            if (event.code == 0) {

                // The relayed name matches neither source string, so this subscriber also receives
                // its own relay and ignores it, and no posting loop forms. A success from each
                // source posts two identical relays.
                AdEvent relayEvent = new AdEvent();
                relayEvent.name = "Ad2VPDragWallAdView";
                relayEvent.code = 0;
                EventBus.getDefault().post(relayEvent);
            }

        }
        if (!TextUtils.isEmpty(event.name) && event.name.equalsIgnoreCase("DragWallAd_BDU")) {

            if (event.code == 0) {
                AdEvent relayEvent = new AdEvent();
                relayEvent.name = "Ad2VPDragWallAdView";
                relayEvent.code = 0;
                EventBus.getDefault().post(relayEvent);
            }
        }
    }


    private void refreshWallAd(Object ad, String nativeAdViewTag) {
        try {

            if (primaryLayout != null) {
                if (((String) primaryLayout.getTag()).equalsIgnoreCase("wallfbviewtag")) {

                    if (wallFBAdView != null && ad != null && false) {
                        return;
                    }
                    return;

                } else if (!nativeAdViewTag.equalsIgnoreCase("wallfbviewtag")) {
                    if (wallBaiduAdView != null && ad != null && false) {
                        return;
                    }
                    return;
                } else if (secondaryLayout != null && ((String) secondaryLayout.getTag()).equalsIgnoreCase("wallfbviewtag")) {

                    if (wallFBAdView != null && ad != null && false) {
                        return;
                    }
                    return;
                }
            }


            // both ad view creation paths are switched off
            View nativeAdView = null;
            if (false) {
                if (wallFBAdView == null) {
                    wallFBAdView = new WallFBAdView(getContext());
                }

                if (wallFBAdView.getParent() != null) {
                    ((ViewGroup) wallFBAdView.getParent()).removeView(wallFBAdView);
                }
                wallFBAdView.setTag("wallfbviewtag");
                nativeAdView = wallFBAdView;
                attachWallView(nativeAdView, nativeAdViewTag);
            } else if (false) {

                if (wallBaiduAdView == null) {
                    wallBaiduAdView = new WallBaiduAdView(getContext());
                }

                if (wallBaiduAdView.getParent() != null) {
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
     * The first call creates primaryLayout with the given tag and the view. A later call adds
     * secondaryLayout only when the new tag is fb and the primary's tag is not. For example,
     * "wallduviewtag" then "wallfbviewtag" yields two containers, while "wallfbviewtag" then
     * "wallduviewtag" leaves only the first.
     */
    private void attachWallView(View nativeAdView, String nativeAdViewTag) {
        try {


            if (null == primaryLayout) {
                primaryLayout = new FrameLayout(getContext());
                primaryLayout.setTag(nativeAdViewTag);
                primaryLayout.addView(nativeAdView);
                // A first view tagged fb clears secondaryLayout, so that fb ad stands alone on a
                // single page.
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
            // Runs whether or not a container changed, so every call replaces the pager and
            // indicator.
            rebuildPager();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void rebuildPager() {
        try {
            // pager is nulled only when it had a parent. createPager below reassigns it in either
            // case.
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

            // For example, primary tagged "wallduviewtag" and secondary "wallfbviewtag" give
            // firstLayout = secondary and secondLayout = primary, so the fb ad becomes page 0.
            // With only primary set, secondLayout becomes null and the adapter reports one page.
            firstLayout = primaryLayout;

            // put the fb view on the first page, the baidu view on the second
            if (secondaryLayout!=null && secondaryLayout.getTag() instanceof String && ((String) secondaryLayout.getTag()).equalsIgnoreCase("wallfbviewtag")) {
                firstLayout = secondaryLayout;
                secondLayout = primaryLayout;
            } else {
                secondLayout = secondaryLayout;
            }

            pager = createPager(getContext());
            PagerAdapter pagerAdapter = this.getNewPagerAdapter();

            pager.setAdapter(pagerAdapter);

            LayoutParams pagerLayoutParam = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );

            // With two pages, an indicator 20dp tall is pinned bottom-centre and the pager gets a
            // 10dp bottom margin so the two do not overlap. With one page no indicator is made and
            // the margin is 0.
            if (secondLayout != null) {
                pageIndicator = new ViewPageIndicatorForBlueCir(this.getContext());
                LayoutParams layoutParam = new LayoutParams(
                        LayoutParams.WRAP_CONTENT,      //width
                        TCommUtil.dip2px(getContext(), 20.0F),   //height
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
                );

                addView(pageIndicator, layoutParam);
                // Index 0 matches the new pager, whose current item starts at the first page.
                pageIndicator.setCurrentIndex(0);
                pagerLayoutParam.bottomMargin = TCommUtil.dip2px(getContext(), 10.0F);
            } else {

                pagerLayoutParam.bottomMargin = 0;
            }

            pager.setLayoutParams(pagerLayoutParam);
            addView(pager);

            // getCount reads the layout fields live, so this tells the pager to pick up the count
            // as it now stands.
            pagerAdapter.notifyDataSetChanged();

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }



    private ViewPager createPager(Context cxt) {

        ViewPager pager = new ViewPager(cxt);

        // Removes the edge glow when swiping past either end.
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
     * Runs validateWallView for whichever page is showing. Before the first rebuildPager, pager is
     * null and nothing happens.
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

            // Returning early on a null view or a non-String tag keeps the String casts below from
            // throwing.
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


    /**
     * The adapter reads firstLayout/secondLayout at call time instead of copying them, so it
     * reflects whatever rebuildPager last assigned.
     */
    private PagerAdapter getNewPagerAdapter() {
        return new PagerAdapter() {

            @Override
            public int getCount() {
                // 0 pages without firstLayout, 1 with only firstLayout, 2 with both. A
                // secondLayout on its own is never counted.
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
                // Each page object is the container view itself, so an identity check is enough.
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                try {
                    // Removes by position rather than by the passed object. This relies on
                    // position 0 being firstLayout and position 1 being secondLayout.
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
                // Stays null when the slot's layout is null or adding throws. Whatever is returned
                // is what isViewFromObject later compares.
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
     * Logs DragWallAdType from the pager's child count. Two children log "FBAndBD". One child logs
     * "FB" or "BD", chosen by firstLayout's tag. A null pager, any other count, or an unknown tag
     * logs nothing. Errors are swallowed, so reporting cannot break detaching.
     */
    private void reportAdType() {
        try {
            if (pager != null && pager.getChildCount() == 2) {
                HashMap<String, String> reportMap = new HashMap<String, String>();
                reportMap.put("value", "FBAndBD");
                EventTracker.logEvent("DragWallAdType", reportMap);
            } else if (pager != null && pager.getChildCount() == 1 && firstLayout != null && firstLayout.getTag() != null && (firstLayout.getTag()) instanceof String) {
                if (((String) firstLayout.getTag()).equalsIgnoreCase("wallfbviewtag")) {
                    HashMap<String, String> reportMap = new HashMap<String, String>();
                    reportMap.put("value", "FB");
                    EventTracker.logEvent("DragWallAdType", reportMap);
                } else if (((String) firstLayout.getTag()).equalsIgnoreCase("wallduviewtag")) {
                    HashMap<String, String> reportMap = new HashMap<String, String>();
                    reportMap.put("value", "BD");
                    EventTracker.logEvent("DragWallAdType", reportMap);
                }
            }
        } catch (Throwable e) {
        }
    }


    public WallFBAdView getWallAdView() {
        return wallFBAdView;
    }

    public WallBaiduAdView getWallBaiduAdView() {
        return wallBaiduAdView;
    }

    /**
     * Reporting runs before unregistering, while the pager still holds its pages. Unregistering
     * pairs with the register in onAttachedToWindow, so a later re-attach registers again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            reportAdType();
            EventBus.getDefault().unregister(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


}
