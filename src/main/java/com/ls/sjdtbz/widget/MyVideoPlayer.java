/*
 * A JzvdStd player whose setFullScreen switches it to the fullscreen screen state where it already
 * sits, instead of moving it, and hides the back and fullscreen buttons.
 */
package com.ls.sjdtbz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.jzvd.JzvdStd;

/**
 * 详情页竖屏翻页里的播放器：每一页本身就占满屏幕，所以只切到全屏样式而不挪到窗口上。
 */
public class MyVideoPlayer extends JzvdStd {

    /** 封面图（7.x 里叫 posterImageView） */
    public ImageView thumbImageView;

    public MyVideoPlayer(Context context) {
        super(context);
        thumbImageView = posterImageView;
    }

    public MyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbImageView = posterImageView;
    }

    /**
     * 全屏样式；自带的返回和全屏按钮会把播放器移出列表，页面有自己的返回键，所以隐藏它们。
     */
    public void setFullScreen() {
        // Both buttons are hidden after the state change, so whatever the state change shows is
        // overridden.
        setScreenFullscreen();
        backButton.setVisibility(View.GONE);
        fullscreenButton.setVisibility(View.GONE);
    }
}
