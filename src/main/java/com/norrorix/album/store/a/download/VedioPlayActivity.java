/*
 * Plays the video named by the "filepath" intent extra in a VideoView with standard media
 * controls, and starts playback as soon as the screen is created.
 */
package com.norrorix.album.store.a.download;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.norrorix.album.store.R;

public class VedioPlayActivity extends FragmentActivity {

    VideoView vv_play;//声明视频播放控件
    String filepath;//传递过来的视频播放地址
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoplay);

        vv_play = (VideoView)findViewById(R.id.videoplay);
        // filepath must be read before it is parsed on the next line, so this call has to come
        // first.
        getIntentData();
        Uri uri = Uri.parse(filepath);
        vv_play.setVideoURI(uri);
        // The controller gives the user play, pause and seek controls over the video.
        vv_play.setMediaController(new MediaController(this));
        vv_play.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
        vv_play.start();
    }

    void getIntentData()
    {
        filepath=getIntent().getStringExtra("filepath");
    }
}
