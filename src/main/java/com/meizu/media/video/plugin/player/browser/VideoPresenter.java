/*
 * Fetches short-video lists over HTTP on a five-thread pool and merges them into one shared list,
 * mVideoDatas. Each list is enriched with praise counts and with like states stored in a local
 * database. The constructor's FromSource and the caller package chosen in setArguments decide
 * which URL template, JSON shape and like storage are used. Background tasks post MSG_LOAD_FINISH
 * to mHandler, so the view is updated on the thread that built the presenter. Expected order:
 * construct, setArguments (it may seed a first video), start for the single initial load,
 * loadMoreVideo for paging, and destroy to clear the list and detach the view.
 */
package com.meizu.media.video.plugin.player.browser;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.meizu.media.video.plugin.player.data.BaseEntity;
import com.meizu.media.video.plugin.player.data.OverseaVideoEntity;
import com.meizu.media.video.plugin.player.data.PraiseBean;
import com.meizu.media.video.plugin.player.data.VideoBean;
import com.meizu.media.video.plugin.player.db.LikeStatusDao;
import com.meizu.media.video.plugin.player.db.LikeStatusEntity;
import com.meizu.media.video.plugin.player.utils.CommonUtil;
import com.meizu.media.video.plugin.player.utils.report.HttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 视频Presenter
 */
public class VideoPresenter implements VideoContract.Presenter {
    private static final String TAG = "VideoPresenter";
    /**
     * Task type codes passed to LoadVideoRunnable. Only GET_NEXT_VIDEO (1) chains a recommendation
     * request after it loads.
     */
    private static final int GET_NEXT_VIDEO = 1;
    private static final int GET_RECOMMEND_VIDEO = 2;
    private static final int GET_OVERSEA_VIDEO = 3;
    /**
     * Handler message code sent by both the video runnable and the praise runnable when they
     * finish.
     */
    private static final int MSG_LOAD_FINISH = 100;

    private VideoContract.View mView;
    private Context mContext;
    /**
     * Shared by the UI thread and every pool task, and also used as the lock object, so it must
     * never be reassigned while tasks are running.
     */
    private ArrayList<VideoBean> mVideoDatas = new ArrayList<>();
    /**
     * Lets start() run the initial loadVideo(10) only once per presenter.
     */
    private boolean mFirstLoad = true;
    private int mChannelId = 0;
    private int mCpType = 0;
    private boolean mIsLoadingMore = false;
    /**
     * Cached rows from the like database. Each query replaces the whole list rather than merging
     * into it.
     */
    private List<LikeStatusEntity> mVideoLikeArray = new ArrayList<>();
    /**
     * Any value other than the browser package switches every request to the news URL templates.
     */
    private String fromPackageName = "com.android.browser";
    /**
     * Shared counter: it is the page number for oversea requests and the page parameter for paged
     * news recommendations.
     */
    private int mPage = 0;
    /**
     * Unique id of the video seeded from the bundle. It is reused as the anchor when loadMoreVideo
     * pages recommendations.
     */
    private String mFirstVideoId;
    private boolean mHaveLikeDb;

    private String testApi = "http://203.0.113.10:3000/videoList";
    /**
     * String.format fills the placeholders in order: channel id, count, version name and IMEI.
     */
    private String getShortVideoUrl = "http://channel-info.example/channel_video/list/?channelId=%d&num=%d&version=%s&imei=%s";
    private String getRecommendVideoUrl = "http://channel-info.example/channel_video/suggest/?channelId=%d&uniqueId=%s&version=%s&imei=%s";
    private String getPraiseUrl = "http://show.example/show/praise/info?ids=%s";
    private String doPraiseUrl = "http://show.example/show/praise/%s/1?imei=%s&secretStr=%s";
    private String getLikeTokenUrl = "http://show.example/show/getToken?type=18&imei=%s&sn=%s";
    private LikeStatusDao mLikeStatusDao;
    private FromSource mFromSource;
    /**
     * The reqno slot receives System.currentTimeMillis(), so every oversea request URL is
     * distinct.
     */
    private String getOverseaShortVideoUrl = "http://oversea-api.example/api/videos.do?country=%s&language=%s&page=%d&reqno=%d&imei=%s&sn=%s&model=%s&os=%s&ver=%s&locale=%s";
    private ExecutorService mThreadPoolExecutor;
    private long mArticleId;
    private String getNewsShortVideoUrl = "http://news-api.example/api/video/list.do?service=news2&imei=%s&n=%d&version=%s&channelId=%s&cpType=%d";
    private String getNewsRecommendVideoUrl = "http://news-api.example/api/video/related.do?imei=%s&n=%d&version=%s&versionName=%s&uniqueId=%s&channelId=%s&cpType=%d&articleId=%d&page=%d";

