/*
 * Declares an abstract FrameLayout whose subclasses implement the playback-state callbacks and the
 * show and hide calls listed here. Only setShareClickListener has a body, and that body is empty.
 */
package com.meizu.media.video.plugin.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseControllerLayout extends FrameLayout {
    /**
     * The three constructors pass straight through to FrameLayout, covering both creation from
     * code and inflation from XML.
     */
    public BaseControllerLayout(Context context) {
        super(context);
    }

    public BaseControllerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseControllerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The isGamePlay flag is passed through to the subclass, which alone decides what it changes.
     */
    public abstract void onComplete(boolean isGamePlay);
    
    /**
     * 网络链接、准备阶段
     * 
     * @param isGamePlay
     */
    public abstract void onPrepare(boolean isGamePlay);
    
    /**
     * 开始播放
     * 
     * @param isGamePlay
     */
    public abstract void onBeginPlay(boolean isGamePlay);
    
    /**
     * 控制页面消失
     */
    public abstract void hideController();

    /**
     * 控制页面显示
     */
    public abstract void showController();
    
    /**
     * loading加载
     */
    public abstract void hideLoading();

    public abstract void showLoading();
    
    /**
     * 播放和暂停页面
     */
    public abstract void showPaused();

    public abstract void showPlaying();
    
    /**
     * 当前进度
     */
    public abstract void setProgress();
    
    public abstract void setupGameInfoUI(String url);
    
    public abstract void setScreenSensor();
    
    public abstract void setVideoTitle(String title);
    
    public abstract void onBuffering();
    
    public abstract void onBufferingEnd();
    
    public abstract void showPlayVideoTip(String message, boolean landscape);
    
    public abstract void replay();
    
    public abstract void onResume();
    
    public abstract void onPause();
    
    public abstract void onVolumeChanged();
    
    public abstract void onDestroy();
    
    public abstract void onConfigurationChanged(boolean configChanged);
    
    /**
     * Does nothing by default, so a subclass that offers sharing must override it to keep the
     * listener.
     */
    public void setShareClickListener(OnClickListener l) {

    }
}
