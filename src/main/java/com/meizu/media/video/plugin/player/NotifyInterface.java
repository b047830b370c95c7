/*
 * Interface for pushing game download progress and game details, keyed by package, to
 * notifications.
 */
package com.meizu.media.video.plugin.player;

/**
 * @Description 和通知栏封装过程中的接口
 */
public interface NotifyInterface {

    void notifyDownProgress(String gamePackagename, String progress, boolean isDownProgress, boolean isComplete);

    void updateGameInfo(String packagename, String iconUrl, String gameName, String downloadedCount);
}
