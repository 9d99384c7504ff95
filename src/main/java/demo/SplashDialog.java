/*
 * Shows a splash dialog that plays a bundled video, swaps to a still image once the video ends,
 * and closes itself five seconds after creation. Its style, layout, views and video are all looked
 * up by name through Util at runtime. Closing the dialog then runs a permission check for
 * MainActivity.ma.
 */
package demo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.jalderio.h5.CustomizeVideo;
import com.jalderio.h5.PermissionUtils;
import com.jalderio.h5.Util;

public class SplashDialog extends Dialog {
    View slashview;
    public SplashDialog(Context context)
    {
        super(context, Util.GetStyleByName("Splash", context));

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Kept in a field so dismissSplash can reach the inflated view after onCreate returns.
        slashview = inflater.inflate(Util.GetLayoutIdByName("dtsh5_splash_page", getContext()), null);
        setContentView(slashview);

        final CustomizeVideo videoPlayer = findViewById(Util.GetIdByName("vidioplayer", getContext()));
        videoPlayer.playVideo(Uri.parse("android.resource://" + getContext().getApplicationContext().getPackageName()+"/" + Util.GetRawByName("gp_splash", getContext())));
        videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // 视频播放完后显示静态闪屏图片
                ImageView image = (ImageView)findViewById(Util.GetIdByName("splashimg", getContext()));
                image.setVisibility(View.VISIBLE);
                // The player's surface is set to draw on top, so it has to be hidden or it would
                // cover the image.
                videoPlayer.setVisibility(View.INVISIBLE);
            }
        });
        videoPlayer.setZOrderOnTop(true);

        // The no-argument Handler uses the looper of the thread running onCreate, so the runnable
        // runs on the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity owner = getOwnerActivity();
                // If no owner was set, the check is skipped and the dialog still closes.
                if (owner != null && (owner.isFinishing() || owner.isDestroyed())) {
                    return;
                }
                dismissSplash();
            }
        },5000);
    }

    // 取消闪屏显示
    void dismissSplash()
    {
        dismiss();
        slashview.destroyDrawingCache();
        // Runs only after the splash has closed.
        PermissionUtils.FCheckPermission(MainActivity.ma);
    }

    // 显示闪屏
    void showSplash(Activity activity)
    {
        // The activity owns the splash, so the delayed close is skipped once it is finishing.
        setOwnerActivity(activity);
        show();
    }
}
