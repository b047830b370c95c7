/*
 * Pairs the two sides of the list screen. The presenter loads videos by count, by next page, by
 * recommendation for a given id, or from the oversea feed. The View shows the list or an empty
 * view and is told whether a load succeeded. View.setPresenter links the two.
 */
package com.meizu.media.video.plugin.player.browser;

import android.os.Bundle;

import com.meizu.media.video.plugin.player.data.VideoBean;

import java.util.ArrayList;

/**
 * The video list's view and presenter.
 */
public interface VideoContract {
    interface View {
        void showVideoList(ArrayList<VideoBean> videoList);

        void showEmptyView();

        void setPresenter(Presenter presenter);

        void loadComplete(boolean success);
    }

    interface Presenter {
        boolean hasData();

        void setArguments(Bundle arguments);

        void loadVideo(int count);

        void loadMoreVideo();

        void completeLoad();

        void loadRecommendVideo(String uniqueId);

        void loadOverseaVideo(int number, boolean isNext);

        void doPraise(String id);

        void destroy();

        void start();
    }
}