    private String mLikeToken;
    /**
     * Static, so the last setArguments call on any instance overwrites it.
     */
    public static String sNewsFromPage;

    public enum FromSource {
        Browser,
        News,
        Oversea,
    }

    /**
     * Uses the no-argument Handler constructor, so messages run on the looper of the thread that
     * created the presenter. arg1 carries the number of items just loaded.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_FINISH:
                    if (mView != null) {
                        mView.loadComplete(true);
                        if (mVideoDatas.size() > 0) {
                            // The list is re-shown only when new items arrived. For example, a
                            // praise completion sends arg1 = 0, so it only calls loadComplete and
                            // does not re-render.
                            if (msg.arg1 > 0) {
                                mView.showVideoList(mVideoDatas);
                            }
                        } else {
                            //没有数据的时候显示“没有视频”
                            mView.showEmptyView();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The view receives this presenter before the source is known. Oversea gets no LikeStatusDao,
     * so the null checks on mLikeStatusDao in the runnables skip all like storage for it.
     */
    public VideoPresenter(Context context, FromSource source, VideoContract.View view) {
        mContext = context;
        mView = view;
        mView.setPresenter(this);
        mFromSource = source;
        if(mFromSource == FromSource.Oversea){
            mHaveLikeDb = false;
        }else{
            mLikeStatusDao = new LikeStatusDao(context);
            mHaveLikeDb = true;
        }
        // Five worker threads. Video, recommend, praise and like tasks can therefore run at the
        // same time against mVideoDatas.
        mThreadPoolExecutor = Executors.newFixedThreadPool(5);
    }

    @Override
    public boolean hasData() {
        return mVideoDatas != null && mVideoDatas.size() > 0;
    }

    @Override
    public void setArguments(Bundle arguments) {
        // With a null bundle, every default stays in place and nothing is loaded here.
        if (arguments != null) {
            if (arguments.containsKey("come_from_package_name")) {
                fromPackageName = arguments.getString("come_from_package_name");
            }
            // Oversea reads only the caller package. Channel, cpType, the seeded video and like
            // states apply only to the Browser and News sources.
            if(mFromSource != FromSource.Oversea) {
                mChannelId = arguments.getInt("channelId");
                mCpType = arguments.getInt("cpType",0);
                mArticleId = arguments.getLong("articleId",0L);
                sNewsFromPage = arguments.getString("source","");
                String parseFromIntent = arguments.getString("VideoData");
                Log.d(TAG, "video parseFromIntent() channelId= "+mChannelId + " cpType="+mCpType +"\n jsonData:" +parseFromIntent);
                // A seeded video replaces the whole list with that one bean. Its praise count is
                // requested, it is shown at once, and then recommendations are fetched using its
                // unique id.
                if(parseFromIntent != null && !parseFromIntent.equals("")) {
                    try {
                        VideoBean bean = JSON.parseObject(parseFromIntent,VideoBean.class);
                        if(mVideoDatas == null) {
                            mVideoDatas = new ArrayList<VideoBean>();
                        }
                        Log.d(TAG,"video parseFromIntent()  bean="+bean.toString());
                        mVideoDatas.clear();
                        mVideoDatas.add(bean);
                        loadPraise(mVideoDatas);
                        mView.showVideoList(mVideoDatas);
                        mFirstVideoId = bean.getUniqueId();
                        loadRecommendVideo(mFirstVideoId);
                    }catch(JSONException e) {
                        Log.e(TAG, "parseFromIntent: exception " + e);
                    }
                }

                //如果存了Like状态，直接修改
                getLocalLikeInfo();
            }
        }
    }

