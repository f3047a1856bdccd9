/*
 * Places up to two charging-wall ad frames into a ViewPager that is torn down and rebuilt each
 * time addAdFrame runs. addAdFrame records frames in arrival order in primaryLayout and
 * secondaryLayout. rebuildPager then copies them into display order as firstPage and secondPage,
 * and the adapter, the page-change listener, showCurrentPage and reportAdType all read those two
 * fields. onMessageEvent turns "ChargeWallAd_FB" or "ChargeWallAd_BDU" messages with code 0 into a
 * ready flag, a re-posted message under this view's name and a call to showCurrentPage. On detach
 * the view logs the ad mix to EventTracker under "ChargingWallAdType".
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
import com.zennovan.locker.applock.model.EventMessage;
import com.zennovan.locker.applock.view.ViewPageIndicatorForLine;
import com.zennovan.locker.ads.ChargeAdManager;
import com.zennovan.locker.ads.EventTracker;
import com.zennovan.locker.service.LockerService;
import com.fotoable.comlib.TCommUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows up to two charging-wall ad pages in a ViewPager. A page tagged "wallfbviewtag" is always
 * placed first, and the line indicator appears only when there are two pages. The view registers
 * on the default EventBus when attached and unregisters when detached.
 */
public class Ad2VPChargingAdView extends FrameLayout {
    public ChargingAdFbView fbAdView;
    public ChargingAdBDView bdAdView;
    ViewPager pager;
    ViewPageIndicatorForLine pageIndicator = null;
    /**
     * firstPage and secondPage are the display order that rebuildPager recomputes. Pager positions
     * 0 and 1 map to them, not to the arrival-order layouts below.
     */
    FrameLayout firstPage = null;
    FrameLayout secondPage = null;
    /**
     * primaryLayout holds the first ad framed, and its tag decides whether a later ad gets
     * secondaryLayout.
     */
    FrameLayout primaryLayout = null;
    FrameLayout secondaryLayout = null;
    /**
     * Each flag is set once its matching ready message with code 0 arrives, and nothing in this
     * class sets it back to false.
     */
    boolean fbReady = false;
    boolean bdReady = false;

    public Ad2VPChargingAdView(Context context) {
        super(context);
        init();
    }

