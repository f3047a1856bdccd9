/*
 * Places up to two drag-wall ad frames into a ViewPager, ordering a "wallfbviewtag" frame first
 * and adding a blue-circle indicator only when there are two pages. addAdFrame stores ads in
 * arrival order in primaryLayout and secondaryLayout and then calls rebuildPager. rebuildPager
 * derives firstPage and secondPage, which the adapter, page listener and reportAdType read. While
 * attached, the view is subscribed to the default EventBus, and onMessageEvent only re-posts ready
 * messages under the name "Ad2VPDragWallAdView". On detach it logs the ad mix under
 * "DragWallAdType" and unsubscribes.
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
import com.zennovan.locker.applock.view.ViewPageIndicatorForBlueCir;
import com.zennovan.locker.ads.EventTracker;
import com.fotoable.comlib.TCommUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Ad2VPDragWallAdMobView extends FrameLayout {
    /**
     * Exposed both directly and through getWallAdView. In this class it is assigned only inside
     * loadAdView.
     */
    public WallFBAdView                 wallAdView;
    ViewPager                           pager;
    ViewPageIndicatorForBlueCir         pageIndicator           = null;
    boolean                             admobReady              = false;
    /**
     * Display order recomputed by rebuildPager, and pager positions 0 and 1 map to these two
     * fields.
     */
    FrameLayout                         firstPage               = null;
    FrameLayout                         secondPage              = null;
    /**
     * Arrival order: primaryLayout holds the first ad framed, and its tag decides whether a later
     * ad gets secondaryLayout.
     */
    FrameLayout                         primaryLayout           = null;
    FrameLayout                         secondaryLayout         = null;

    public Ad2VPDragWallAdMobView(Context context) {
        super(context);
        init();
    }

    public Ad2VPDragWallAdMobView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflates the layout straight into this FrameLayout, so the pager and indicator added later
     * by rebuildPager are appended after it and draw above it.
     */
    public void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_drag_wall_admob, this, true);
    }

    /**
     * Registration here pairs with the unregister in onDetachedFromWindow.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Wrapped so that a repeated EventBus registration, which throws, does not escape.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on the main thread. Each of the three matches (FB with code 0, ADMOB with code 7, ADMOB
     * with code 8) posts a message named "Ad2VPDragWallAdView" with code 0 and changes no field.
     * That posted name matches none of the checks, so this subscriber ignores its own post.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage event) {
        if (!TextUtils.isEmpty(event.name) && event.name.equalsIgnoreCase("DragWallAd_FB")) {
            if (event.code == 0) {
                EventMessage em = new EventMessage();
                em.name = "Ad2VPDragWallAdView";
                em.code = 0;
                EventBus.getDefault().post(em);
            }
        }

        // The two ADMOB checks both run on every message, but one code can satisfy at most one of
        // them.
        if (!TextUtils.isEmpty(event.name) && event.name.equalsIgnoreCase("DragWallAd_ADMOB")) {
            if (event.code == 7) {
                EventMessage em = new EventMessage();
                em.name = "Ad2VPDragWallAdView";
                em.code = 0;
                EventBus.getDefault().post(em);
            }
        }

        if (!TextUtils.isEmpty(event.name) && event.name.equalsIgnoreCase("DragWallAd_ADMOB")) {
            if (event.code == 8) {
                EventMessage em = new EventMessage();
                em.name = "Ad2VPDragWallAdView";
                em.code = 0;
                EventBus.getDefault().post(em);
            }
        }
    }


    /**
     * A null adObject returns at once with no effect.
     */
    private void loadAdView(Object adObject, String adTag) {
        if (adObject != null) {
            try {
                // When primaryLayout exists, a non-"wallfbviewtag" adTag returns at once. adTag must be
                // non-null, or the call throws and the Throwable catch ends it.
                if (primaryLayout != null) {
                    if (((String) primaryLayout.getTag()).equalsIgnoreCase("wallfbviewtag")) {
                        if (wallAdView != null && false) {
                            return;
                        }
                        return;
                    } else if (adTag.equalsIgnoreCase("wallfbviewtag")) {
                        // Falls through only when primaryLayout holds another kind and no
                        // "wallfbviewtag" secondaryLayout exists yet. For example, primary
                        // "walladmobviewtag" plus a first fb ad continues, while a repeated fb ad
                        // returns.
                        if (secondaryLayout != null && ((String) secondaryLayout.getTag()).equalsIgnoreCase("wallfbviewtag")) {
                            if (wallAdView != null && false) {
                                return;
                            }
                            return;
                        }
                    } else {
                        return;
                    }
                }

                // no ad object type is accepted, so no ad view gets attached here
                if (false) {
                    if (wallAdView == null) {
                        wallAdView = new WallFBAdView(getContext());
                    }

                    if (wallAdView.getParent() != null) {
                        ((ViewGroup) wallAdView.getParent()).removeView(wallAdView);
                    }

                    wallAdView.setTag("wallfbviewtag");

                    addAdFrame(wallAdView, adTag);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * primaryLayout takes the first ad. secondaryLayout is created only for a "wallfbviewtag" ad when primaryLayout holds
     * another kind. Every call ends in a pager rebuild.
     */
    private void addAdFrame(View adView, String adTag) {
        try {
            if (primaryLayout == null) {
                primaryLayout = new FrameLayout(getContext());
                primaryLayout.setTag(adTag);
                primaryLayout.addView(adView);

                // The first frame already holds the "wallfbviewtag" ad, so no partner frame is
                // kept.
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
     * Rebuilds the pager, adapter and, for two pages, indicator on every call. The old pager and
     * indicator are detached only if they still have a parent, and exceptions are printed.
     */
    private void rebuildPager() {
        try {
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

            // Example: primaryLayout tagged "walladmobviewtag" and secondaryLayout tagged "wallfbviewtag" give
            // firstPage = secondaryLayout and secondPage = primaryLayout.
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

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            // Two pages add a 20dp-tall indicator at bottom-centre set to index 0 and give the
            // pager a 10dp bottom margin. One page or none gives a margin of 0 and no indicator.
            if (secondPage != null) {
                pageIndicator = new ViewPageIndicatorForBlueCir(getContext());
                LayoutParams lps = new LayoutParams(LayoutParams.WRAP_CONTENT, TCommUtil.dip2px(getContext(), 20.0F), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                addView(pageIndicator, lps);
                pageIndicator.setCurrentIndex(0);

                layoutParams.bottomMargin = TCommUtil.dip2px(getContext(), 10.0F);
            } else { // only have one page
                layoutParams.bottomMargin = 0;
            }

            pager.setLayoutParams(layoutParams);
            // Added after the indicator, so where they overlap the pager draws on top.
            addView(pager);

            adapter.notifyDataSetChanged();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Edge glow is turned off. Selection of position 0 or 1 is routed to handlePageSelected, and
     * any selected position, including one past 1, moves the indicator if it exists.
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
     * Null frames, non-String tags and "wallfbviewtag" frames return without effect, and only a
     * "walladmobviewtag" frame reaches the inner branch.
     */
    private void handlePageSelected(View frame) {
        try {
            if (frame == null) return;
            if (frame.getTag() instanceof String) {
                if (!((String) frame.getTag()).equalsIgnoreCase("wallfbviewtag")) {
                    if (((String) frame.getTag()).equalsIgnoreCase("walladmobviewtag")) {
                        // nothing is shown or refreshed for this page
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private PagerAdapter getNewPagerAdapter() {
        return new PagerAdapter() {

            // Returns 0, 1 or 2 depending on which pages are set. secondPage is non-null only when
            // firstPage is too, because secondaryLayout is created only after primaryLayout
            // exists.
            @Override
            public int getCount() {
                if (firstPage == null) {
                    return 0;
                } else if (secondPage == null) {
                    return 1;
                } else {
                    return 2;
                }
            }

            // instantiateItem hands back the frame itself, so identity is the key test.
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            // Removes the frame chosen by position rather than by the object argument. Positions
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

            // Returns null for a missing frame or a position past 1, and an exception from addView
            // is printed and also yields null.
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
     * Reads the pager's current children. Two children logs "FBAndAdmob", and one child logs "FB"
     * or "Admob" from firstPage's tag. Other counts or unknown tags log nothing, and exceptions
     * are swallowed without printing.
     */
    private void reportAdType() {
        try {
            if (pager != null && pager.getChildCount() == 2) {
                HashMap<String, String> map = new HashMap<>();
                map.put("value", "FBAndAdmob");
                EventTracker.logEvent("DragWallAdType", map);
            } else if (pager != null && pager.getChildCount() == 1 && firstPage != null) {
                if (firstPage.getTag() != null && firstPage.getTag() instanceof String) {
                    if (((String) firstPage.getTag()).equalsIgnoreCase("wallfbviewtag")) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("value", "FB");
                        EventTracker.logEvent("DragWallAdType", map);
                    } else if (((String) firstPage.getTag()).equalsIgnoreCase("walladmobviewtag")) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("value", "Admob");
                        EventTracker.logEvent("DragWallAdType", map);
                    }

                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Returns the field as it stands, which may be null.
     */
    public WallFBAdView getWallAdView() {
        return wallAdView;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        try {
            // The report reads the pager's children, which are still present after
            // super.onDetachedFromWindow. Unregistering pairs with onAttachedToWindow, which
            // registers again on reattach.
            reportAdType();

            EventBus.getDefault().unregister(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
