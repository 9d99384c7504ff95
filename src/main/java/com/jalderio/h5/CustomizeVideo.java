package com.jalderio.h5;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Video view of the splash page, inflated from its layout.
 */
public class CustomizeVideo extends VideoView {

    /**
     * Constructor for creating the view in code.
     */
    public CustomizeVideo(Context context) {
        super(context);
    }

    /**
     * Constructor the layout inflater calls; without it inflating the splash layout fails.
     */
    public CustomizeVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomizeVideo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 播放视频
    public void playVideo(Uri uri) {
        setVideoURI(uri);
        // start() may run before the video is prepared; VideoView begins playback once it is.
        start();
    }
}
