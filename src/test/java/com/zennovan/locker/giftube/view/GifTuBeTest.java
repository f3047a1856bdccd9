/*
 * Runs the GIF feed views and GifTuBeManager against a StubServer, whose base URL is passed
 * through the ServerConfig property. Each test checks both what the views show and what the server
 * has recorded. Views are driven by clicks and scrolls, and results that arrive asynchronously are
 * awaited by polling, with the main looper idled between tries. Server state is read back with
 * plain HTTP GETs parsed as JSON, so each like, dislike or comment is checked on the server and
 * not only on screen. The test instance subscribes to EventBus and collects EventMessage names,
 * which show whether the list asked to be closed.
 */
package com.zennovan.locker.giftube.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zennovan.locker.R;
import com.zennovan.locker.applock.model.EventMessage;
import com.zennovan.locker.config.ServerConfig;
import com.zennovan.locker.giftube.GifTuBeManager;
import com.zennovan.locker.giftube.model.CommentFeed;
import com.zennovan.locker.giftube.model.Feed;
import com.zennovan.locker.giftube.model.WrapData;
import com.zennovan.locker.prefs.PrefKeys;
import com.zennovan.locker.prefs.SharedPrefs;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GifTuBeTest {
    private StubServer server;
    private GifTuBeListView list;
    /**
     * Names of the EventMessages posted while the test runs, in order.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        server = StubServer.start(0);
        System.setProperty(ServerConfig.PROPERTY, server.baseUrl());
        // Registered here and unregistered in tearDown, since the default bus outlives the test.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Removes the list from its activity's content view before the server behind it stops.
        if (list != null && list.getParent() != null) {
            ((android.view.ViewGroup) list.getParent()).removeView(list);
        }
        EventBus.getDefault().unregister(this);
        System.clearProperty(ServerConfig.PROPERTY);
        server.stop();
    }

    @Subscribe
    public void onEvent(EventMessage msg) {
        events.add(msg.name);
    }

    @Test
    public void autoLoginRegistersThenLogsInWithTheDeviceIdAndKeepsTheToken() throws Exception {
        GifTuBeManager.getInstance().autoLogin();
        // The login time is written when login finishes, which comes after registration, so both
        // values are set once this wait ends.
        await(() -> SharedPrefs.getLong(PrefKeys.GIF_LOGIN_TIME, 0) != 0);
        assertTrue(SharedPrefs.getBoolean(PrefKeys.GIF_REGISTERED, false));

        // The stored token is one the server knows: a like sent with it counts.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/likes/add?bigid=p2&type=1").openConnection();
        c.setRequestMethod("POST");
        // The token goes in the auth header; a counter one higher in the answer shows the server
        // accepted it.
        c.setRequestProperty("auth", SharedPrefs.getString(PrefKeys.GIF_AUTH, ""));
        assertEquals(6, read(c).getJSONObject("data").getInt("gif_post_ups"));
    }

    @Test
    public void listShowsThePostsWithAdsPagesOnAndALikeCounts() throws Exception {
        RecyclerView rv = openList();
        JSONArray posts = get("/posts/lists?skip=0&limit=20").getJSONArray("data");
        // Type 2 marks an ad row; positions 2 and 7 are the ads placed among the first ten posts.
        assertEquals(2, rv.getAdapter().getItemViewType(2));
        assertEquals(2, rv.getAdapter().getItemViewType(7));
        assertEquals(posts.getJSONObject(0).getString("title"), text(rv, 0, R.id.tv_title));
        // Row 3 shows post 2, because the ad at row 2 moves every later post down by one.
        assertEquals(posts.getJSONObject(2).getString("title"), text(rv, 3, R.id.tv_title));

        // Scrolling to the last row, 11, asks for the next page. Afterwards the list holds every
        // post the server lists, plus the same two ads.
        rv.scrollToPosition(11);
        await(() -> rv.getAdapter().getItemCount() == posts.length() + 2);

        String bigid = posts.getJSONObject(0).getString("bigid");
        int ups = posts.getJSONObject(0).getJSONObject("counter").getJSONObject("data").getInt("gif_post_ups");
        rv.scrollToPosition(0);
        holder(rv, 0).findViewById(R.id.btn_like).performClick();
        // The row shows the new count at once, but the server's count changes asynchronously, so
        // it is awaited.
        assertEquals(String.valueOf(ups + 1), text(rv, 0, R.id.tv_like_count));
        await(() -> count(bigid, "gif_post_ups") == ups + 1);

        // Back on the list, with no detail open, asks for the list to be closed through an
        // EventMessage.
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(events.contains("CloseGifTuBeListView"));
    }

    @Test
    public void detailLoadsCommentsAddsOneAndUpvotesItOnce() throws Exception {
        RecyclerView rv = openList();
        holder(rv, 0).findViewById(R.id.ly_content).performClick();
        GifTuBeDetailView detail = list.detailView;
        RecyclerView comments = (RecyclerView) detail.findViewById(R.id.recyclerview);
        // p1: one hot comment and two latest, each section under a header.
        await(() -> comments.getAdapter().getItemCount() == 5);
        // Row 3 is the first of the latest comments, because rows 0 to 2 are the hot header, the
        // hot comment and the latest header.
        assertEquals("Ten out of ten, would watch again.", text(comments, 3, R.id.tv_comment));

        ((TextView) detail.findViewById(R.id.text_comment)).setText("So smooth");
        detail.findViewById(R.id.btn_send).performClick();
        await(() -> comments.getAdapter().getItemCount() == 6);
        // The new comment appears at the top of the latest section, row 3, and pushes the older
        // comments down.
        assertEquals("So smooth", text(comments, 3, R.id.tv_comment));

        View up = holder(comments, 3).findViewById(R.id.img_up);
        up.performClick();
        // The second tap on the same comment adds no further up, either on screen or on the
        // server.
        up.performClick();
        assertEquals("1", text(comments, 3, R.id.tv_like_count));
        await(() -> commentUps("So smooth") == 1);

        detail.findViewById(R.id.img_back).performClick();
        // Back inside the detail closes only the detail, so the list stays open and posts no close
        // event.
        assertNull(list.detailView);
        assertFalse(events.contains("CloseGifTuBeListView"));
    }

    @Test
    public void likesAndDislikesOnRowsAndDetailWithoutCounterStillCount() throws Exception {
        RecyclerView rv = openList();
        // The bind code expects posts without a counter: p1, p3 (video rows), p2, p4 (plain), p5.
        List<Feed> feeds = GifTuBeManager.getInstance().getFeeds();
        // The indices skip 2, the ad row, and match the rows tapped below, so each tap acts on a
        // feed whose counter is null.
        for (int i : new int[]{0, 1, 3, 4, 5}) feeds.get(i).setCounter(null);
        holder(rv, 0).findViewById(R.id.btn_like).performClick();
        holder(rv, 1).findViewById(R.id.btn_like).performClick();
        holder(rv, 3).findViewById(R.id.btn_unlike).performClick();
        holder(rv, 4).findViewById(R.id.btn_unlike).performClick();
        // Two likes and two dislikes, each checked against its own post's counter on the server.
        await(() -> count("p1", "gif_post_ups") == 13 && count("p2", "gif_post_ups") == 6
                && count("p3", "gif_post_downs") == 5 && count("p4", "gif_post_downs") == 3);

        holder(rv, 5).findViewById(R.id.ly_content).performClick();
        GifTuBeDetailView detail = list.detailView;
        detail.findViewById(R.id.btn_like).performClick();
        ((TextView) detail.findViewById(R.id.text_comment)).setText("Again!");
        detail.findViewById(R.id.btn_send).performClick();
        // A like and a comment sent from the detail of a post without a counter both reach the
        // server.
        await(() -> count("p5", "gif_post_ups") == 19 && count("p5", "gif_post_comments") == 3);
    }

    @Test
    public void parsedCommentsKeepTheirCounterAndAnUnlikeTakesTheLikeBack() throws Exception {
        RecyclerView rv = openList();
        holder(rv, 0).findViewById(R.id.ly_content).performClick();
        List<CommentFeed> comments = GifTuBeManager.getInstance().getComments();
        // Opening the detail loads this post's comments into the manager's list, which holds only
        // the three comments and no headers.
        await(() -> comments.size() == 3);
        CommentFeed first = comments.get(2);  // newest first: 1001, with 4 ups, comes last
        assertEquals(4, first.getCounter().getLikedCount());
        // Liking and then unliking must bring the count back to the parsed 4, without leaving it
        // at 5 or dropping it to 3.
        first.setLiked(true);
        first.setLiked(false);
        assertEquals(4, first.getLikedCount());
        assertFalse(first.isLiked());
    }

    @Test
    public void aSuccessfulWrapDataStaysSuccessfulThroughAParcel() {
        WrapData<?> data = new Gson().fromJson("{\"code\":200}", WrapData.class);
        Parcel p = Parcel.obtain();
        data.writeToParcel(p, 0);
        // A parcel is read from its current position, so it is rewound to the start of what was
        // just written.
        p.setDataPosition(0);
        assertTrue(WrapData.CREATOR.createFromParcel(p).isSuccessed());
        p.recycle();
    }

    private RecyclerView openList() {
        // A bare Activity hosts the list, so no app screen is needed.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new GifTuBeListView(activity);
        activity.setContentView(list);
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.recyclerview);
        // 10 posts and the ads at 2 and 7; the login is needed before a like counts.
        await(() -> rv.getAdapter().getItemCount() == 12 && SharedPrefs.getLong(PrefKeys.GIF_LOGIN_TIME, 0) != 0);
        return rv;
    }

    private static View holder(RecyclerView rv, int position) {
        // The holder exists only after the row is laid out, which happens as the looper is idled
        // inside await.
        rv.scrollToPosition(position);
        await(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView rv, int position, int id) {
        return ((TextView) holder(rv, position).findViewById(id)).getText().toString();
    }

    /**
     * Reads the counter fresh from the server on each call. An unknown bigid gives -1, which makes
     * a wait fail instead of throwing.
     */
    private int count(String bigid, String key) throws Exception {
        JSONArray posts = get("/posts/lists?skip=0&limit=20").getJSONArray("data");
        for (int i = 0; i < posts.length(); i++) {
            if (posts.getJSONObject(i).getString("bigid").equals(bigid)) {
                return posts.getJSONObject(i).getJSONObject("counter").getJSONObject("data").getInt(key);
            }
        }
        return -1;
    }

    private int commentUps(String body) throws Exception {
        // Comments are looked up only under post p1, the post the detail test opens.
        JSONArray cs = get("/comments/lists?bigid=p1&skip=0&limit=20").getJSONArray("data");
        for (int i = 0; i < cs.length(); i++) {
            if (cs.getJSONObject(i).getString("body").equals(body)) {
                return cs.getJSONObject(i).getJSONObject("counter").getJSONObject("data").getInt("gif_comment_ups");
            }
        }
        return -1;
    }

    private JSONObject get(String path) throws Exception {
        return read((HttpURLConnection) new URL(server.baseUrl() + path).openConnection());
    }

    private static JSONObject read(HttpURLConnection c) throws Exception {
        // try-with-resources closes the stream after the whole body has been read as UTF-8 text.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Up to 500 polls, 20 ms apart, about 10 s in all. Checked exceptions from the condition are
     * rethrown as AssertionError, so callers such as holder need no throws clause.
     */
    private static void await(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 500 && !condition.call(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue(condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
