/*
 * Acts as the view side of VideoContract for the short-video list. It picks a source (browser or
 * news) from the come_from_package_name argument, sets up a recycler list backed by VideoAdapter,
 * and creates a VideoPresenter that calls showVideoList to fill the adapter. Lifecycle calls are
 * forwarded to the adapter, and a connectivity receiver, registered between onStart and onStop,
 * resumes playback when a non-mobile connection appears. Page start and stop reports use one of
 * two page names chosen by the source package.
 */
package com.meizu.media.video.plugin.player.browser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.media.video.plugin.player.R;
import com.meizu.media.video.plugin.player.data.VideoBean;
import com.meizu.media.video.plugin.player.utils.CommonUtil;
import com.meizu.media.video.plugin.player.utils.report.ReportUtil;
import com.meizu.ptrpullrefreshlayout.PtrPullRefreshLayout;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;

import java.util.ArrayList;

public class VideoListPlayFragment extends Fragment implements VideoContract.View{
    private static final String TAG = "VideoListPlayFragment";
    private LinearLayoutManager mLinearLayoutManager;
    private MzRecyclerView mRecyclerView;

    private VideoAdapter mVideoAdapter;
    private PtrPullRefreshLayout mPtrPullRefreshLayout;
    private VideoContract.Presenter mPresenter;
    /**
     * Defaults used when the argument is missing. An unrecognized package keeps mFromSource as
     * Browser, yet the report branches below compare the package name, so they use the news page
     * name.
     */
    private String mFromPackageName = "com.android.browser";
    private VideoPresenter.FromSource mFromSource = VideoPresenter.FromSource.Browser;
    private Bundle mBundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null && getArguments().containsKey("come_from_package_name")) {
            mFromPackageName = getArguments().getString("come_from_package_name");
            if ("com.android.browser".equals(mFromPackageName)){
                mFromSource = VideoPresenter.FromSource.Browser;
            } else if ("com.meizu.media.reader".equals(mFromPackageName)) {
                mFromSource = VideoPresenter.FromSource.News;
            }
        }

        // Sets the static report flag before setUpload is called.
        ReportUtil.mUBAFlag = true;
        ReportUtil.setUpload(getContext());

        // The login report is sent only when hosted in the video package.
        if (getContext().getPackageName().equals("com.meizu.media.video")){
            if ("com.android.browser".equals(mFromPackageName)) {
                ReportUtil.loginVideoMz(getContext(), "浏览器短视频列表页");
            } else {
                ReportUtil.loginVideoMz(getContext(), "资讯短视频列表页");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.plugin_video_list_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "video VideoListPlay in  " + getActivity().getPackageName());
        mRecyclerView = (MzRecyclerView) view.findViewById(R.id.recycle_view);
        // Top padding is the item padding dimension minus the status bar height. For example, 100
        // px minus 75 px gives 25 px; a negative result is passed through unchanged.
        float detY = getResources().getDimension(R.dimen.video_list_item_padding_top) - CommonUtil.getStatusHeight(getContext());
        mRecyclerView.setPadding(0, (int) detY, 0, 0);

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mVideoAdapter = new VideoAdapter(getActivity(), getArguments(), mFromSource);
        mRecyclerView.setAdapter(mVideoAdapter);
        //PullRefreshLayout,禁用下拉
        mPtrPullRefreshLayout = (PtrPullRefreshLayout) view.findViewById(R.id.refreshLayout);
        mPtrPullRefreshLayout.setEnablePull(false);

        // Built with the application context and this fragment as its view; arguments are
        // forwarded only when present.
        mPresenter  = new VideoPresenter(getActivity().getApplicationContext(), mFromSource,this);
        if (getArguments() != null) {
            mPresenter.setArguments(getArguments());
        }
        mVideoAdapter.setPresenter(mPresenter); //需要在Presenter初始化之后调用

    }

    @Override
    public void onStart() {
        super.onStart();

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Registered in onStart and unregistered in onStop, so every registration is paired with
        // exactly one unregistration.
        getActivity().registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean isNetwork = CommonUtil.isNetworkConnected(getContext());
                boolean isMobileWork = CommonUtil.isMobileNet(getContext());
                Log.d(TAG, "video onReceive() isNetwork" + isNetwork + " isMobileWork=" + isMobileWork);
                // Only a connected, non-mobile network triggers a resume; losing the connection or
                // switching to mobile does nothing here.
                if (isNetwork && !isMobileWork) {
                    mVideoAdapter.onResume(true);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        Log.d(TAG, "video onDestroy() ");
        super.onDestroy();
        mVideoAdapter.release();
        // The presenter is nulled after destroy so that later setData calls are ignored.
        mPresenter.destroy();
        mPresenter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mVideoAdapter.onResume(false);
        if("com.android.browser".equals(mFromPackageName)) {
            ReportUtil.onPageStart(getContext(), "浏览器短视频列表页");
        }else{
            ReportUtil.onPageStart(getContext(), "资讯短视频列表页");

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mVideoAdapter.onPause();
        if("com.android.browser".equals(mFromPackageName)) {
            ReportUtil.onPageStop(getContext(), "浏览器短视频列表页");
        }else{
            ReportUtil.onPageStop(getContext(), "资讯短视频列表页");
        }
    }

    /**
     * Bundles arriving before onViewCreated creates the presenter, or after onDestroy, are
     * dropped.
     */
    public void setData(Bundle data) {
        if(mPresenter != null){
            mPresenter.setArguments(data);
        }
    }


    @Override
    public void showVideoList(ArrayList<VideoBean> videoList) {
        // Replaces the adapter's data with the list the presenter delivers.
        mVideoAdapter.setData(videoList);
    }

    @Override
    public void showEmptyView() {

    }

    @Override
    public void setPresenter(VideoContract.Presenter presenter) {
        // Overwrites the presenter created in onViewCreated; the adapter keeps the one it was
        // given there.
        mPresenter = presenter;
    }

    @Override
    public void loadComplete(boolean has_more) {

    }


    @Override
    public void onDetach() {
        Log.d(TAG, "video onDetach() ");
        super.onDetach();

    }

}
