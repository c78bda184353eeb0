/*
 * Plays the video found at the "path" extra in a VideoView with standard playback controls
 * attached, starting from the beginning as soon as the screen is created.
 */
package com.galrovex.fitness.activity

import android.media.MediaPlayer
import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView

import com.galrovex.fitness.R

class VideoPlayerActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)

        val path = intent.getStringExtra("path")
        val controller = MediaController(this)

        findViewById<VideoView>(R.id.video_view).setVideoPath(path)
        findViewById<VideoView>(R.id.video_view).setMediaController(controller)
        // Places playback at the beginning before start is called.
        findViewById<VideoView>(R.id.video_view).seekTo(0)
        // Focus lets the VideoView and its MediaController receive key events.
        findViewById<VideoView>(R.id.video_view).requestFocus()
        findViewById<VideoView>(R.id.video_view).setOnErrorListener(object: MediaPlayer.OnErrorListener {
            // false lets the VideoView tell the user that the video cannot be played
            override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                return false
            }
        })
        // Exceptions thrown by start are only logged, so the activity stays open.
        try {
            findViewById<VideoView>(R.id.video_view).start()
        } catch (e: Exception) {
            print(e.printStackTrace())
        }

    }
}
