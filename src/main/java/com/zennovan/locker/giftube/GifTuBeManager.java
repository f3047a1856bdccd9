/*
 * Runs a device-based account and content client for a GIF feed server over one shared
 * AsyncHttpClient, and publishes every outcome as an EventBus message. autoLogin decides between
 * checkRegistered, register and login. Those calls end in saveUser or saveUserAndLogin, which
 * store the server's auth token in SharedPrefs. addAuthHeader then attaches that token to each
 * later request. requestPosts and requestComments parse their responses into in-memory lists of
 * Feed and CommentFeed. Callers read those lists through the getters after a success event
 * arrives, and empty them with clearFeeds and clearComments.
 */
package com.zennovan.locker.giftube;

import android.text.TextUtils;
import android.util.Log;

import com.zennovan.locker.Utils.ScreenUtils;
import com.zennovan.locker.config.ServerConfig;
import com.zennovan.locker.prefs.PrefKeys;
import com.zennovan.locker.prefs.SharedPrefs;
import com.zennovan.locker.applock.model.EventMessage;
import com.zennovan.locker.giftube.model.CommentFeed;
import com.zennovan.locker.giftube.model.Feed;
import com.zennovan.locker.giftube.model.RegModel;
import com.zennovan.locker.giftube.model.User;
import com.zennovan.locker.service.LockerService;
import com.fotoable.comlib.TCommUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cn.trinea.android.common.util.JSONUtils;
import cz.msebera.android.httpclient.Header;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One process-wide instance holds the cached post and comment lists and the loading flags, so
 * every screen that calls getInstance shares and mutates the same data.
 */
public class GifTuBeManager
{

    private static GifTuBeManager instance = null;
    /**
     * Pages of posts from requestPosts are appended here, with placeholder entries of feed type 1
     * mixed in; only clearFeeds empties it.
     */
    private ArrayList<Feed> feeds = null;
    /**
     * Comments fetched with an empty mixId are appended here page after page; only clearComments
     * empties it.
     */
    private ArrayList<CommentFeed> comments = null;
    /**
     * Comments fetched with a non-empty mixId; each non-empty response replaces the previous
     * contents instead of appending.
     */
    private ArrayList<CommentFeed> relatedComments = null;

    /**
     * Shared by every request, so a header added by addAuthHeader stays on the client for all
     * later calls as well.
     */
    private AsyncHttpClient httpClient;
    /**
     * Read once at construction and re-read in checkRegistered if it is still empty; register,
     * saveUserAndLogin and checkRegistered's follow-up calls use this field rather than any
     * parameter.
     */
    private String deviceId = "";
    /**
     * True from the moment requestPosts starts until its callback finishes; isPostsLoading exposes
     * it.
     */
    private boolean postsLoading = false;
    /**
     * Set by requestComments and reset in both of its callbacks.
     */
    private boolean commentsLoading = false;

