/*
 * Drives a vertical list of video items in which one shared MoviePlayer is moved into whichever
 * item is active. Playback goes through playVideo, which is reached from thumbnail taps, the first
 * attach of item 0, onResume, the near-complete callback and the scroll listener once scrolling
 * settles. playVideo records mPlayingPosition and the active holder. It then either hands the
 * bean's URL straight to the player or, for one source value, resolves it first in AsyncPlayVideo.
 * The scroll listener also asks the presenter for more items near the end of the list, and the
 * last position past index 2 renders as a loading footer. The host calls setPresenter before
 * scrolling, onPause and onResume with its lifecycle, and release when done.
 */
package com.meizu.media.video.plugin.player.browser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.meizu.media.video.plugin.player.MoviePlayer;
import com.meizu.media.video.plugin.player.R;
import com.meizu.media.video.plugin.player.data.VideoBean;
import com.meizu.media.video.plugin.player.data.VideoRealUrlBean;
import com.meizu.media.video.plugin.player.utils.CommonUtil;
import com.meizu.media.video.plugin.player.utils.ImageUtil;
import com.meizu.media.video.plugin.player.utils.report.HttpUtils;
import com.meizu.media.video.plugin.player.utils.report.ReportUtil;
import com.meizu.sharewidget.activity.ShareViewGroupActivity;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.a<RecyclerView.v> {
    private static final String TAG = "VideoAdapter";
    /**
     * Used to build the player, read resources and preferences, and start share and comment
     * activities.
     */
    private Context mContext;

    /**
     * Playback offset passed with the next path; seeded from the Bundle key "VideoCurrentPosition"
     * and reset to 0 after the first playVideo or the first handling of item 0.
     */
    private int mStartPlayTime = 0;
    /**
     * Latest URL-resolving task; playVideo cancels it before starting the next one, so only the
     * newest item's result reaches the player.
     */
    private AsyncPlayVideo mPlayTask;
    /**
     * Adapter position of the active item, -1 until an item is first activated; setData uses it to
     * limit which rows are refreshed.
     */
    private int mPlayingPosition = -1;
    private boolean mIsLoadMore = true;

    private boolean mHaveResume = false;
    /**
     * Cleared for the Oversea source or on a mobile network; when false, item 0 on first attach is
     * only marked active unless the preference allows play, and playVideo no longer skips repeat
     * requests for the current position.
     */
    private boolean mIsAutoPlay = true;
    /**
     * Both are set in onAttachedToRecyclerView, so onResume, Oversea onPause and the scroll and
     * touch handling need the adapter attached first.
     */
    private MzRecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * setData stores the caller's list itself, so later edits to that list are seen here without
     * any notify call.
     */
    private ArrayList<VideoBean> mDatas = new ArrayList<>();
    private VideoPresenter.FromSource mFromSource;
    private VideoContract.Presenter mPresenter;
    /**
     * Holder most recently activated by playVideo.
     */
    private VideoItemHolder mPlayingVideoItemHolder;
    private MoviePlayer mPlayer;
    /**
     * The next playVideo call deactivates this holder and shows its play button before the player
     * moves, so at most one item looks active.
     */
    private VideoItemHolder mPreVideoItemHolder;

    /**
     * View types from getItemViewType: normal item, oversea item, and the loading footer.
     */
    public static final int ITEM_TYPE_NOR = 0;
    public static final int ITEM_TYPE_OVERSEA = 1;
    public static final int ITEM_TYPE_MORE = 2;

    /**
     * Used both as the SharedPreferences file name and as the key; a stored value of 1 lets item 0
     * start on a mobile network even with autoplay off.
     */
    private static String mobile_network_use_flag = "com.meizu.media.video.mobile_network_use_flag";

    /** whether a video whose real url was fetched should start playing */
    private static boolean mIsNeedStart = true;
    /**
     * Shorter and longer sides of the real display, so they don't swap with orientation; the width
     * sizes normal items' player area.
     */
    private int mScreenWidth;
    private int mScreenHeight;



    /**
     * Picks the player by source: Oversea gets OVERSEA_PLAYER with MEDIA_PLAYER, News gets
     * BROWSER_PLAYER with NMD_PLAYER, any other source BROWSER_PLAYER with MEDIA_PLAYER. mFirst
     * starts true so the first attach of item 0 can start playback.
     */
    public VideoAdapter(Context context,Bundle data,VideoPresenter.FromSource fromSource){
        mContext = context;
        mFromSource = fromSource;
        mFirst = true;
        if(mFromSource == VideoPresenter.FromSource.Oversea){
          mPlayer = new MoviePlayer(mContext,null,false,MoviePlayer.PlayerType.OVERSEA_PLAYER, MoviePlayer.MediaPlayerType.MEDIA_PLAYER,data);
        }else{
            if(mFromSource == VideoPresenter.FromSource.News){
                mPlayer = new MoviePlayer(mContext,null,false,MoviePlayer.PlayerType.BROWSER_PLAYER, MoviePlayer.MediaPlayerType.NMD_PLAYER,data);
            }else{
                mPlayer = new MoviePlayer(mContext,null,false,MoviePlayer.PlayerType.BROWSER_PLAYER, MoviePlayer.MediaPlayerType.MEDIA_PLAYER,data);
            }
        }
        // The near-complete callback is what advances playback to the next item.
        mPlayer.setOnNearlyCompleteListener(mNearlyCompleteListener);
        mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        // Item top padding minus the status bar height; the touch listener uses half of it as the
        // swipe threshold and the whole value as the snap-back offset. Example: padding 80px,
        // status bar 24px gives 56, threshold 28.
        mItemPaddingTop = (int) mContext.getResources().getDimension(R.dimen.video_list_item_padding_top)-CommonUtil.getStatusHeight(mContext);
        if(mFromSource == VideoPresenter.FromSource.Oversea){
            mIsAutoPlay = false;
        }else{
            if(CommonUtil.isMobileNet(mContext)){
                mIsAutoPlay = false;
            }
        }
        // A resolved URL from AsyncPlayVideo auto-starts only if a network was connected here;
        // onPause and onResume change this flag later.
        mIsNeedStart = CommonUtil.isNetworkConnected(mContext);

        if(data != null){
            mStartPlayTime = data.getInt("VideoCurrentPosition",0);
        }
        initScreenSize(mContext);
    }


    /**
     * While an item is active, only rows after it are refreshed so the active holder is not
     * rebound. Example: playing 3 of 10 refreshes start 4, count 6; with none active (-1) the
     * whole list refreshes.
     */
    public synchronized void setData(ArrayList<VideoBean> datas){
        mDatas = datas;
        if(mPlayingPosition>=0){
            notifyItemRangeChanged(mPlayingPosition+1,mDatas.size()-mPlayingPosition-1);
        }else{
            notifyDataSetChanged();
        }
    }

    public void setPresenter(VideoContract.Presenter presenter){
        mPresenter = presenter;
    }

    /**
     * getRealSize includes system bars. Example: 2340x1080 in landscape still gives width 1080 and
     * height 2340.
     */
    private void initScreenSize(Context context) {
        Point outPoint = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(outPoint);
        mScreenWidth = outPoint.x > outPoint.y ? outPoint.y : outPoint.x;
        mScreenHeight = outPoint.x > outPoint.y ? outPoint.x : outPoint.y;
    }

    @Override
    public RecyclerView.v onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG,"video onCreateViewHolder() viewtype "+viewType);
        RecyclerView.v holder = null;
        if(viewType == ITEM_TYPE_MORE){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.plugin_video_footer_progress_container,parent,false);
            holder =  new LoadingViewHolder(view);
            if(mFromSource != VideoPresenter.FromSource.Oversea){
                ((LoadingViewHolder) holder).mProgressText.setTextColor(Color.WHITE);
            }
        }else if(viewType == ITEM_TYPE_OVERSEA){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.plugin_video_list_item_oversea,parent,false);
            holder =  new VideoItemHolder(view,1);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.plugin_video_list_item,parent,false);
            holder =  new VideoItemHolder(view,0);
        }
        return holder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        Log.d(TAG,"video onAttachedToRecyclerView() ");

        // The casts require an MzRecyclerView with a LinearLayoutManager; any other type throws
        // ClassCastException. mOnScrollListener is handed to the view here.
        mRecyclerView = (MzRecyclerView) recyclerView;
        mRecyclerView.a(mOnScrollListener);
        mLinearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
    }

    /**
     * Targets the position one after or before mPlayingPosition and passes the current item's
     * bottom to mRecyclerView.d. It plays the target only if the holder returned for it is a
     * VideoItemHolder, so a footer or missing holder leaves playback unchanged.
     */
    private void playNextVideo(boolean isNext){
        Log.d(TAG,"video playNextVideo() ");

        int nextPosition;
        RecyclerView.v holder;
        if(isNext){
            nextPosition = mPlayingPosition + 1;
        }else{
            nextPosition = mPlayingPosition - 1;
        }
        VideoItemHolder playingHolder = (VideoItemHolder)mRecyclerView.h(mPlayingPosition);
        if(playingHolder != null){
            mRecyclerView.d(0,playingHolder.root.getBottom());
        }
        holder = mRecyclerView.h(nextPosition);
        if(holder instanceof VideoItemHolder){
            playVideo(holder,nextPosition);
        }
    }

    /**
     * Clearing mIsNeedStart stops a still-running AsyncPlayVideo from auto-starting while paused.
     * For Oversea the active item is also deactivated and the player removed from it.
     */
    public void onPause(){
        Log.d(TAG,"video onPause() ");

        if(mPlayer != null){
            mPlayer.onPause();
            mIsNeedStart = false;
        }

        if(mFromSource == VideoPresenter.FromSource.Oversea){
            VideoItemHolder actrivateHolder = (VideoItemHolder) mRecyclerView.h(mPlayingPosition);
            if(actrivateHolder != null) {
                stopVideo(actrivateHolder);
            }
        }
    }

    /**
     * mIsNeedStart is set true with the player, then replaced by the network check when
     * continuing. mFirst is raised around playVideo so the same-position early return there
     * doesn't skip replaying the current item, then lowered.
     */
    public void onResume(boolean isNeedContinuePlay){
        Log.d(TAG,"video onResume() ");

        if(mPlayer != null){
            mPlayer.onResume();
            mIsNeedStart = true;
        }
        if(isNeedContinuePlay){
            if(CommonUtil.isMobileNet(mContext)){
                mIsAutoPlay = false;
            }else if (mFromSource == VideoPresenter.FromSource.Oversea){
                mIsAutoPlay = false;
            }
            mIsNeedStart = CommonUtil.isNetworkConnected(mContext);

            RecyclerView.v playingHolder = mRecyclerView.h(mPlayingPosition);
            if(playingHolder instanceof VideoItemHolder){
                mFirst = true;
                playVideo(playingHolder,mPlayingPosition);
                mFirst = false;
            }
        }

    }


    /**
     * Leaves the adapter without a player; onPause and stopVideo check for null, and later play
     * calls need a new adapter.
     */
    public void release(){
        Log.d(TAG,"video release() ");
        mPlayer.onDestroy();
        mPlayer = null;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        Log.d(TAG,"video onDetachedFromRecyclerView() ");

        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * True from construction until any view detaches or item 0 is handled; onResume and the scroll
     * listener also set it so playVideo replays the current position.
     */
    private boolean mFirst;

    @Override
    public void onViewDetachedFromWindow(RecyclerView.v holder) {
        super.onViewDetachedFromWindow(holder);
        // Any detach closes the first-attach window, so item 0 auto-starts only if it attaches
        // before some view leaves.
        mFirst = false;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.v holder) {
        Log.d(TAG,"video onViewAttachedToWindow() ");
        if(mFirst && holder.getAdapterPosition() == 0 && mFromSource != VideoPresenter.FromSource.Oversea){
            VideoItemHolder first = (VideoItemHolder)holder;
            boolean canPlay =true;
            if(CommonUtil.isMobileNet(mContext)){
                canPlay = mContext.getSharedPreferences(mobile_network_use_flag   , Context.MODE_PRIVATE).getInt(mobile_network_use_flag   ,0 ) == 1;
            }
            if(!mIsAutoPlay && !canPlay){
                first.setActive();
                mPlayingPosition = 0;
            }else{
                playVideo(first,0);
            }
            mStartPlayTime = 0;
            mFirst = false;
        }

    }


    private int mTouchSlop;
    private int mItemPaddingTop;
    /**
     * Y of the first ACTION_MOVE of a gesture; 0 means not yet recorded, and ACTION_UP resets it.
     */
    private float mFirstMotionY = 0;

    /**
     * Null holders are ignored; otherwise the item is deactivated, its play button shown, and the
     * player removed.
     */
    private void stopVideo(VideoItemHolder verify){
        if(verify == null){
            return;
        }
        verify.deactivate();
        verify.playBtn.setVisibility(View.VISIBLE);
        if(mPlayer!=null){
            mPlayer.removeMoviePlayer();
        }
    }

    /**
     * Core activation step. Returns early for non-video holders or empty data, and for a repeat of
     * the current position when autoplay is on and mFirst is false. With autoplay off, tapping the
     * active item again restarts it.
     */
    private void playVideo(RecyclerView.v pendingHolder,int toPlay){
        Log.d(TAG,"video playVideo() position "+toPlay +" mPlayingPosition="+mPlayingPosition);

        if(!(pendingHolder instanceof VideoItemHolder) || pendingHolder == null||(mDatas.size() == 0)){
            return;
        }
        if(mPlayingPosition == toPlay&&!mFirst&&mIsAutoPlay){
            return;
        }
        VideoItemHolder item = (VideoItemHolder)pendingHolder;

        Log.d(TAG,"video playVideo() "+item.getAdapterPosition());
        if(mPreVideoItemHolder!=null){
            mPreVideoItemHolder.deactivate();
            mPreVideoItemHolder.playBtn.setVisibility(View.VISIBLE);
        }
        this.mPreVideoItemHolder = item;
        this.mPlayingVideoItemHolder = item;
        this.mPlayingPosition = toPlay;
        // toPlay must be a valid index into mDatas; the footer never gets here because of the
        // holder type check.
        VideoBean bean = mDatas.get(mPlayingPosition);
        // The player is moved into this item's playerRoot before its path is set.
        mPlayer.changeRootView(item.playerRoot);
        mPlayer.setVideoTitle(bean.getTitle());
        // Beans from this source carry a URL that must be resolved off the main thread first.
        // Other sources play directly and start only when their URL is non-empty. setVideoFrom is
        // called only on the direct path.
        // A fetch still running for an earlier item must not replace this item's path.
        if(mPlayTask != null){
            mPlayTask.cancel(false);
        }
        if("qihu360".equals(bean.getFrom())){
            // mStartPlayTime is captured into the task here, before the reset below, so the offset
            // survives the async fetch.
            mPlayTask = new AsyncPlayVideo(mPlayer,bean.getUniqueId(),bean.getVideoUrl(),mStartPlayTime,bean.getPlayTimeReportUrl());
            mPlayTask.execute();
        }else{
            // With an empty URL the path is still set but nothing starts.
            mPlayer.setPlayPath(bean.getUniqueId(),bean.getVideoUrl(),mStartPlayTime,bean.getPlayTimeReportUrl());
            if(!TextUtils.isEmpty(bean.getVideoUrl())){
                mPlayer.start();
                mPlayer.getController().showLoading();
            }
            mPlayer.setVideoFrom(bean.getFrom());
        }
        // The start offset from the Bundle applies to the first video played only.
        mStartPlayTime = 0;

        // Oversea shares the share URL; other sources share the comment URL, each after the title.
        if(mFromSource == VideoPresenter.FromSource.Oversea){
            mPlayer.setShareContent(bean.getTitle()+"\n"+bean.getShareUrl());
        }else{
            mPlayer.setShareContent(bean.getTitle()+"\n"+bean.getCommentUrl());
        }

        item.setActive();
        ImageUtil.loadImage(mContext.getApplicationContext(),bean.getImageUrl(),item.thumb);
        item.playBtn.setVisibility(View.GONE);

        // The added parameters begin with '&', so the bean's report URL is expected to carry a
        // query already; this is sent on its own thread by report.
        if (mFromSource == VideoPresenter.FromSource.Browser){
            report(bean.getReportUrl()+"&func=playvideo&where=v_list");
        }

        if(mFromSource == VideoPresenter.FromSource.Oversea){
            mContext.sendBroadcast(new Intent("video_action_start"));
        }

    }


    @Override
    public void onBindViewHolder(RecyclerView.v v, final int position) {
        if(mDatas == null || mDatas.size() == 0){
            return;
        }
        int itemType = getItemViewType(position);
        Log.d(TAG,"video onBindViewHolder() type"+itemType);
        // Footer rows only reveal their progress views; the instanceof check also routes a
        // recycled footer here.
        if(itemType == ITEM_TYPE_MORE || v instanceof LoadingViewHolder){
            LoadingViewHolder loadingHolder = (LoadingViewHolder)v;
            loadingHolder.mProgress.setVisibility(View.VISIBLE);
            loadingHolder.mProgressText.setVisibility(View.VISIBLE);
        }else {
            final VideoItemHolder holder = (VideoItemHolder)v;
            final VideoBean videoBean = mDatas.get(position);
            holder.videoTitleTv.setText(videoBean.getTitle());
            if(TextUtils.isEmpty(videoBean.getTitle())){
                holder.videoTitleTv.setVisibility(View.GONE);
            }else{
                holder.videoTitleTv.setVisibility(View.VISIBLE);
            }

            holder.thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps play any item except the last position, with position 0 always allowed.
                    // Example: in a list of one, position 0 still plays.
                    if(position < mDatas.size()-1 || position == 0){
                        playVideo(holder,position);
                    }
                }
            });
            if(itemType == ITEM_TYPE_OVERSEA){
                ImageUtil.loadImage(mContext,videoBean.getImageUrl(),holder.thumb);
                // getTotalPlayTime is whole seconds as text; "95" becomes 95000 ms before
                // formatting.
                int duration = Integer.valueOf(videoBean.getTotalPlayTime());
                holder.durationTv.setText(CommonUtil.stringForTime(duration * 1000));

                holder.hotImg.setVisibility(videoBean.getHot().equals("y") ? View.VISIBLE : View.GONE);
                holder.videoFromTv.setText(videoBean.getFrom());
                holder.videoFromTv.setVisibility(TextUtils.isEmpty(videoBean.getFrom()) ? View.GONE : View.VISIBLE);
                holder.playCountTv.setText(mContext.getString(R.string.vp_have_viewed,videoBean.getTotalPlayCount()));
                holder.shareBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,ShareViewGroupActivity.class);
                        intent.putExtra(Intent.EXTRA_TEXT,videoBean.getTitle()+"\n"+videoBean.getShareUrl());
                        intent.putExtra("IS_HIDE_SUMMARY", true);
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("text/*");
                        mContext.startActivity(intent);
                        ReportUtil.overseaShareVideoMz(mContext,videoBean.getTitle(),videoBean.getTotalPlayTime(),videoBean.getFrom());
                    }
                });
                // The exposure flag is kept on the bean, so rebinding the same bean doesn't report
                // again.
                if(!videoBean.isHasExposure()){
                    ReportUtil.overseaVideoExposureMz(mContext,videoBean.getUniqueId(),position,(int)holder.root.getX(),(int)holder.root.getY(),videoBean.getTitle());
                    videoBean.setHasExposure(true);
                }
            }else if(itemType == ITEM_TYPE_NOR){
                // Example: screen width 1080 and a 640x360 video give height 1080*360/640 = 607
                // after integer division. Zero or negative sizes keep the layout's own size.
                if(videoBean.getWidth()>0&&videoBean.getHeight()>0){
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.playerRoot.getLayoutParams();
                    layoutParams.width = mScreenWidth;
                    // keep the video's aspect ratio at full screen width
                    layoutParams.height = mScreenWidth*videoBean.getHeight()/videoBean.getWidth();
                }

                ImageUtil.loadImage(mContext,videoBean.getImageUrl(),holder.thumb);
                holder.commentUserTv.setText(videoBean.getCommentUserName()+"："+"");
                holder.playCountTv.setText(mContext.getString(R.string.vp_have_viewed,videoBean.getTotalPlayCount()));
                holder.playCountTv.setVisibility(TextUtils.isEmpty(videoBean.getTotalPlayCount()) ? View.GONE : View.VISIBLE);
                holder.commentCount.setText(videoBean.getCommentCount());
                holder.commentContextTv.setText(videoBean.getCommentContent());
                boolean isHotCommentEmpty = CommonUtil.isStringEmpty(videoBean.getCommentContent())
                        || CommonUtil.isStringEmpty(videoBean.getCommentCount());
                holder.commentLayout.setVisibility(isHotCommentEmpty ? View.GONE : View.VISIBLE);
                holder.moreTv.setText("查看全部 "+videoBean.getCommentCount()+" 条回复");
                holder.likeCount.setText(String.valueOf(videoBean.getLikeCount()));
                // An already-liked bean shows the highlight color and a disabled like button.
                if(videoBean.isHaveLiked()){
                    holder.likeCount.setTextColor(mContext.getResources().getColor(R.color.browser_main_color));
                    holder.likeBtn.setEnabled(false);
                }else{
                    holder.likeCount.setTextColor(mContext.getResources().getColor(R.color.color_60_white));
                    holder.likeBtn.setEnabled(true );
                }
                // Comment, share and like areas react only if the holder was active when bound.
                if(holder.isActive()){
                    holder.commentBtnLayout.setClickable(true);
                    holder.shareBtnLayout.setClickable(true);
                    holder.likeBtnLayout.setClickable(true);
                }else{
                    holder.commentBtnLayout.setClickable(false);
                    holder.shareBtnLayout.setClickable(false);
                    holder.likeBtnLayout.setClickable(false);
                }
                holder.likeBtn.setActivated(videoBean.isHaveLiked());
                holder.likeBtnLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The like updates the row at once, then stores the liked flag and count
                        // plus one in the list and asks the presenter. The isHaveLiked check
                        // blocks a second increment; with no presenter the change stays local.
                        if(!videoBean.isHaveLiked()){
                            holder.likeBtn.setActivated(true);
                            holder.likeBtn.setEnabled(false);
                            holder.likeCount.setText(String.valueOf(videoBean.getLikeCount()+1));
                            holder.likeCount.setTextColor(mContext.getResources().getColor(R.color.browser_main_color));
                            mDatas.get(position).setHaveLiked(true);
                            mDatas.get(position).setLikeCount(videoBean.getLikeCount()+1);
                            if(mPresenter != null){
                                mPresenter.doPraise(videoBean.getUniqueId());
                            }

                        }
                    }
                });
                holder.commentBtnLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startCommentUrl(videoBean.getCommentSchemeUrl(),videoBean.getCommentUrl());
                    }
                });
                holder.shareBtnLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG,"video share onClick() "+holder.isActive());
                        String par;
                        // Share text is the title plus share URL, or fixed text plus share URL
                        // when the title is empty. Without a share URL it falls back to title plus
                        // comment URL.
                        if(!TextUtils.isEmpty(videoBean.getShareUrl())){
                            if(!TextUtils.isEmpty(videoBean.getTitle())){
                                par = videoBean.getTitle()+"\n"+videoBean.getShareUrl();
                            }else{
                                par = "分享一条来自魅族新闻资讯的视频，一起来看看吧\n"+videoBean.getShareUrl();
                            }
                        }else{
                            par = videoBean.getTitle()+"\n"+videoBean.getCommentUrl();
                        }
                        Intent intent = new Intent(mContext,ShareViewGroupActivity.class);
                        intent.putExtra(Intent.EXTRA_TEXT, par);
                        intent.putExtra("IS_HIDE_SUMMARY", true);
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("text/*");
                        mContext.startActivity(intent);
                    }
                });

                holder.moreTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startCommentUrl(videoBean.getCommentSchemeUrl(),videoBean.getCommentUrl());
                    }
                });

            }
        }
    }

    /**
     * you can start activity with commentSchemeUrl or commentUrl
     */
    private void startCommentUrl(String commentSchemeUrl,String commentUrl){
        Log.d(TAG,"schemeUrl="+commentSchemeUrl+" httpUrl=" + commentUrl);

        // The Browser source ignores the scheme URL and opens the comment URL as the url parameter
        // of a browser deep link. Launch failures such as a missing handler are only logged.
        if(mFromSource == VideoPresenter.FromSource.Browser){
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("mzbrowser://com.android.browser/?url="+commentUrl));
                intent.putExtra("com.android.browser.application_id","media");
                mContext.startActivity(intent);
            } catch (Exception e) {
                Log.d(TAG,"" + e.toString());
            }
        }else{
            String url;

            // Other sources prefer the scheme URL when it is non-empty and checkSchemaOK accepts
            // it; otherwise they use the plain comment URL.
            if(commentSchemeUrl != null && !commentSchemeUrl.equals("") && CommonUtil.checkSchemaOK(mContext,commentSchemeUrl)  ){
                url = commentSchemeUrl;
            }else{
                url = commentUrl;
            }

            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } catch (Exception e) {
                Log.d(TAG,"" + e.toString());
            }

        }
    }


    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        if(position > 2 && position == mDatas.size() - 1){
            return ITEM_TYPE_MORE;
        }else{
            if(mFromSource == VideoPresenter.FromSource.Oversea){
                return ITEM_TYPE_OVERSEA;
            }else{
                return ITEM_TYPE_NOR;
            }

        }
    }

    /**
     * Static, holding the player only weakly, so a pending fetch doesn't keep the player alive;
     * id, URL, offset and report URL are fixed at creation.
     */
    private static class AsyncPlayVideo extends AsyncTask<Void,Void,String> {
        String videoUrl;
        int startTime;
        String playTimeReportUrl;
        WeakReference<MoviePlayer> moviePlayerRef = null;
        String id;
        AsyncPlayVideo(MoviePlayer movieplayer,String id,String videoUrl,int startTime,String playTimeReportUrl){
            this.videoUrl = videoUrl;
            this.id = id;
            this.playTimeReportUrl = playTimeReportUrl;
            this.startTime = startTime;
            moviePlayerRef  = new WeakReference<MoviePlayer>(movieplayer);
        }

        @Override
        protected String doInBackground(Void... objects) {
            String jsonStr = HttpUtils.doHttpRequest(videoUrl);
            if(jsonStr != null && !jsonStr.equals("")){
                VideoRealUrlBean realUrlBean = null;
                try{
                    realUrlBean = JSON.parseObject(jsonStr, VideoRealUrlBean.class);
                    if(realUrlBean.getErrno() == 0 && realUrlBean.getData() != null){
                        return realUrlBean.getData().getUrl();
                    }
                }catch (JSONException e){
                    Log.e(TAG,"video AsyncPlayVideo exception: " + e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(moviePlayerRef != null && moviePlayerRef.get() != null){
                moviePlayerRef.get().setPlayPath(id,result,startTime, playTimeReportUrl);
                if(mIsNeedStart && result != null){
                    moviePlayerRef.get().start();
                    moviePlayerRef.get().getController().showLoading();
                }
            }
        }

    }

    /**
     * Advances when a later data index exists. Example: playing 4 of size 6 moves to 5; if 5 is
     * the footer, playNextVideo finds no video holder and stops there.
     */
    private MoviePlayer.OnNearlyCompleteListener mNearlyCompleteListener = new MoviePlayer.OnNearlyCompleteListener() {
        @Override
        public void onNearlyComplete() {
            Log.d(TAG,"video onNearlyComplete() mPlayingPosition="+mPlayingPosition +" mDatas size="+mDatas.size());

            if(mPlayingPosition < getItemCount() && mPlayingPosition+1 < mDatas.size()){
                playNextVideo(true);
            }
        }
    };


    /**
     * On ACTION_UP, a vertical move of at least half mItemPaddingTop steps to the neighbour
     * (positive means forward). A smaller one passes the active item's top minus the padding to
     * mRecyclerView.d. Both consume the event.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener(){
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getAction();
            boolean isShouldTurnTouchEvent = false;
            float y = event.getY();

            Log.d(TAG,"video onTouch() ev="+event.getAction());

            switch (action){
                case MotionEvent.ACTION_MOVE:
                    // Only the first move of a gesture is kept, so the distance is measured from
                    // there to the release point.
                    if(mFirstMotionY == 0){
                        mFirstMotionY = y;
                    }
                    break;

                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    float scrolly = mFirstMotionY -y;
                    mFirstMotionY = 0;
                    // A single-item list has no neighbour, so the release is left unconsumed.
                    if(mDatas != null && mDatas.size()==1){
                        break;
                    }
                    if(Math.abs(scrolly) >= mItemPaddingTop/2){
                        Log.d(TAG,"video onTouch() scrolly = "+scrolly);
                        playNextVideo(scrolly>0);
                        // Checked after playNextVideo, so landing on the second-to-last position
                        // triggers loading more.
                        if(scrolly > 0&&mPlayingPosition == mDatas.size() - 2){
                            mPresenter.loadMoreVideo();
                        }
                        isShouldTurnTouchEvent = true;
                    }else{
                        VideoItemHolder playingHolder = (VideoItemHolder)mRecyclerView.h(mPlayingPosition);
                        if(playingHolder != null){
                            mRecyclerView.d(0,playingHolder.root.getTop()-mItemPaddingTop);
                        }
                        isShouldTurnTouchEvent = true;
                    }
                    break;

            }
            return isShouldTurnTouchEvent;
        }
    };



    /**
     * True when the latest onScrolled had a positive dy.
     */
    private boolean isUp;

    private RecyclerView.m mOnScrollListener= new RecyclerView.m() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            Log.d(TAG,"video onScrollStateChanged() newState="+newState);
            // scroll state idle
            if(newState == 0){
                // The first visible item and the one after it are the fallback candidates when the
                // active item can't decide.
                int firstItemPos = mLinearLayoutManager.findFirstVisibleItemPosition();
                RecyclerView.v firstHolder = mRecyclerView.h(firstItemPos);
                RecyclerView.v secondHolder = mRecyclerView.h(firstItemPos+1);
                RecyclerView.v playingHolder = mRecyclerView.h(mPlayingPosition);
                if(playingHolder != null){
                    // The active item keeps playing while at least half of it is visible.
                    if(((VideoItemHolder)playingHolder).getVisibilityPercents()>=50){
                        return;
                    }

                    int toPlay;
                    //whether playingHolder is hidden in the top of screen
                    if(((VideoItemHolder)playingHolder).viewIsPartiallyHiddenTop()){
                        // Hidden at the top means the user moved forward, so the next item is
                        // chosen; otherwise the previous one.
                        toPlay = mPlayingPosition+1;
                    }else{
                        toPlay = mPlayingPosition-1;
                    }

                    // If no holder is returned for the neighbour, control falls through to the
                    // first-visible rules below.
                    playingHolder = mRecyclerView.h(toPlay);

                    if(playingHolder != null){
                        playVideo(playingHolder,toPlay);
                        return;
                    }
                }

                // Item 0 more than half visible sets mFirst so playVideo restarts it even if it is
                // already current. mFirst then stays true until a view detaches.
                if(firstHolder != null&&firstItemPos == 0&&((VideoItemHolder)firstHolder).getVisibilityPercents()>50){
                    mFirst = true;
                    playVideo(firstHolder,firstItemPos);
                }else{
                    // A first item under half visible yields to the second; otherwise the first
                    // plays, and a null holder is dropped by playVideo.
                    if(firstHolder != null&&((VideoItemHolder)firstHolder).getVisibilityPercents()<50){
                        if(secondHolder != null){
                            playVideo(secondHolder,firstItemPos+1);
                        }
                    }else{
                        playVideo(firstHolder,firstItemPos);
                    }
                }


            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if(dy > 0){
                isUp = true;
            }else{
                isUp = false;
            }
            if(mLinearLayoutManager.findLastVisibleItemPosition() > mDatas.size()-2&&isUp){

                // Oversea asks through loadOverseaVideo with these fixed arguments; other sources
                // use loadMoreVideo.
                if(mFromSource == VideoPresenter.FromSource.Oversea){
                    mPresenter.loadOverseaVideo(3,false);
                }else{
                    mPresenter.loadMoreVideo();
                }
            }
        }
    };

    /**
     * Sends the request on a new thread and ignores the response.
     */
    private void report(final String url){
        Thread t = new Thread(){
            @Override
            public void run() {
                HttpUtils.doHttpRequest(url);
            }
        };
        t.start();
    }

}