    public Ad2VPChargingAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Ad2VPChargingAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflates the layout straight into this FrameLayout with attachToRoot true. The pager and
     * indicator that rebuildPager adds later are appended after it, so they draw above the
     * inflated views.
     */
    public void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_charging_wall_ad, this, true);
    }

    /**
     * Registration is wrapped in try because EventBus throws if the same subscriber is registered
     * twice, and a failure there must not escape.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only asks ChargeAdManager for charge ads, passing the static LockerService.instance, and
     * does not wait for any result.
     */
    public void loadAd() {
        ChargeAdManager.getInstance().requestChargeAds(LockerService.instance);
    }


    /**
     * ThreadMode.MAIN delivers this on the main thread, so views can be touched directly. The
     * message posted back also reaches this subscriber, but its name "Ad2VPChargingAdView" matches
     * neither check, so the re-post does not loop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage event) {
        // A null or empty name skips the check. The name comparison ignores case, and any code
        // other than 0 is ignored.
        if (!TextUtils.isEmpty(event.name) && event.name.equalsIgnoreCase("ChargeWallAd_FB")) {
            if (event.code == 0) {
                fbReady = true;

                EventMessage em = new EventMessage();
                em.name = "Ad2VPChargingAdView";
                em.code = 0;
                EventBus.getDefault().post(em);

                showCurrentPage();
            }
        }

        // Handled exactly like the branch above. Both checks run on every message, but one name
        // can match at most one of them.
        if (!TextUtils.isEmpty(event.name) && event.name.equalsIgnoreCase("ChargeWallAd_BDU")) {
            if (event.code == 0) {
                bdReady = true;

                EventMessage em = new EventMessage();
                em.name = "Ad2VPChargingAdView";
                em.code = 0;
                EventBus.getDefault().post(em);

                showCurrentPage();
            }
        }
    }


    /**
     * When primaryLayout already exists, adTag must be non-null because equalsIgnoreCase is called on it.
     * A null or non-String tag throws, and the Throwable catch ends the call.
     */
    private void loadAdView(Object adObject, String adTag) {
        try {
            // Once a frame exists, the call goes on only when adTag is "wallfbviewtag",
            // primaryLayout holds another kind and no "wallfbviewtag" secondaryLayout exists yet.
            // For example, primary "wallduviewtag" plus a first fb ad continues, while a second fb
            // ad returns.
            if (primaryLayout != null) {
                if (((String) primaryLayout.getTag()).equalsIgnoreCase("wallfbviewtag")) {
                    if (fbAdView != null && adObject != null && false) {
                        return;
                    }
                    return;
                } else {
                    if (!adTag.equalsIgnoreCase("wallfbviewtag")) {
                        if (bdAdView != null && adObject != null && false) {
                            return;
                        }
                        return;
                    } else {
                        if (secondaryLayout != null && ((String) secondaryLayout.getTag()).equalsIgnoreCase("wallfbviewtag")) {
                            if (fbAdView != null && adObject != null && false) {
                                return;
                            }
                            return;
                        }
                    }
                }
            }

            // no ad object type is accepted, so no ad view gets attached here
            if (false) {
                if (fbAdView == null) {
                    fbAdView = new ChargingAdFbView(getContext());
                }

                if (fbAdView.getParent() != null) {
                    ((ViewGroup) fbAdView.getParent()).removeView(fbAdView);
                }

                fbAdView.setTag("wallfbviewtag");

                addAdFrame(fbAdView, adTag);

            } else if (false) {
                if (bdAdView == null) {
                    bdAdView = new ChargingAdBDView(getContext());
                }

                if (bdAdView.getParent() != null) {
                    ((ViewGroup) bdAdView.getParent()).removeView(bdAdView);
                }

                bdAdView.setTag("wallduviewtag");

                addAdFrame(bdAdView, adTag);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The first ad always fills primaryLayout. A second frame is created only when the incoming tag is
     * "wallfbviewtag" and primaryLayout holds an ad with another tag, so there is at most one frame per
     * kind. Any other call leaves the frames as they are but still rebuilds the pager.
     */
    private void addAdFrame(View adView, String adTag) {
        try {
            if (primaryLayout == null) {
                primaryLayout = new FrameLayout(getContext());
                primaryLayout.setTag(adTag);
                primaryLayout.addView(adView);

                // primaryLayout already holds the "wallfbviewtag" ad, so no second frame is kept.
                if (adTag.equalsIgnoreCase("wallfbviewtag")) {
                    secondaryLayout = null;
                }
            } else if (primaryLayout != null && adTag.equalsIgnoreCase("wallfbviewtag") && primaryLayout.getTag() instanceof String && !((String) primaryLayout.getTag()).equalsIgnoreCase("wallfbviewtag")) {
                secondaryLayout = new FrameLayout(getContext());
                secondaryLayout.setTag(adTag);
                secondaryLayout.addView(adView);
            }

            rebuildPager();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a fresh pager, adapter and, for two pages, indicator on every call, so positions
     * match the current frames. An exception is printed and can leave the view only partly
     * rebuilt.
     */
    private void rebuildPager() {
        try {
            // The old pager and indicator are removed only if they still have a parent. Otherwise
            // the reference is simply overwritten further down.
            if (pager != null) {
                if (pager.getParent() != null) {
                    ((ViewGroup) pager.getParent()).removeView(pager);
                    pager = null;
                }
            }

            if (pageIndicator != null) {
                if (pageIndicator.getParent() != null) {
                    ((ViewGroup) pageIndicator.getParent()).removeView(pageIndicator);
                    pageIndicator = null;
                }
            }

            // Pages are reordered so the "wallfbviewtag" ad leads. For example, primaryLayout tagged
            // "wallduviewtag" and secondaryLayout tagged "wallfbviewtag" give firstPage = secondaryLayout and
            // secondPage = primaryLayout.
            firstPage = primaryLayout;
            if (secondaryLayout != null && secondaryLayout.getTag() instanceof String && ((String) secondaryLayout.getTag()).equalsIgnoreCase("wallfbviewtag")) {
                firstPage = secondaryLayout;
                secondPage = primaryLayout;
            } else {
                secondPage = secondaryLayout;
            }

            pager = createPager(getContext());

            PagerAdapter adapter = getNewPagerAdapter();
            pager.setAdapter(adapter);

            // The pager spans the full width and wraps its height.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            // With two pages, a 20dp-tall indicator is pinned bottom-centre, starts at index 0 to
            // match the pager's first item, and the pager gets a 10dp bottom margin. With one page
            // or none, the margin is 0 and no indicator is added.
            if (secondPage != null) {
                pageIndicator = new ViewPageIndicatorForLine(getContext());
                LayoutParams lps = new LayoutParams(LayoutParams.WRAP_CONTENT, TCommUtil.dip2px(getContext(), 20.0F), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                addView(pageIndicator, lps);
                pageIndicator.setCurrentIndex(0);

                layoutParams.bottomMargin = TCommUtil.dip2px(getContext(), 10.0F);

            } else { // only have one page
                layoutParams.bottomMargin = 0;
            }

            pager.setLayoutParams(layoutParams);
            // Added after the indicator, so where the two overlap the pager draws on top.
            addView(pager);

            adapter.notifyDataSetChanged();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * OVER_SCROLL_NEVER removes the edge glow. Only selection changes are handled: positions 0 and
     * 1 go to handlePageSelected with firstPage or secondPage, and any selected position moves the
     * indicator when one exists.
     */
    private ViewPager createPager(Context context) {
        ViewPager pager = new ViewPager(context);
        pager.setOverScrollMode(OVER_SCROLL_NEVER);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    if (position == 0) {
                        handlePageSelected(firstPage);
                    } else if (position == 1) {
                        handlePageSelected(secondPage);
                    }

                    if (pageIndicator != null) {
                        pageIndicator.setCurrentIndex(position);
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
     * Re-runs page handling for whichever of the two positions is current, without needing a
     * swipe. Before the first rebuild there is no pager, and it does nothing.
     */
    public void showCurrentPage() {
        try {
            if (pager != null) {
                if (pager.getCurrentItem() == 0) {
                    handlePageSelected(firstPage);
                } else if (pager.getCurrentItem() == 1) {
                    handlePageSelected(secondPage);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * A null frame, a non-String tag or a "wallfbviewtag" frame returns without effect, and only a
     * "wallduviewtag" frame reaches the inner branch.
     */
    private void handlePageSelected(View frame) {
        try {
            if (frame == null) return;
            if (frame.getTag() instanceof String) {
                if (!((String) frame.getTag()).equalsIgnoreCase("wallfbviewtag")) {
                    if (((String) frame.getTag()).equalsIgnoreCase("wallduviewtag")) {
                        // nothing is shown or refreshed for this page
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A new adapter is made for each rebuild. It reads firstPage and secondPage each time it is
     * called, so it sees the latest values.
     */
    private PagerAdapter getNewPagerAdapter() {
        return new PagerAdapter() {

            // For example, one frame tagged "wallduviewtag" gives firstPage set, secondPage null
            // and a count of 1.
            @Override
            public int getCount() {
                // The count follows which pages are set: 0, 1 or 2. secondaryLayout is created only when
                // primaryLayout exists, so secondPage without firstPage does not occur.
                if (firstPage == null) {
                    return 0;
                } else if (secondPage == null) {
                    return 1;
                } else {
                    return 2;
                }
            }

            // instantiateItem returns the frame itself as the page key, so an identity test
            // matches a view to its key.
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            // The frame to remove is chosen by position, not by the object argument. Positions
            // past 1 are ignored.
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                try {
                    if (position == 0) {
                        if (firstPage != null)
                            ((ViewPager) container).removeView(firstPage);
                    } else if (position == 1) {
                        if (secondPage != null)
                            ((ViewPager) container).removeView(secondPage);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // A missing frame or a position past 1 returns null. An exception from addView is
            // printed and also yields null.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View viewPage = null;
                try {
                    if (position == 0) {
                        if (firstPage != null) {
                            ((ViewPager) container).addView(firstPage);

                            viewPage = firstPage;
                        }
                    } else if (position == 1) {
                        if (secondPage != null) {
                            ((ViewPager) container).addView(secondPage);

                            viewPage = secondPage;
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                return viewPage;
            }
        };
    }

    /**
     * Reads the pager's current children. Two children logs "FBAndBD", and one child logs "FB" or
     * "BD" from firstPage's tag. Any other count, or a tag matching neither kind, logs nothing,
     * and exceptions are swallowed without printing.
     */
    private void reportAdType() {
        try {
            if (pager != null && pager.getChildCount() == 2) {
                HashMap<String, String> map = new HashMap<>();
                map.put("value", "FBAndBD");
                EventTracker.logEvent("ChargingWallAdType", map);
            } else if (pager != null && pager.getChildCount() == 1 && firstPage != null) {
                if (firstPage.getTag() != null && firstPage.getTag() instanceof String) {
                    if (((String) firstPage.getTag()).equalsIgnoreCase("wallfbviewtag")) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("value", "FB");
                        EventTracker.logEvent("ChargingWallAdType", map);
                    } else if (((String) firstPage.getTag()).equalsIgnoreCase("wallduviewtag")) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("value", "BD");
                        EventTracker.logEvent("ChargingWallAdType", map);
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        try {
            // The report runs before unregistering. A view attached again later registers again
            // in onAttachedToWindow.
            reportAdType();

            EventBus.getDefault().unregister(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
