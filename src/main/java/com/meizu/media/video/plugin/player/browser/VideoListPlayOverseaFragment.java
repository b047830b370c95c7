/*
 * Shows a pull-to-refresh vertical list of overseas short videos and acts as the view side of
 * VideoContract. onViewCreated wires a VideoAdapter and a VideoPresenter, both tagged with the
 * Oversea source, and every load asks the presenter for mRequestCount items. The showVideoList,
 * showEmptyView and loadComplete callbacks then switch between the list, the empty view and a
 * refresh toast. A connectivity receiver is registered in onCreate and removed in onDestroy; it
 * reloads the list when the network returns while the host has marked the fragment active through
 * setActive.
 */
package com.meizu.media.video.plugin.player.browser;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.common.widget.ContentToastLayout;
import com.meizu.common.widget.EmptyView;
import com.meizu.common.widget.LoadingView;
import com.meizu.media.video.plugin.player.R;
import com.meizu.media.video.plugin.player.data.VideoBean;
import com.meizu.media.video.plugin.player.utils.CommonUtil;
import com.meizu.media.video.plugin.player.utils.Constant;
import com.meizu.media.video.plugin.player.utils.report.ReportUtil;
import com.meizu.ptrpullrefreshlayout.Listener.OnPullRefreshListener;
import com.meizu.ptrpullrefreshlayout.PtrPullRefreshLayout;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;

import java.util.ArrayList;

public class VideoListPlayOverseaFragment extends Fragment implements VideoContract.View {
    private static final String TAG = "VideoListPlayFragment";
    private VideoContract.Presenter mPresenter;
    private MzRecyclerView mRecyclerView;
    private CustomLinearLayoutManager mLinearLayoutManager;
    private VideoAdapter mVideoAdapter;
    private LoadingView mLoadingView;
    private View mRootView;
    private PtrPullRefreshLayout mPtrPullRefreshLayout;
    private EmptyView mEmptyView;
    private com.meizu.common.a.b mNetworkNotice;
    /**
     * True only between a user pull (startGetData) and the next successful loadComplete or
     * checkDataAndUpdateView call; it gates the top refresh toast.
     */
    private boolean mIsRefresh = false;
    /**
     * Changed only by setActive; it gates adapter pause and resume and the automatic reload on
     * reconnect.
     */
    private boolean mIsActive = false;
    private String mPageName;
    private OnNetworkChangeListener mNetworkChangeListener;
    /**
     * Batch size passed to every loadOverseaVideo call, whether from a pull or from a reload.
     */
    private int mRequestCount = 10;
    /**
     * The receiver calls this on each connectivity broadcast, and setActive(true) calls it with
     * the current state.
     */
    public interface OnNetworkChangeListener{
        void onNetworkStateChange(boolean isNetworkAvailable);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean isNetwork = CommonUtil.isNetworkConnected(getActivity().getApplicationContext());
                CommonUtil.isMobileNet(getActivity().getApplicationContext());
                Log.d(TAG, "video onReceive() isNetwork" + isNetwork + " mIsActive=" + mIsActive);
                // The host is told of every change, even while the fragment is inactive.
                if (mNetworkChangeListener != null) {
                    mNetworkChangeListener.onNetworkStateChange(isNetwork);
                }

