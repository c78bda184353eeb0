/*
 * Plays the media at the launching intent's data URI in an ExoPlayer that is bound to the layout's
 * PlayerView. The lifecycle callbacks create the player through initializePlayer and tear it down
 * through releasePlayer, and the API level decides which callbacks are paired. Before each
 * release, and whenever state is saved, the auto-play flag, window index, position and
 * track-selection parameters are copied from the live player into fields. The next
 * initializePlayer seeks back to them, and a new intent discards them so the new URI starts fresh.
 */
package com.galrovex.fitness.activity

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.content.Intent
import android.content.pm.PackageManager
import android.view.KeyEvent
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.PlaybackPreparer
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.util.Util
import com.galrovex.fitness.R
import com.galrovex.fitness.player.PlayerManager
import com.galrovex.fitness.utils.UIUtil
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy

/** An activity that plays media using [ExoPlayer].  */
class PlayerActivity : BaseActivity(), PlaybackPreparer {

    /**
     * Built once per onCreate from PlayerManager and used by every progressive media source built
     * here.
     */
    private lateinit var dataSourceFactory: DataSource.Factory
    private var player: SimpleExoPlayer? = null
    private var mediaSource: MediaSource? = null
    private var trackSelector: DefaultTrackSelector? = null
    private var trackSelectorParameters: DefaultTrackSelector.Parameters? = null
    /**
     * Resume state that outlives both player release and activity recreation. A startWindow of
     * C.INDEX_UNSET means no stored position, so playback starts at the default position.
     */
    private var startAutoPlay: Boolean = false
    private var startWindow: Int = 0
    private var startPosition: Long = 0

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dataSourceFactory = PlayerManager.buildDataSourceFactory()
        // Installs one shared CookieManager as the process-wide default, which accepts cookies
        // only from the server that set them; the reference check skips the call when it is
        // already installed.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER)
        }

        setContentView(R.layout.activity_player)
        findViewById<PlayerView>(R.id.player_view).requestFocus()

        // After recreation, the earlier position and track choices come back from the bundle; a
        // first launch gets default track parameters and no stored position.
        if (savedInstanceState != null) {
            trackSelectorParameters = savedInstanceState.getParcelable(KEY_TRACK_SELECTOR_PARAMETERS)
            startAutoPlay = savedInstanceState.getBoolean(KEY_AUTO_PLAY)
            startWindow = savedInstanceState.getInt(KEY_WINDOW)
            startPosition = savedInstanceState.getLong(KEY_POSITION)
        } else {
            trackSelectorParameters = DefaultTrackSelector.ParametersBuilder().build()
            clearStartPosition()
        }
    }

    /**
     * The old player is released before the intent is swapped, so the next initializePlayer, run
     * from onStart or onResume, reads the new URI. Clearing after release discards the position
     * that release just saved.
     */
    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        releasePlayer()
        clearStartPosition()
        setIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        UIUtil.hideNavigation(this)
        // Above API 23 the player lives from onStart to onStop, so it keeps playing while visible
        // but paused, as in multi-window; at 23 and below it lives from onResume to onPause,
        // matching the checks in onPause and onStop.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            initializePlayer()
            if (findViewById<PlayerView>(R.id.player_view) != null) {
                findViewById<PlayerView>(R.id.player_view).onResume()
            }
        }
    }

    public override fun onResume() {
        super.onResume()
        // The null check also retries creation on newer API levels whenever onStart left no
        // player.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M || player == null) {
            initializePlayer()
            if (findViewById<PlayerView>(R.id.player_view) != null) {
                findViewById<PlayerView>(R.id.player_view).onResume()
            }
        }
    }

    public override fun onPause() {
        super.onPause()
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            if (findViewById<PlayerView>(R.id.player_view) != null) {
                findViewById<PlayerView>(R.id.player_view).onPause()
            }
            releasePlayer()
        }
    }

    public override fun onStop() {
        super.onStop()
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (findViewById<PlayerView>(R.id.player_view) != null) {
                findViewById<PlayerView>(R.id.player_view).onPause()
            }
            releasePlayer()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // An empty result array is ignored. Otherwise only the first permission decides: granted
        // builds the player and denied closes the screen.
        if (grantResults.size == 0) {
            return
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initializePlayer()
        } else {
            finish()
        }
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Pulls the latest values from a live player first, so a save during playback records its
        // current position; if the player is already released, the fields still hold what
        // releasePlayer stored.
        updateTrackSelectorParameters()
        updateStartPosition()
        outState.run {
            putParcelable(KEY_TRACK_SELECTOR_PARAMETERS, trackSelectorParameters)
            putBoolean(KEY_AUTO_PLAY, startAutoPlay)
            putInt(KEY_WINDOW, startWindow)
            putLong(KEY_POSITION, startPosition)
        }
    }

    // Activity input

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // See whether the player view wants to handle media or DPAD keys events.
        return findViewById<PlayerView>(R.id.player_view).dispatchKeyEvent(event) || super.dispatchKeyEvent(event)
    }

    // PlaybackPreparer implementation

    override fun preparePlayback() {
        // Called by PlayerView when the user asks to retry after an error; with no player this
        // does nothing.
        player?.retry()
    }

    // Internal methods

    private fun initializePlayer() {
        // Does nothing while a player exists, so repeated lifecycle calls never build a second
        // one; a missing data URI closes the activity.
        if (player == null) {
            val uri = intent.data ?: run {
                finish()
                return
            }
            // True means a read-storage request was started for this URI;
            // onRequestPermissionsResult then calls back here.
            if (Util.maybeRequestReadExternalStoragePermission(this, uri)) {
                // The player will be reinitialized if the permission is granted.
                return
            }
            val selector = DefaultTrackSelector(AdaptiveTrackSelection.Factory())
            // Reapplies the stored track-selection parameters, which onCreate sets and every
            // release refreshes.
            selector.parameters = trackSelectorParameters!!
            trackSelector = selector

            // Only the built-in renderers are used, with extension decoders turned off.
            val renderersFactory = DefaultRenderersFactory(this)
                .setExtensionRendererMode(
                    DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF)

            this.player = SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(selector).build()

            this.player!!.playWhenReady = startAutoPlay
            findViewById<PlayerView>(R.id.player_view).player = this.player
            findViewById<PlayerView>(R.id.player_view).setPlaybackPreparer(this)
            val mediaSource = buildMediaSource(uri)
            // Example: restored state with window 0 and position 15000 ms seeks there and prepares
            // with resetPosition false, so the seek is kept; a fresh start has window
            // C.INDEX_UNSET, skips the seek and prepares with resetPosition true.
            val haveStartPosition = startWindow != C.INDEX_UNSET
            if (haveStartPosition) {
                this.player!!.seekTo(startWindow, startPosition)
            }
            this.player!!.prepare(mediaSource, !haveStartPosition, false)

        }
    }

    /**
     * Every URI is treated as a single progressive file and read through the shared data source
     * factory.
     */
    private fun buildMediaSource(uri: Uri): MediaSource {
        return ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(uri)
    }

    /**
     * Copies the track choices and position out of the live objects before release, then drops the
     * references so the next initializePlayer builds fresh ones.
     */
    private fun releasePlayer() {
        if (player != null) {
            updateTrackSelectorParameters()
            updateStartPosition()
            player!!.release()
            player = null
            mediaSource = null
            trackSelector = null
        }
    }

    private fun updateTrackSelectorParameters() {
        if (trackSelector != null) {
            trackSelectorParameters = trackSelector!!.parameters
        }
    }

    private fun updateStartPosition() {
        if (player != null) {
            startAutoPlay = player!!.playWhenReady
            startWindow = player!!.currentWindowIndex
            // Clamped to 0 so a negative content position is not stored and later passed to
            // seekTo.
            startPosition = Math.max(0, player!!.contentPosition)
        }
    }

    /**
     * Resets to auto-play from the default position; C.INDEX_UNSET is the marker that
     * initializePlayer checks.
     */
    private fun clearStartPosition() {
        startAutoPlay = true
        startWindow = C.INDEX_UNSET
        startPosition = C.TIME_UNSET
    }

    /**
     * The bundle keys are shared by onSaveInstanceState and onCreate; the cookie manager is
     * created once, when the class is first loaded.
     */
    companion object {

        // Saved instance state keys.

        private val KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters"
        private val KEY_WINDOW = "window"
        private val KEY_POSITION = "position"
        private val KEY_AUTO_PLAY = "auto_play"

        private val DEFAULT_COOKIE_MANAGER: CookieManager

        init {
            DEFAULT_COOKIE_MANAGER = CookieManager()
            DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
        }
    }
}
