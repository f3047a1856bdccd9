/*
 * Shows one Feed in detail: its like and unlike buttons and counts, a comment list, and an input
 * for posting a comment. setFeed stores the feed and refreshes the views, creating the comment
 * adapter on first use and asking GifTuBeManager for a page of comments. Comment results arrive as
 * EventBus messages handled on the main thread, and the view receives them only between attach and
 * detach. Opening and closing the view are announced through EventBus messages, and the listeners
 * handle them.
 */
package com.zennovan.locker.giftube.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennovan.locker.R;
import com.zennovan.locker.Utils.NumberFormatUtils;
import com.zennovan.locker.applock.model.EventMessage;
import com.zennovan.locker.giftube.GifTuBeManager;
import com.zennovan.locker.giftube.model.CommentFeed;
import com.zennovan.locker.giftube.model.Feed;
import com.zennovan.locker.likebutton.LikeButton;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GifTuBeDetailView extends FrameLayout {
    RecyclerView commentRecycler;
    LikeButton likeButton, unlikeButton;
    EditText commentInput;
    TextView likeCount,unlikeCount, sendButton;
    ImageView backButton;
    /**
     * Null until setFeed is given a non-null Feed; the click handlers read it when they run, not
     * when they are bound.
     */
    Feed feed;
    /**
     * Created by the first updateViews call, so the event handler expects setFeed to have run
     * before any comment event arrives.
     */
    CommentListAdapter commentAdapter;
    /**
     * Starts empty, is replaced by a non-empty ChangeTime value, and is passed with every comment
     * request.
     */
    String timeRange = "";

    // Paging
    private int pageIndex = 0;
    /**
     * Each request asks for up to 20 comments; with pageIndex 0 this is the first page.
     */
    private int pageSize = 20;
    private int loadThreshold = 7;
    
    public GifTuBeDetailView(Context context) {
        super(context);
        initViews();
    }

    public GifTuBeDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates the layout into this FrameLayout itself (attachToRoot true), so the findViewById
     * calls below find its children.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.giftube_detail_view, this, true);
        commentRecycler = (RecyclerView)findViewById(R.id.recyclerview);
        likeButton = (LikeButton)findViewById(R.id.btn_like);
        unlikeButton = (LikeButton)findViewById(R.id.btn_unlike);
        commentInput = (EditText)findViewById(R.id.text_comment);
        likeCount = (TextView)findViewById(R.id.tv_like_count);
        unlikeCount = (TextView)findViewById(R.id.tv_unlike_count);
        backButton = (ImageView)findViewById(R.id.img_back);
        sendButton = (TextView)findViewById(R.id.btn_send);

        // Listeners are bound before any feed exists; the like and unlike handlers therefore check
        // feed for null.
        bindListeners();

        // The open event is posted before this view registers (on attach), so it does not
        // receive its own event.
        try{
            EventMessage msg = new EventMessage();
            msg.name = "OpenGifTuBeDetailView";
            EventBus.getDefault().post(msg);
        }catch (Throwable e){}
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // EventBus throws if the same object is registered twice; that and any other error are
        // swallowed here.
        try{
            EventBus.getDefault().register(this);
        }catch (Throwable e){}
    }

    /**
     * A null feed is ignored and the previous one stays shown; each non-null call requests
     * comments again.
     */
    public void setFeed(Feed feed){
        if(feed!=null){
            this.feed = feed;
            updateViews();
        }
    }

    private void updateViews(){
        if(feed==null){
            EventMessage msg = new EventMessage();
            msg.name = "CloseGifTuBeDetailView";
            EventBus.getDefault().post(msg);
        }else {
            // The adapter and layout manager are set up once; later calls only request comments
            // again and refresh the buttons.
            if(commentAdapter==null) {
                commentAdapter = new CommentListAdapter(getContext());
                commentAdapter.setLikeListener(new CommentListAdapter.CommentLikeListener() {
                    @Override
                    public void onLike(CommentFeed feed) {
                        // A comment upvote goes straight to GifTuBeManager with the comment's
                        // bigid and cid; the adapter decides when onLike fires.
                        GifTuBeManager.getInstance().upvoteComment(feed.getBigid(), feed.getCid());
                    }
                });
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                commentRecycler.setLayoutManager(linearLayoutManager);
                commentRecycler.setAdapter(commentAdapter);

                // Binds an empty list first, so the list stays blank until a
                // RequestGifCommtSuccess event supplies the stored comments.
                commentAdapter.setData(new ArrayList<CommentFeed>(), feed);
            }
            GifTuBeManager.getInstance().requestComments(feed.getBigid(),pageIndex, pageSize, 0,  timeRange);

            likeButton.setLiked(feed.isLiked());
            unlikeButton.setLiked(feed.isUnliked());
            if(feed.getCounter()!=null) {
                likeCount.setText(NumberFormatUtils.formatCount(feed.getCounter().likesCount));
                unlikeCount.setText(NumberFormatUtils.formatCount(feed.getCounter().unlikesCount));
            }
        }
    }

    private void bindListeners(){
        // The view does not remove itself; it only posts the close event for its listeners to
        // handle.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventMessage msg = new EventMessage();
                msg.name = "CloseGifTuBeDetailView";
                EventBus.getDefault().post(msg);
            }
        });

        likeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same local update as in the list rows, but the vote goes to likePost, with 1 for
                // a like and 2 for an unlike; the counter and label change before the request is
                // sent.
                if (feed!=null && feed.isOptEnable()){
                    feed.setIsLiked(1);
                    if (feed.getCounter()!=null) feed.getCounter().likesCount++;
                    likeButton.animateLiked(true);
                    if (feed.getCounter()!=null) likeCount.setText(NumberFormatUtils.formatCount(feed.getCounter().likesCount));
                    GifTuBeManager.getInstance().likePost(feed.getBigid(), 1);
                }
            }
        });

        unlikeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feed!=null && feed.isOptEnable()) {
                    feed.setIsUnliked(1);
                    if (feed.getCounter()!=null) feed.getCounter().unlikesCount++;
                    unlikeButton.animateLiked(true);
                    if (feed.getCounter()!=null) unlikeCount.setText(NumberFormatUtils.formatCount(feed.getCounter().unlikesCount));
                    GifTuBeManager.getInstance().likePost(feed.getBigid(), 2);
                }
            }
        });
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input does nothing. Otherwise the text is sent, the keyboard is hidden,
                // the field is cleared, and the shared Feed's commentsCount goes up by one.
                if (!TextUtils.isEmpty(commentInput.getText())){
                    GifTuBeManager.getInstance().addComment(feed.getBigid(), commentInput.getText().toString());
                    hideKeyboard();
                    commentInput.clearFocus();
                    commentInput.setText("");
                    if (feed.getCounter()!=null) feed.getCounter().commentsCount++;
                }
            }
        });

        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Runs on the main thread. Names are compared ignoring case, and empty names are skipped. A
     * success event replaces the list, related-comment and ChangeTime events append the manager's
     * related comments, and an AddCommentDetailView event that carries a comment puts it at the
     * top.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage msg){
        if (!TextUtils.isEmpty(msg.name)&&msg.name.equalsIgnoreCase("RequestGifCommtSuccess")){
            commentAdapter.setData(GifTuBeManager.getInstance().getComments(), this.feed);
        }else if (!TextUtils.isEmpty(msg.name)&&msg.name.equalsIgnoreCase("RequestRelAddGifCommtSuccess")){
            commentAdapter.appendComments(GifTuBeManager.getInstance().getRelatedComments());
        }else if (!TextUtils.isEmpty(msg.name)&&msg.name.equalsIgnoreCase("ChangeTime")){
            // An empty value keeps the previous timeRange.
            if (!TextUtils.isEmpty(msg.value)) timeRange = msg.value;
            commentAdapter.appendComments(GifTuBeManager.getInstance().getRelatedComments());
        }else if (!TextUtils.isEmpty(msg.name)&&msg.name.equalsIgnoreCase("AddCommentDetailView") && msg.commentFeed != null){
            commentAdapter.prependComment(msg.commentFeed);
        }
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            // toggleSoftInput switches the keyboard's state; HIDE_NOT_ALWAYS leaves it up if it
            // was forced open.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering comes before clearComments, and both share one try, so if unregister
        // throws, the manager's comments are not cleared and the error is swallowed.
        try{
            EventBus.getDefault().unregister(this);
            GifTuBeManager.getInstance().clearComments();
        }catch (Throwable e){}
    }
}