                // Reloads only when active and connected; losing the connection does nothing here,
                // so the current list stays.
                if (mIsActive && isNetwork) {
                    checkDataAndUpdateView();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReportUtil.mUBAFlag = true;
        ReportUtil.setUpload(getActivity().getApplicationContext());
        // The login report runs only when the host package name equals the video app's package;
        // other hosts skip it.
        if(getActivity().getApplicationContext().getPackageName().equals("com.meizu.media.video")){
            ReportUtil.loginVideoMz(getActivity().getApplicationContext(), "海外浏览器短视频列表页");
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered on the activity, so onDestroy must unregister it from that
        // same activity.
        getActivity().registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.plugin_video_list_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "video VideoListPlay in  " + getActivity().getPackageName());
        mRootView = view;
        mEmptyView = (EmptyView) view.findViewById(R.id.emptyToast);
        mRecyclerView = (MzRecyclerView) view.findViewById(R.id.recycle_view);
        mLoadingView = (LoadingView) view.findViewById(R.id.progress_bar);
        // The custom manager lets setEnableScroll switch vertical scrolling off.
        mLinearLayoutManager = new CustomLinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        mVideoAdapter = new VideoAdapter(getActivity(), getArguments(), VideoPresenter.FromSource.Oversea);
        mRecyclerView.setAdapter(mVideoAdapter);

        mPtrPullRefreshLayout = (PtrPullRefreshLayout) mRootView.findViewById(R.id.refreshLayout);
        mPtrPullRefreshLayout.setBackgroundColor(getResources().getColor(R.color.video_white_color));
        mPtrPullRefreshLayout.setRefreshText(getString(R.string.vp_pull_to_refresh), getString(R.string.vp_release_to_refresh), getString(R.string.vp_video_loading_text));
        mPtrPullRefreshLayout.setRingColor(getResources().getColor(R.color.browser_main_color));
        // A pull loads with the flag true and sets mIsRefresh, so a successful loadComplete shows
        // the refresh toast.
        mPtrPullRefreshLayout.setOnPullRefreshListener(new OnPullRefreshListener() {
            @Override
            public void startGetData() {
                mPresenter.loadOverseaVideo(mRequestCount,true);
                mIsRefresh = true;
            }
        });
        // Runs after the manager and the refresh layout exist; setEnableScroll null-checks both
        // and would otherwise skip them.
        setEnableScroll(true);

        // Any presenter passed to setPresenter before this point is replaced here; the pull
        // listener reads mPresenter only when a pull happens.
        mPresenter = new VideoPresenter(getActivity().getApplicationContext(), VideoPresenter.FromSource.Oversea, this);
        if (getArguments() != null) {
        }
        // The adapter gets the same presenter instance that the fragment uses.
        mVideoAdapter.setPresenter(mPresenter);
        ReportUtil.sIsPlayStateFlag = true;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "video onDestroy() ");
        super.onDestroy();
        // From here on mPresenter is null, so setData skips the presenter.
        mVideoAdapter.release();
        mPresenter.destroy();
        mPresenter = null;
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, "video setUserVisibleHint() " + isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG,"onHiddenChanged() called with: hidden = [" + hidden + "]");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Adapter resume and pause are forwarded only while active, so an inactive fragment stays
        // paused across lifecycle changes.
        if (mIsActive) {
            mVideoAdapter.onResume(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mIsActive) {
            mVideoAdapter.onPause();
        }
    }

    /**
     * bundle must be non-null, since it is read directly. The Constant fields are static and
     * shared, so the last call from any instance wins; without a presenter the bundle reaches only
     * those fields.
     */
    public void setData(Bundle bundle) {
        if (mPresenter != null) {
            mPresenter.setArguments(bundle);
        }

        Constant.channel_name = bundle.getString("channel_name");
        Constant.channel_id = bundle.getString("channel_id");
        Constant.page = bundle.getString("page");
        Constant.tab_name = bundle.getString("tab_name");
        Constant.type = bundle.getString("type");
        Log.d(TAG, "video setData() " + bundle.toString());

    }

    public void setNetworkChangeListener(OnNetworkChangeListener listener) {
        mNetworkChangeListener = listener;
    }

    public void setActive(boolean active) {
        // onPause runs while mIsActive is still true, so adapter.onPause is reached; clearing the
        // flag first would skip it. Activating does not resume the adapter; it only reports the
        // network state.
        if(!active){
            onPause();
        }
        mIsActive = active;
        if (mNetworkChangeListener != null && mIsActive) {
            mNetworkChangeListener.onNetworkStateChange(CommonUtil.isNetworkConnected(getActivity().getApplicationContext()));
        }
    }

    /**
     * Switches scrolling and pulling together, and jumps to the first item whether enabling or
     * disabling.
     */
    public void setEnableScroll(boolean enable) {


        if(mLinearLayoutManager!=null){
            mLinearLayoutManager.setScrollEnabled(enable);
            mLinearLayoutManager.scrollToPosition(0);
        }
        if (mPtrPullRefreshLayout != null) {
            mPtrPullRefreshLayout.setEnablePull(enable);
        }
    }

    // 用一个类来覆盖系统的线性布局，重写里面的canScrollVertically方法来达到禁止滑动的目的
    class CustomLinearLayoutManager extends LinearLayoutManager {
        /**
         * Starts true, so scrolling works until setScrollEnabled(false) is called.
         */
        private boolean isScrollEnabled = true;

        public CustomLinearLayoutManager(Context context) {
            super(context);
        }

        public void setScrollEnabled(boolean flag) {
            this.isScrollEnabled = flag;
        }

