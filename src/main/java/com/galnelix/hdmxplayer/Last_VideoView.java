/*
 * Plays one file full screen with standard controls. The path comes from the intent and the start
 * offset comes from the shared PlaybackState; the activity then marks playback active.
 */
package com.galnelix.hdmxplayer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.galnelix.hdmxplayer.util.PlaybackState;

/**
 * The player: plays the "videofilename" extra from PlaybackState.position.
 */
public class Last_VideoView extends Activity {

    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("videofilename"));
        // VideoView holds this seek until the file is prepared.
        videoView.seekTo(PlaybackState.position);
        videoView.start();
        PlaybackState.active = true;
    }
}
