/*
 * Shows a paged list of GIF posts with a detail overlay on top. The constructor wires the
 * adapter's callbacks to likes and to openDetail, starts the first page request and registers on
 * EventBus. Posts reach the adapter only through onMessageEvent, which copies GifTuBeManager's
 * shared feed list after each successful request. Scrolling near the end asks for the next page
 * unless a request is already running. Back, from the button or the key, goes through goBack. That
 * closes the overlay first, and only when there is none posts a close message for the host.
 */
package com.zennovan.locker.giftube.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zennovan.locker.R;
import com.zennovan.locker.ads.ViewNewsAdManager;
import com.zennovan.locker.applock.model.EventMessage;
import com.zennovan.locker.giftube.GifTuBeManager;
import com.zennovan.locker.giftube.model.Feed;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The GIF news list: pages of posts from GifTuBeManager, likes and dislikes, and the detail view of
 * a tapped post laid over the list. Back closes the detail view, else asks the host to close this.
 */
public class GifTuBeListView extends FrameLayout {
    /**
     * Posts asked for per request, both for the first page and for each later one.
     */
    private static final int PAGE_SIZE = 10;
    private static final int LOAD_THRESHOLD = 3;

    RecyclerView feedRecycler;
    GifFeedListAdapter feedAdapter;
    LinearLayoutManager layoutManager;
    GifTuBeDetailView detailView;

    public GifTuBeListView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_giftube_list, this, true);
        feedRecycler = (RecyclerView) findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(context);
        feedRecycler.setLayoutManager(layoutManager);
        feedAdapter = new GifFeedListAdapter(context);
        feedAdapter.setActionListener(new GifFeedListAdapter.FeedActionListener() {
            @Override
            public void onFeedClick(Feed feed) {
                openDetail(feed);
            }

            @Override
            public void onLikeClick(Feed feed) {
                // Like sends 1 and dislike sends 2 for the same post id.
                GifTuBeManager.getInstance().likePost(feed.getBigid(), 1);
            }

            @Override
            public void onUnlikeClick(Feed feed) {
                GifTuBeManager.getInstance().likePost(feed.getBigid(), 2);
            }
        });
        feedRecycler.setAdapter(feedAdapter);
        feedRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                GifTuBeManager manager = GifTuBeManager.getInstance();
                // Loads when the last visible row is within LOAD_THRESHOLD of the end: with 10
                // items, last visible position 7 passes because 7 >= 10 - 3. isPostsLoading keeps
                // repeated scroll callbacks from requesting the same page twice.
                if (!manager.isPostsLoading()
                        && layoutManager.findLastVisibleItemPosition() >= feedAdapter.getItemCount() - LOAD_THRESHOLD) {
                    // The offset counts only feeds whose type is not 1, so feeds of type 1 in the
                    // list add nothing to the second argument.
                    int skip = 0;
                    for (Feed feed : manager.getFeeds()) {
                        if (feed.getFeedType() != 1) skip++;
                    }
                    manager.requestPosts(0, skip, PAGE_SIZE, 0);
                }
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // Taking focus lets dispatchKeyEvent receive the Back key while this view is shown.
        setFocusableInTouchMode(true);
        requestFocus();

        // Any error from registering, such as a second registration, is ignored.
        try {
            EventBus.getDefault().register(this);
        } catch (Throwable e) {}

        GifTuBeManager manager = GifTuBeManager.getInstance();
        manager.autoLogin();
        // Clearing first makes the first request start from an empty list with offset 0.
        manager.clearFeeds();
        manager.requestPosts(0, 0, PAGE_SIZE, 0);
        ViewNewsAdManager.getInstance().loadAds(context);
    }

    private void openDetail(Feed feed) {
        // Only one overlay exists at a time, so a new tap replaces the old one.
        if (detailView != null) {
            removeView(detailView);
        }
        detailView = new GifTuBeDetailView(getContext());
        // Clickable so that touches on the overlay don't fall through to the list under it. It is
        // added last, so it is drawn above the list.
        detailView.setClickable(true);
        addView(detailView);
        detailView.setFeed(feed);
    }

    private void closeDetail() {
        if (detailView != null) {
            removeView(detailView);
            detailView = null;
            // Likes made in the detail view changed the shared feed objects.
            feedAdapter.notifyDataSetChanged();
        }
    }

    private void goBack() {
        if (detailView != null) {
            closeDetail();
        } else {
            EventMessage msg = new EventMessage();
            msg.name = "CloseGifTuBeListView";
            EventBus.getDefault().post(msg);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and the up of Back are consumed, so the host never sees them. Acting only
        // on up runs goBack once per press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                goBack();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage msg) {
        if (TextUtils.isEmpty(msg.name)) {
            return;
        }
        if (msg.name.equals("RequestGifTuBeSuccess")) {
            feedAdapter.setFeeds(GifTuBeManager.getInstance().getFeeds());
            findViewById(R.id.tv_tip).setVisibility(GONE);
        } else if (msg.name.equals("RequestGifTuBeFail")) {
            // A failed later page leaves the list shown: the tip appears only when nothing has
            // loaded.
            if (feedAdapter.getItemCount() == 0) {
                findViewById(R.id.tv_tip).setVisibility(VISIBLE);
            }
        } else if (msg.name.equals("CloseGifTuBeDetailView")) {
            closeDetail();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering here stops the bus from delivering to, and holding on to, a view that has
        // left the window.
        super.onDetachedFromWindow();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable e) {}
    }
}