    /**
     * The device id comes from LockerService.instance, so the first getInstance call made before
     * that service exists may leave deviceId empty.
     */
    private GifTuBeManager ()
    {
        feeds = new ArrayList<>();
        comments = new ArrayList<>();
        relatedComments = new ArrayList<>();
        httpClient = new AsyncHttpClient();

        deviceId = ScreenUtils.getDeviceId(LockerService.instance);
    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each building an instance.
     */
    public static GifTuBeManager getInstance ()
    {
        if (instance == null)
        {
            synchronized (GifTuBeManager.class)
            {
                if (instance == null)
                {
                    instance = new GifTuBeManager ();
                }
            }
        }

        return instance;
    }

    /**
     * Entry point for the account flow. It skips all work when offline or when a login happened
     * recently. Otherwise it calls login directly once registration is recorded locally, and goes
     * through the server registration check the first time.
     */
    public void autoLogin()
    {
        // When LockerService.instance is null the connectivity check is skipped entirely and the
        // flow continues as if online.
        if (LockerService.instance != null && !TCommUtil.checkNetWorkConnection(LockerService.instance))
        {
            return;
        }

        //1天请求一次,1天=24*60;
        boolean isExpire = ScreenUtils.isWithinCacheTime(PrefKeys.GIF_LOGIN_TIME, 1440,null);
        // GIF_LOGIN_TIME is written only by saveUser after a login that returned an auth token, so
        // the 1440 window runs from the last successful login. A failed login leaves the old time,
        // and the next call tries again.
        if (isExpire)
        {
            return;
        }

        // GIF_REGISTERED is set only after a register response carried a data object. A device
        // registered on the server but not marked locally goes through checkRegistered, which then
        // logs in instead of registering again.
        boolean isRegistered = SharedPrefs.getBoolean(PrefKeys.GIF_REGISTERED, false);
        if (isRegistered)
        {
            login(deviceId);
        }
        else
        {
            checkRegistered(deviceId);
        }
    }

    /**
     * Asks the server whether this device id is already registered. The id is only used to build
     * the URL; the follow-up login or register always uses the deviceId field.
     */
    public void checkRegistered(String deviceId)
    {
        String encodeId = "";
        try {
            // If encoding throws, encodeId stays empty and the request is still sent with an empty
            // deviceid value.
            encodeId = URLEncoder.encode(deviceId, "UTF-8");
        } catch (Throwable e) {
        }

        String url = "http://gifs.example/logins/ifReg";
        url += "?deviceid=%s";
        // The query template is built first and passed through ServerConfig.url before
        // String.format fills the encoded id into the %s placeholder.
        String gifUrl = String.format(ServerConfig.url(url), encodeId);

        // Every request method repeats this step before posting, so the request carries whatever
        // auth token is stored at that moment.
        addAuthHeader(this.httpClient);
        this.httpClient.post(gifUrl, null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                super.onSuccess(statusCode, headers, response);

                try {

                    if (statusCode == 200 && response != null) {
                        // A missing data object throws here and is swallowed by the catch below,
                        // so neither login nor register runs. A missing ifReg key counts as 0.
                        JSONObject regData = response.getJSONObject("data");
                        RegModel regModel = new RegModel();
                        regModel.setIsReg(JSONUtils.getInt(regData, "ifReg", 0));

                        // Re-reads the device id in case the service was not running when the
                        // singleton was constructed.
                        if (TextUtils.isEmpty(GifTuBeManager.this.deviceId))
                        {
                            GifTuBeManager.this.deviceId = ScreenUtils.getDeviceId(LockerService.instance);
                        }

                        if (regModel.isReg()) {
                            login(GifTuBeManager.this.deviceId);
                        } else {
                            register(GifTuBeManager.this.deviceId);
                        }
                    }
                } catch (Throwable e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Creates the server account for this device. On success the returned user data goes to
     * saveUserAndLogin, which chains into login.
     */
    private void register(final String deviceId)
    {
        String encodeId = "";
        try {
            encodeId = URLEncoder.encode(deviceId, "UTF-8");
        } catch (Throwable e) {
        }

        String url = "http://gifs.example/logins/reg";
        url += "?deviceid=%s";
        String gifUrl = String.format(ServerConfig.url(url), encodeId);

        addAuthHeader(this.httpClient);
        this.httpClient.post(gifUrl, null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                super.onSuccess(statusCode, headers, response);

                if (statusCode == 200 && response != null) {
                    try {
                        // register user
                        JSONObject userInfo = response.getJSONObject("data");
                        // saveUserAndLogin swallows its own errors, so the registered flag below
                        // is set even when the response carried no auth token. Only a missing data
                        // object, which throws JSONException here, skips the flag.
                        saveUserAndLogin(userInfo);

                        SharedPrefs.putBoolean(PrefKeys.GIF_REGISTERED, true);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Exchanges the device id for a fresh user record. saveUser then persists the auth token and
     * the login time that autoLogin uses for its daily skip.
     */
    public void login(String deviceId)
    {
        String encodeId = "";
        try {
            encodeId = URLEncoder.encode(deviceId, "UTF-8");
        } catch (Throwable e) {
        }

        String url = "http://gifs.example/logins/login";
        url += "?deviceid=%s";
        String gifUrl = String.format(ServerConfig.url(url), encodeId);

        addAuthHeader(this.httpClient);
        this.httpClient.post(gifUrl, null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                super.onSuccess(statusCode, headers, response);

                // Non-200 success codes, a null body and a missing data object all end silently,
                // with no event and no stored time.
                if (statusCode == 200 && response != null) {
                    try {
                        JSONObject userInfo = response.getJSONObject("data");
                        saveUser(userInfo);
                    } catch (Throwable e) {
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Posts a new comment on the post identified by bigid. The server's copy of the new comment is
     * handed to onCommentAdded, which only announces it and does not add it to the comments lists.
     */
    public void addComment(String bigid, String body)
    {
        String encodeBody = "";
        try {
            encodeBody = URLEncoder.encode(body, "UTF-8");
        } catch (Throwable e) {
        }

        String url = "http://gifs.example/comments/add";
        url += "?bigid=%s&body=%s";
        // Only the body is URL-encoded; bigid goes into the query as given.
        String gifUrl = String.format(ServerConfig.url(url), bigid, encodeBody);

        addAuthHeader(this.httpClient);
        this.httpClient.post(gifUrl, null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                super.onSuccess(statusCode, headers, response);

                if (statusCode == 200 && response != null) {
                    try {
                        JSONObject commentFeed = response.getJSONObject("data");
                        // A JSONException from a missing data object is printed and no
                        // AddCommentDetailView event is posted.
                        onCommentAdded(commentFeed);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Sends an upvote for comment cid under post bigid. The response is not read, so callers get
     * no event for success or failure.
     */
    public void upvoteComment(String bigid, long cid)
    {
        String url = "http://gifs.example/commentUps/ups";
        url += "?bigid=%s&cid=%d";
        String gifUrl = String.format(ServerConfig.url(url), bigid, cid);

        addAuthHeader(this.httpClient);
        this.httpClient.post(gifUrl, null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                super.onSuccess(statusCode, headers, response);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                super.onFailure(statusCode, headers, throwable, errorResponse);

            }
        });
    }

    /**
     * Fetches one page of comments for post bigid. orderby is sent as the type parameter. An empty
     * or null mixId sends the result to the hot comments list, anything else to relatedComments.
     * With a null mixId the URL carries the text null.
     */
    public void requestComments(final String bigid, final int skip, final int limit, int orderby, final String mixId)
    {
        commentsLoading = true;
        String gifUrl = "http://gifs.example/comments/lists";
        gifUrl += "?bigid=%s&skip=%d&limit=%d&type=%d&mixid=%s";
        gifUrl = String.format(ServerConfig.url(gifUrl), bigid, skip, limit, orderby, mixId);

        Log.v("GifTuBeManager", "GifTuBeManager requestgifUrl:" + gifUrl);

        addAuthHeader(this.httpClient);
        this.httpClient.post(gifUrl, null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                if (statusCode == 200 && response != null) {
                    try {
                        // TextUtils.isEmpty treats null and empty alike, so both go to the
                        // comments list and post RequestGifCommtSuccess. Any other value goes to
                        // relatedComments and posts RequestRelAddGifCommtSuccess.
                        if (TextUtils.isEmpty(mixId))
                        {
                            parseComments(response, true);
                        }
                        else
                        {
                            parseComments(response, false);
                        }

                    } catch (Exception e) {
                    }
                }

                // Reset on every success callback, including non-200 codes and parse errors, so
                // one bad response does not leave the flag stuck.
                commentsLoading = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                super.onFailure(statusCode, headers, throwable, errorResponse);

                // A transport or HTTP failure posts no event; only the flag is cleared.
                commentsLoading = false;
            }
        });
    }

    /**
     * Sends a post reaction; type is passed through as an integer and the response is ignored.
     */
    public void likePost(String bigid, int type)
    {
        String url = "http://gifs.example/likes/add";
        url += "?bigid=%s&type=%d";
        String gifUrl = String.format(ServerConfig.url(url), bigid, type);

        addAuthHeader(this.httpClient);
        this.httpClient.post(gifUrl, null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                super.onSuccess(statusCode, headers, response);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                super.onFailure(statusCode, headers, throwable, errorResponse);

            }
        });
    }

    /**
     * Fetches one page of posts for categoryId, appending them to feeds. Callers learn the outcome
     * only through RequestGifTuBeSuccess or RequestGifTuBeFail events. skip also decides whether
     * placeholder entries are inserted.
     */
    public void requestPosts(final int categoryId, final int skip, final int limit, final long mixid)
    {
        postsLoading = true;
        String gifUrl = "http://gifs.example/posts/lists";
        gifUrl += "?categoryid=%d&skip=%d&limit=%d&mixid=%d";
        gifUrl = String.format(ServerConfig.url(gifUrl), categoryId, skip, limit, mixid);

        Log.v("GifTuBeManager", "GifTuBeManager requestgifUrl:"+gifUrl);

        addAuthHeader(this.httpClient);
        this.httpClient.post(gifUrl, null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                if (statusCode == 200 && response != null) {
                    try {
                        JSONArray jPosts = response.getJSONArray("data");

                        // parsePosts runs before the success event so that subscribers reading
                        // getFeeds already see the new page.
                        if (jPosts != null && jPosts.length() > 0)
                        {
                            parsePosts(jPosts, skip);

                            EventMessage event = new EventMessage();
                            event.name = "RequestGifTuBeSuccess";

                            EventBus.getDefault().post(event);
                        }

                        // An empty data array is reported as a failure even though the HTTP call
                        // succeeded, so the UI treats the end of the list like an error.
                        if (jPosts == null || jPosts.length() <= 0)
                        {
                            EventMessage event = new EventMessage();
                            event.name = "RequestGifTuBeFail";

                            EventBus.getDefault().post(event);
                        }
                    } catch (Exception e) {
                        // Reached when data is missing or not an array, since getJSONArray throws
                        // and parsePosts catches its own per-item errors.
                        EventMessage event = new EventMessage();
                        event.name = "RequestGifTuBeFail";

                        EventBus.getDefault().post(event);

                    }
                }

                // A 200 response with a null body, or any other success code, posts no event and
                // only clears the flag. On this path the events above are posted before the flag
                // is reset, while onFailure resets it first.
                postsLoading = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                super.onFailure(statusCode, headers, throwable, errorResponse);

                // Network or HTTP failures always produce RequestGifTuBeFail, after the flag is
                // already false.
                postsLoading = false;

                EventMessage event = new EventMessage();
                event.name = "RequestGifTuBeFail";

                EventBus.getDefault().post(event);
            }
        });
    }

    //保存用户,不登录
    private void saveUser(JSONObject jsonObj)
    {
        // Only the auth string leaves this method; the other fields are read into a User that is
        // then dropped. An empty auth stores nothing, so the daily timer in autoLogin is not
        // started.
        try
        {
            User user = new User();
            user.setUid(JSONUtils.getString(jsonObj, "uid", ""));
            user.setUname(JSONUtils.getString(jsonObj, "uname", ""));
            user.setAuth(JSONUtils.getString(jsonObj, "auth", ""));
            user.setDeviceid(JSONUtils.getString(jsonObj, "deviceid", ""));
            user.setVersion(JSONUtils.getString(jsonObj, "version", ""));

            if (!TextUtils.isEmpty(user.getAuth()))
            {
                SharedPrefs.putString(PrefKeys.GIF_AUTH, user.getAuth());
                // Stores the wall-clock time in milliseconds, which ScreenUtils.isWithinCacheTime
                // later compares against the 1440 window.
                SharedPrefs.putLong(PrefKeys.GIF_LOGIN_TIME, Calendar.getInstance().getTimeInMillis());
            }
        }
        catch (Throwable e)
        {

        }
    }

    //注册用户,并且登录
    private void saveUserAndLogin(JSONObject jsonObj)
    {
        try
        {
            User user = new User();
            user.setUid(JSONUtils.getString(jsonObj, "uid", ""));
            user.setUname(JSONUtils.getString(jsonObj, "uname", ""));
            user.setAuth(JSONUtils.getString(jsonObj, "auth", ""));
            user.setDeviceid(JSONUtils.getString(jsonObj, "deviceid", ""));
            user.setVersion(JSONUtils.getString(jsonObj, "version", ""));

            // The auth token is stored before login so that login's addAuthHeader call already
            // sends it. No login time is stored here; the chained login does that through
            // saveUser.
            if (!TextUtils.isEmpty(user.getAuth()))
            {
                SharedPrefs.putString(PrefKeys.GIF_AUTH, user.getAuth());
                // Uses the deviceId field, not the id from the response, so the server's deviceid
                // value is never used.
                login(deviceId);
            }
        }
        catch (Throwable e)
        {

        }
    }

    /**
     * Turns the server's echo of a new comment into a CommentFeed. Unlike parseComments, it reads
     * uid from the top level rather than from a nested userinfo.data object, and leaves uname
     * unset.
     */
    private void onCommentAdded(JSONObject jsonObj)
    {
        try {
            CommentFeed commentFeed = new CommentFeed();
            CommentFeed.UserInfo userInfo = commentFeed.new UserInfo();
            CommentFeed.Counter counter = commentFeed.new Counter();

            commentFeed.setCid(JSONUtils.getLong(jsonObj, "cid", 0L));
            commentFeed.setBigid(JSONUtils.getString(jsonObj, "bigid", ""));
            commentFeed.setComment(JSONUtils.getString(jsonObj, "body", ""));
            // isDigged is read as the liked state: 0 when absent, as for a brand-new comment.
            commentFeed.setIsLiked(JSONUtils.getInt(jsonObj, "isDigged", 0));
            commentFeed.setCreateTime(JSONUtils.getLong(jsonObj,"createdAt",0L));
            userInfo.setUid(JSONUtils.getString(jsonObj, "uid", ""));
            commentFeed.setUserInfo(userInfo);

            //parse counter
            JSONObject jCounter = JSONUtils.getJSONObject(jsonObj, "counter", (JSONObject)null);
            if (jCounter != null) {
                JSONObject jCounterData = JSONUtils.getJSONObject(jCounter, "data", (JSONObject)null);
                if (jCounterData != null) {
                    // The counter is attached only when both counter and counter.data exist;
                    // otherwise the CommentFeed keeps whatever counter it was created with.
                    counter.setLikedCount(JSONUtils.getInt(jCounterData, "gif_comment_ups", 0));
                    commentFeed.setCounter(counter);
                }
            }

            // The event carries the parsed comment itself, so subscribers can show it immediately
            // without another request.
            EventMessage event = new EventMessage();
            event.name = "AddCommentDetailView";
            event.commentFeed = commentFeed;

            EventBus.getDefault().post(event);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a comment list response into comments (hot true) or relatedComments (hot false) and
     * posts the matching success event. The parse runs only when meta.total is non-zero and the
     * data array is non-empty. Any exception, such as a missing data or meta key, aborts the whole
     * page and prints the trace.
     */
    private void parseComments(JSONObject jsonObj, boolean hot)
    {
        try {
            JSONArray jComments = jsonObj.getJSONArray("data");

            JSONObject jMeta = jsonObj.getJSONObject("meta");

            // ChangeTime is posted before total is checked, so subscribers receive the server's
            // mixid even for an empty result. The value is an empty string when mixid is absent.
            EventMessage changeEvent = new EventMessage();
            changeEvent.name = "ChangeTime";
            changeEvent.value = JSONUtils.getString(jMeta,"mixid","");
            EventBus.getDefault().post(changeEvent);
            int total = JSONUtils.getInt(jMeta,"total",0);
            // A zero or missing total returns without a success event, so the UI gets no signal
            // beyond ChangeTime.
            if (total ==0) return;

            // A non-zero total with an empty array also ends without a success event.
            if (jComments != null && jComments.length() != 0)
            {
                if (comments == null)
                {
                    comments = new ArrayList<CommentFeed>();
                }

                if (relatedComments == null)
                {
                    relatedComments = new ArrayList<CommentFeed>();
                }
                else
                {
                    // The related list is cleared for each non-empty batch while the hot list
                    // keeps growing. Two hot pages of 10 give 20 comments, but a second related
                    // page of 10 leaves just those 10.
                    relatedComments.clear();
                }

                for (int i =0; i < jComments.length(); ++i)
                {
                    CommentFeed commentFeed = new CommentFeed();
                    CommentFeed.UserInfo userInfo = commentFeed.new UserInfo();
                    CommentFeed.Counter counter = commentFeed.new Counter();

                    JSONObject jsonObject = (JSONObject)jComments.get(i);

                    commentFeed.setCid(JSONUtils.getLong(jsonObject, "cid", 0L));
                    commentFeed.setBigid(JSONUtils.getString(jsonObject, "bigid", ""));
                    commentFeed.setComment(JSONUtils.getString(jsonObject, "body", ""));
                    commentFeed.setIsHot(JSONUtils.getInt(jsonObject, "isHot", 0));
                    commentFeed.setIsLiked(JSONUtils.getInt(jsonObject, "isDigged", 0));
                    commentFeed.setCreateTime(JSONUtils.getLong(jsonObject,"createdAt",0L));

                    //parse userinfo
                    JSONObject jUserinfo = JSONUtils.getJSONObject(jsonObject, "userinfo", (JSONObject)null);
                    if (jUserinfo != null) {
                        JSONObject jUserinfoData = JSONUtils.getJSONObject(jUserinfo, "data", (JSONObject)null);
                        if (jUserinfoData != null) {
                            userInfo.setUid(JSONUtils.getString(jUserinfoData, "uid", ""));
                            userInfo.setUname(JSONUtils.getString(jUserinfoData, "uname", ""));
                            commentFeed.setUserInfo(userInfo);
                        }
                    }

                    //parse counter
                    JSONObject jCounter = JSONUtils.getJSONObject(jsonObject, "counter", (JSONObject)null);
                    if (jCounter != null) {
                        JSONObject jCounterData = JSONUtils.getJSONObject(jCounter, "data", (JSONObject)null);
                        if (jCounterData != null) {
                            counter.setLikedCount(JSONUtils.getInt(jCounterData, "gif_comment_ups", 0));
                            commentFeed.setCounter(counter);
                        }
                    }

                    //update comments
                    if (hot)
                    {
                        // Appended without a duplicate check, so requesting the same skip twice
                        // stores the same comments twice.
                        comments.add(commentFeed);
                    }
                    else
                    {
                        relatedComments.add(commentFeed);
                    }
                }

                // Posted once per batch after the loop, so subscribers see the whole page at once.
                EventMessage commentEvent = new EventMessage();
                if (hot)
                {
                    commentEvent.name = "RequestGifCommtSuccess";
                }
                else
                {
                    commentEvent.name = "RequestRelAddGifCommtSuccess";
                }

                EventBus.getDefault().post(commentEvent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends each post object in the array to feeds. A post whose parsing throws JSONException is
     * skipped while the rest continue. When skip is 0, placeholder entries of feed type 1 are also
     * inserted.
     */
    private void parsePosts(JSONArray gifTuBeFeeds, int skip)
    {
        if (feeds == null) {
            feeds = new ArrayList<Feed>();
        }

        for (int i = 0; i < gifTuBeFeeds.length(); ++i)
        {
            try
            {
                Feed feed = new Feed ();
                Feed.Counter counter = feed.newCounter();

                CommentFeed hotestComment = new CommentFeed();
                CommentFeed.UserInfo userInfo = hotestComment.new UserInfo();
                CommentFeed.Counter commtCounter = hotestComment.new Counter();

                // A non-object element makes this cast throw ClassCastException, which the
                // JSONException catch below does not handle. The exception leaves parsePosts and
                // reaches requestPosts, which reports RequestGifTuBeFail.
                JSONObject jsonObject = (JSONObject)gifTuBeFeeds.get(i);

                feed.setBigid(JSONUtils.getString(jsonObject,"bigid",""));
                feed.setTitle(JSONUtils.getString(jsonObject,"title",""));
                feed.setBigImg(JSONUtils.getString(jsonObject,"bigImg",""));
                feed.setWidth(JSONUtils.getInt(jsonObject,"bigImgWidth",0));
                feed.setHeight(JSONUtils.getInt(jsonObject,"bigImgHeight",0));
                feed.setThumbImg(JSONUtils.getString(jsonObject,"thumbImg",""));
                feed.setIsLiked(JSONUtils.getInt(jsonObject,"isLiked",0));
                feed.setIsUnliked(JSONUtils.getInt(jsonObject,"isTread",0));
                feed.setIsGif(JSONUtils.getInt(jsonObject,"isGif", 0));
                feed.setCreatedAt(JSONUtils.getLong(jsonObject, "createdAt",0L));

                JSONObject jCounter = JSONUtils.getJSONObject(jsonObject, "counter",(JSONObject)null);
                if (jCounter != null) {
                    JSONObject jCounterData = JSONUtils.getJSONObject(jCounter, "data",(JSONObject)null);
                    if (jCounterData != null) {
                        // Counts come from the nested counter.data object; a post without it keeps
                        // the counter the Feed was created with rather than this one.
                        counter.unlikesCount = JSONUtils.getInt(jCounterData, "gif_post_downs", 0);
                        counter.likesCount = JSONUtils.getInt(jCounterData,"gif_post_ups",0);
                        counter.commentsCount = JSONUtils.getInt(jCounterData,"gif_post_comments",0);
                        feed.setCounter(counter);
                    }
                }

                JSONObject jComment = JSONUtils.getJSONObject(jsonObject,"comment",(JSONObject)null);
                if (jComment != null) {
                    JSONObject jCommentData = JSONUtils.getJSONObject(jComment,"data",(JSONObject)null);
                    if (jCommentData != null) {
                        // The post's preview comment uses the same nested userinfo.data and
                        // counter.data layout as parseComments.
                        hotestComment.setCid(JSONUtils.getLong(jCommentData,"cid",0L));
                        hotestComment.setBigid(JSONUtils.getString(jCommentData,"bigid",""));
                        hotestComment.setComment(JSONUtils.getString(jCommentData,"body",""));
                        hotestComment.setIsHot(JSONUtils.getInt(jCommentData,"isHot",0));
                        hotestComment.setIsLiked(JSONUtils.getInt(jCommentData,"isDigged",0));
                        hotestComment.setCreateTime(JSONUtils.getLong(jCommentData,"createdAt",0L));

                        //parse userinfo
                        JSONObject jUserinfo = JSONUtils.getJSONObject(jCommentData, "userinfo", (JSONObject)null);
                        if (jUserinfo != null) {
                            JSONObject jUserinfoData = JSONUtils.getJSONObject(jUserinfo, "data", (JSONObject)null);
                            if (jUserinfoData != null) {
                                userInfo.setUid(JSONUtils.getString(jUserinfoData, "uid",""));
                                userInfo.setUname(JSONUtils.getString(jUserinfoData, "uname", ""));
                                hotestComment.setUserInfo(userInfo);
                            }
                        }

                        //parse commentinfo counter
                        JSONObject jCmtCounter = JSONUtils.getJSONObject(jCommentData,"counter",(JSONObject)null);
                        if (jCmtCounter != null) {
                            commtCounter.setLikedCount(JSONUtils.getInt(JSONUtils.getJSONObject(jCmtCounter,
                                    "data",(JSONObject)null), "gif_comment_ups", 0));
                            hotestComment.setCounter(commtCounter);
                        }

                        // Set only when comment.data exists, so posts without a preview comment
                        // keep the Feed's default for this field.
                        feed.setHotestComment(hotestComment);
                    }
                }

                // Appended without clearing, so feeds holds every page loaded since the last
                // clearFeeds.
                feeds.add(feed);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        // 首页在第2和第7个位置插入类型为1的占位项
        if (feeds.size() > 2 && skip == 0) {
            // Indices count over the whole feeds list, so the caller must clear feeds before a
            // skip-0 request for the placeholders to land at positions 2 and 7. With 10 new posts,
            // the list grows to 11 here and then to 12 below. The result is posts at 0–1, a
            // placeholder at 2, posts at 3–6, a placeholder at 7 and posts at 8–11.
            Feed adFeed = new Feed ();
            adFeed.setFeedType(1);
            feeds.add(2, adFeed);
        }

        // The size check includes the first placeholder. Seven posts become 8 entries after the
        // first insert, so a second placeholder lands at index 7, the end. Six posts become 7
        // entries and get no second one.
        if (feeds.size() > 7 && skip == 0) {
            Feed adFeed = new Feed ();
            adFeed.setFeedType(1);
            feeds.add(7, adFeed);
        }
    }

    /**
     * Reads the token saved by saveUser or saveUserAndLogin. When none is stored, nothing is added
     * and any auth header already set on the client is left in place.
     */
    public void addAuthHeader(AsyncHttpClient asyncHttpClient) {
        if (asyncHttpClient != null) {
            String auth = SharedPrefs.getString(PrefKeys.GIF_AUTH, "");
            if (!TextUtils.isEmpty(auth)) {
                // The header is set on the client rather than on one request, so it also travels
                // with later calls, including the ifReg and reg requests.
                asyncHttpClient.addHeader("auth", auth);
            }
        }
    }

    /**
     * Returns the live list that parsePosts appends to, not a copy, so changes made by the caller
     * affect the cached feed.
     */
    public ArrayList<Feed> getFeeds() {
        return feeds;
    }

    /**
     * Live list of hot comments; it keeps growing across pages until clearComments.
     */
    public ArrayList<CommentFeed> getComments() {
        return comments;
    }

    /**
     * Polling alternative to the request events, for example to avoid starting a second page load
     * while one is pending.
     */
    public boolean isPostsLoading() {
        return postsLoading;
    }

    /**
     * Live list holding only the most recent non-empty related batch.
     */
    public ArrayList<CommentFeed> getRelatedComments() {
        return relatedComments;
    }

    /**
     * Call before requesting the first page with skip 0, so the placeholder positions in
     * parsePosts count from a fresh list.
     */
    public void clearFeeds() {
        if (feeds != null)
        {
            feeds.clear();
        }
    }

    /**
     * Empties both comment lists together, so switching to another post does not mix the two
     * posts' comments.
     */
    public void clearComments()
    {
        if (comments != null)
        {
            comments.clear();
        }

        if (relatedComments != null)
        {
            relatedComments.clear();
        }
    }
}
