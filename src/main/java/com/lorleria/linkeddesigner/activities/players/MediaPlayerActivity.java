/*
 * Plays the media whose location arrives as the DATA string extra, showing it in the layout's
 * VideoView with standard playback controls.
 */
package com.lorleria.linkeddesigner.activities.players;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lorleria.linkeddesigner.R;

public class MediaPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_player);

        // 取得资源路径
        Uri uri = Uri.parse(getIntent().getStringExtra("DATA"));

        // 取得视频播放组件
        VideoView video = (VideoView)this.findViewById(R.id.video_view);

        // 设置视频控制器
        MediaController ctrl = new MediaController(this);
        // Attaching the controller lets the VideoView show play, pause and seek controls when the
        // user touches it.
        video.setMediaController(ctrl);

        // 设置播放视频的资源路径
        video.setVideoURI(uri);

        // 开始播放
        video.start();

        // 视频播放争取焦点
        video.requestFocus();
    }
}