        @Override
        public boolean canScrollVertically() {
            // Combined with super, so a horizontal orientation still reports false.
            return isScrollEnabled && super.canScrollVertically();
        }
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "video onDetach() ");
        super.onDetach();
    }

    /**
     * A reload without a pull: it passes false, shows the spinner, re-enables pulling even after
     * setEnableScroll(false), and clears mIsRefresh so no toast follows. It is called from the
     * receiver and from the empty view's retry click.
     */
    public void checkDataAndUpdateView() {
        mPresenter.loadOverseaVideo(mRequestCount,false);
        mLoadingView.setVisibility(View.VISIBLE);
        mPtrPullRefreshLayout.setEnablePull(true);
        mIsRefresh = false;
    }

    public void showNetworkNotice() {
        // The notice is built once and reused; later calls only show the existing instance.
        if (mNetworkNotice == null) {
            mNetworkNotice = new com.meizu.common.a.b(getActivity());
            ContentToastLayout contentToastLayout = new ContentToastLayout(getActivity());
            contentToastLayout.setToastType(0);
            contentToastLayout.setText(getString(R.string.vp_network_unavailable_please_check));
            mNetworkNotice.a(contentToastLayout);
            mNetworkNotice.a(new com.meizu.common.a.b.b_2() {
                @Override
                public void onClick(com.meizu.common.a.b dialog) {
                    // The click can arrive after the fragment is detached, and
                    // Fragment.startActivity throws IllegalStateException when not attached.
                    if (isAdded()) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            });
        }
        mNetworkNotice.b(true);
    }

    public void hideNetworkNotice() {
        // Does nothing if the notice was never created.
        if (mNetworkNotice != null) {
            mNetworkNotice.c();
        }
    }

    @Override
    public void showVideoList(ArrayList<VideoBean> videoList) {
        // The adapter is paused before its data is replaced, so whatever was playing stops before
        // the items change.
        mLoadingView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mPtrPullRefreshLayout.refreshComplete();
        mVideoAdapter.onPause();
        mVideoAdapter.setData(videoList);
    }

    @Override
    public void showEmptyView() {
        mRecyclerView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mPtrPullRefreshLayout.stopRefresh();
        // With no connection, a click opens system settings; when connected, a click retries
        // through checkDataAndUpdateView. Each call replaces the listener, so only the latest
        // branch applies.
        if (!CommonUtil.isNetworkConnected(getActivity())) {
            mEmptyView.setImageDrawable(getResources().getDrawable(R.drawable.mz_ic_empty_view_no_network));
            mEmptyView.setTitle(getResources().getString(R.string.vp_network_unavailable_please_check));
            mEmptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                }
            });
        } else {
            mEmptyView.setImageDrawable(getResources().getDrawable(R.drawable.mz_ic_empty_view_network_faild));
            mEmptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkDataAndUpdateView();
                }
            });
        }
        mEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadComplete(boolean isSusscess) {
        // Only a successful user pull shows the toast. After a failed pull mIsRefresh stays true
        // until the next pull or checkDataAndUpdateView.
        if (mIsRefresh && isSusscess) {
            // A fresh notice is built for every toast, unlike the cached network notice.
            com.meizu.common.a.b refreshNotice = new com.meizu.common.a.b(getActivity());
            ContentToastLayout contentToastLayout = new ContentToastLayout(getActivity());
            contentToastLayout.setToastType(2);
            contentToastLayout.setTitleGravity(Gravity.CENTER);
            contentToastLayout.setText(getString(R.string.vp_refresh_notice));
            contentToastLayout.setBackgroundColor(getResources().getColor(R.color.slide_notice_bg_color));
            contentToastLayout.setTextColor(getResources().getColor(R.color.slide_notice_text_color));
            refreshNotice.e(Gravity.TOP);
            refreshNotice.a(contentToastLayout);
            // location[1] is the root view's top in window coordinates, for example 210 if it sits
            // below a 210-pixel bar; that value is passed to the notice.
            int[] location = new int[2];
            mRootView.getLocationInWindow(location);
            refreshNotice.d(location[1]);
            refreshNotice.b();
            mIsRefresh = false;
        }
    }

    @Override
    public void setPresenter(VideoContract.Presenter presenter) {
        // onViewCreated assigns its own presenter, so a call made before it is overwritten, while
        // a call made after it takes effect for later loads.
        mPresenter = presenter;
    }
}