    /**
     * Queries all like rows on the pool and patches only the first list item. For example, if item
     * 0 has id "a" and a row ("a", liked) exists, item 0 becomes liked.
     */
    private void getLocalLikeInfo() {
        mThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mVideoLikeArray = mLikeStatusDao.query();
                if(mVideoDatas != null && mVideoDatas.size() > 0 && mVideoDatas.get(0) != null) {
                    for (LikeStatusEntity entity : mVideoLikeArray) {
                        if(entity.getId().equals(mVideoDatas.get(0).getUniqueId())){
                            mVideoDatas.get(0).setHaveLiked(entity.isLiked());
                        }
                    }
                }
            }
        });
    }


    //获取视频列表
    @Override
    public void loadVideo(int cpType) {

        String url = "";
        // The browser package selects getShortVideoUrl. Any other caller gets the news template,
        // which also carries mCpType.
        if("com.android.browser".equals(fromPackageName)){
            // The cpType argument actually fills the count slot: start() asks for 10 videos and
            // loadMoreVideo asks for 1.
            url = String.format(getShortVideoUrl,mChannelId,cpType, CommonUtil.getVersionName(mContext,"com.android.browser"),CommonUtil.getPhoneIMEI(mContext));
        }else {
            url = String.format(getNewsShortVideoUrl,CommonUtil.getPhoneIMEI(mContext),cpType,
                    CommonUtil.getVersionCode(mContext,"com.meizu.media.reader"),mChannelId,mCpType);
        }

        Log.d(TAG,"video loadVideo() url="+url);
        // isUp is false, so the results are appended to the end of the list.
        mThreadPoolExecutor.execute(new LoadVideoRunnable(url,GET_NEXT_VIDEO,false));
    }

    @Override
    public void loadMoreVideo() {
        Log.d(TAG,"video loadMoreVideo() ");
        // Drops repeated calls while a load is in flight. LoadVideoRunnable clears the flag after
        // it posts its finish message.
        if (!mIsLoadingMore) {
            mIsLoadingMore = true;
            // For cpType 72, paging goes through recommendations for the first video, with mPage
            // incremented first. For example, the first call requests page 1.
            if(mCpType == 72) {
                mPage ++;
                loadRecommendVideo(mFirstVideoId);
            }else {
                loadVideo(1);
            }
        }
    }

    @Override
    public void completeLoad() {

    }

    @Override
    public void loadRecommendVideo(String uniqueID){
        String url = "";
        if("com.android.browser".equals(fromPackageName)){
            url = String.format(getRecommendVideoUrl,mChannelId,uniqueID,CommonUtil.getVersionName(mContext,"com.android.browser"), CommonUtil.getPhoneIMEI(mContext));
        }else {
            // The news template hard-codes n = 5 and adds the article id and current page.
            url = String.format(getNewsRecommendVideoUrl,CommonUtil.getPhoneIMEI(mContext),5,
                    CommonUtil.getVersionCode(mContext,"com.meizu.media.reader"),CommonUtil.getVersionName(mContext,"com.meizu.media.reader"),
                    uniqueID,mChannelId,mCpType, mArticleId,mPage);
        }

        Log.d(TAG,"video loadRecommendVideo() url="+url);
        mThreadPoolExecutor.execute(new LoadVideoRunnable(url,GET_RECOMMEND_VIDEO,false));

    }

    @Override
    public void loadOverseaVideo(int number, boolean isNext) {
        // Incremented before formatting, so the first oversea request asks for page 1.
        mPage ++;
        String url = String.format(getOverseaShortVideoUrl,Locale.getDefault().getCountry(),Locale.getDefault().getLanguage(),mPage,System.currentTimeMillis(),CommonUtil.getPhoneIMEI(mContext),
                CommonUtil.getPhoneSn(),CommonUtil.getProduct(),CommonUtil.getOS(mContext),CommonUtil.getVersionName(mContext,"com.android.browser"),CommonUtil.getLocal());
        // isNext becomes isUp: true prepends the results, false appends them.
        mThreadPoolExecutor.execute(new LoadVideoRunnable(url,GET_OVERSEA_VIDEO,isNext));
    }

    //获取点赞数
    private void loadPraise(ArrayList<VideoBean> videoDatas) {
        // Does nothing for a null or empty list, so no request and no finish message are produced.
        if (videoDatas == null || videoDatas.size() <= 0) {
            return;
        }

        ArrayList<String> ids = new ArrayList<>();
        for (VideoBean videoBean : videoDatas) {
            ids.add(videoBean.getUniqueId());
        }
        // The ids are serialised as a JSON array, for example ["a","b"], and then URI-encoded into
        // the ids parameter.
        String jsonData = JSON.toJSONString(ids);
        Log.d(TAG,"video loadPraise() ids="+jsonData);

        mThreadPoolExecutor.execute(new LoadPraiseRunnable(String.format(getPraiseUrl,Uri.encode(jsonData))));
    }

    /**
     * 异步加载视频数据
     */
    private class LoadVideoRunnable implements Runnable {
        /**
         * Full request URL built by the caller.
         */
        String serverApi;
        /**
         * One of the GET_* codes.
         */
        int taskType;
        /**
         * True prepends the results to the shared list, false appends them.
         */
        boolean isUp;
        LoadVideoRunnable(String url,int type,boolean bool){
            serverApi = url;
            taskType = type;
            isUp = bool;
        }
        @Override
        public void run() {
            long starttime = System.currentTimeMillis();
            String getJson = HttpUtils.doHttpRequest(serverApi);
            Log.d(TAG, "video LoadVideoRunnable time= "+(System.currentTimeMillis() - starttime));
            Log.d(TAG, "video LoadVideoTask() getJson:" + getJson);
            ArrayList<VideoBean> videoBeans = new ArrayList<>();
            videoBeans.clear();
            // A null or empty response yields zero items. The finish message is still sent and the
            // loading flag is still cleared.
            if (getJson != null && !getJson.equals("")) {
                try {
                    if(mFromSource == FromSource.Oversea) {
                        BaseEntity<OverseaVideoEntity> result = JSON.parseObject(getJson, new TypeReference<BaseEntity<OverseaVideoEntity>>() {
                        });
                        // The response code is compared as the string "200". Any other code, or a
                        // null value, leaves the list empty.
                        if ("200".equals(result.getCode()) && result.getValue() != null) {
                            List<OverseaVideoEntity> beans = result.getValue();
                            for (OverseaVideoEntity entity : beans) {
                                VideoBean videoBean = new VideoBean();
                                // The numeric id and the duration are converted to strings to fit
                                // VideoBean's fields.
                                videoBean.setUniqueId(String.valueOf(entity.getId()));
                                videoBean.setImageUrl(entity.getImageUrl());
                                videoBean.setVideoUrl(entity.getMediaUrl());
                                videoBean.setTitle(entity.getTitle());
                                videoBean.setShareUrl(entity.getUrl());
                                videoBean.setTotalPlayCount(entity.getViewCount());
                                videoBean.setTimeStamp(entity.getTimestamp());
                                videoBean.setTotalPlayTime(String.valueOf(entity.getDuration()));
                                videoBean.setHot(entity.getHot());
                                videoBean.setTags(entity.getTags());
                                videoBean.setFrom(entity.getCp());
                                videoBeans.add(videoBean);
                            }
                        } else {
                            Log.e(TAG, "video error code: " + result.getCode() + result.getMessage());
                        }
                    }else{
                        BaseEntity<VideoBean> result = JSON.parseObject(getJson, new TypeReference<BaseEntity<VideoBean>>() {
                        });
                        if ("200".equals(result.getCode()) && result.getValue() != null) {
                            videoBeans.addAll(result.getValue());
                        } else {
                            Log.e(TAG, "video error code: " + result.getCode() + result.getMessage());
                        }

                        //获取数据库所有值
                        if((mVideoLikeArray == null || mVideoLikeArray.size() == 0) && mLikeStatusDao != null) {
                            mVideoLikeArray = mLikeStatusDao.query();
                        }
                        //获取喜欢状态
                        for (VideoBean bean : videoBeans){
                            for (LikeStatusEntity entity : mVideoLikeArray) {
                                if(bean.getUniqueId().equals(entity.getId())){
                                    bean.setHaveLiked(entity.isLiked());
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (mVideoDatas != null && videoBeans.size() > 0) {
                // 加载推荐视频
                if(1 == taskType && videoBeans.size() > 0) {
                    loadRecommendVideo(videoBeans.get(0).getUniqueId());
                }

                // The video, recommend and praise tasks share the list on the pool's threads.
                synchronized (mVideoDatas) {
                    //添加到队列
                    if(isUp){
                        mVideoDatas.addAll(0,videoBeans);
                    }else {
                        mVideoDatas.addAll(videoBeans);
                    }

                    // Praise counts are requested for the entire list, not only the new items.
                    // Each load therefore re-requests every id.
                    if(mFromSource != FromSource.Oversea) {
                        // 获取点赞数
                        loadPraise(mVideoDatas);
                    }
                }
            }
            // Always sent, even after an error, so the view's loading state is always closed.
            Message message = new Message();
            message.what = MSG_LOAD_FINISH;
            message.arg1 = videoBeans.size();
            mHandler.sendMessage(message);

            // Cleared last, after the message has been queued, so another loadMoreVideo can start.
            mIsLoadingMore = false;
        }
    }

    /**
     * 异步加载类,获取点赞数
     */
    private class LoadPraiseRunnable implements Runnable {
        private String url;

        LoadPraiseRunnable(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            // Expects a BaseEntity whose value is a list of PraiseBean holding an id and a praise
            // count.
            String getJson = HttpUtils.doHttpRequest(url);
            if (getJson != null && !getJson.equals("")) {
                try {
                    BaseEntity<PraiseBean> result = JSON.parseObject(getJson, new TypeReference<BaseEntity<PraiseBean>>() {});
                    Log.d(TAG, "video LoadPraiseTask() "+result.toString());
                    if ("200".equals(result.getCode()) && result.getValue() != null) {
                        // The list is held locked for the whole merge so concurrent adds or a
                        // destroy cannot change it mid-loop.
                        synchronized (mVideoDatas) {
                            for (int i = 0; i < mVideoDatas.size(); i++) {
                                for (PraiseBean praiseBean : result.getValue()) {
                                     // Null items and null ids are skipped. Each praise entry sets
                                     // the like count of every list item with a matching id.
                                     if(mVideoDatas.get(i) !=null && mVideoDatas.get(i).getUniqueId() != null
                                             && mVideoDatas.get(i).getUniqueId().equals(praiseBean.getId())) {
                                            mVideoDatas.get(i).setLikeCount(praiseBean.getPraiseCount());
                                    }
                                }
                            }
                        }
                    }else{
                        Log.e(TAG, "video error code: "+result.getCode() +result.getMessage());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Sent without arg1, so the handler treats it as zero new items and only calls
            // loadComplete, or showEmptyView when the list is empty.
            mHandler.sendEmptyMessage(MSG_LOAD_FINISH);
        }
    }

    @Override
    public void doPraise(String id) {
        // The token fetch, the praise call and the database write all run on one pool thread, in
        // that order.
        mThreadPoolExecutor.execute(new DoPraiseRunnable(id));
    }

    /**
     * 异步加载接口类,点赞数+1
     */
    private class DoPraiseRunnable implements Runnable {
        String id;

        DoPraiseRunnable( String id) {
            this.id = id;
        }

        @Override
        public void run() {
            //这里需要先去获取token
            String tokenUrl = String.format(getLikeTokenUrl,CommonUtil.getPhoneIMEI(mContext),CommonUtil.getPhoneSn());
            String tokenResult = HttpUtils.doHttpRequest(tokenUrl);
            String token = null;
            if(tokenResult != null && !tokenResult.equals("")){
                try {
                    JSONObject jsonObject = JSON.parseObject(tokenResult);
                    String code = jsonObject.getString("code");
                    if(code != null && code.equals("200")){
                        token = jsonObject.getString("value");
                    }
                }catch(JSONException e){
                    Log.e(TAG,"video getToken error: "+e);
                }
            }

            // The video id goes into the path, followed by the IMEI and the secret derived from
            // the token.
            String result = HttpUtils.doHttpRequest(String.format(doPraiseUrl,id,
                    CommonUtil.getPhoneIMEI(mContext),CommonUtil.getEncoderSecret(token,mContext)));
            Log.d(TAG, "video do praise result"+result);
            if(result != null && !result.equals("")){
                try{
                    JSON object = JSON.parseObject(result);
                    String code = ((JSONObject) object).getString("code");
                    // A non-200 result is only logged and has no effect on the steps that follow.
                    if(!"200".equals(code)){
                        Log.e(TAG,"video dopraise fail");
                    }
                }catch (JSONException e){
                    Log.e(TAG,"video do praise error : "+e );
                }
            }

            //记录点赞状态到数据库
            if(mLikeStatusDao != null) {
                LikeStatusEntity likeEntity = new LikeStatusEntity(id, true,0);
                mLikeStatusDao.addEntity(likeEntity);
            }
        }
    }

    @Override
    public void destroy() {
        // Cleared under the lock so no task is mid-iteration. With mView set to null afterwards,
        // later finish messages do nothing.
        synchronized (mVideoDatas) {
            mVideoDatas.clear();
        }
        mView = null;
    }

    @Override
    public void start() {
        // The initial request asks for 10 videos. Later calls to start() do nothing.
        if(mFirstLoad){
            loadVideo(10);
        }
        mFirstLoad = false;
    }
}
