/*
 * Builds the player screen in code: a SurfaceView under a bottom-aligned control view. A
 * DashPlayer is created in onCreateView, prepared and loaded in onViewCreated, and torn down in
 * onDestroyView. player and controlView can be read from outside but are set only here, and they
 * are null whenever no view exists.
 */
package com.ralronia.aegis.ui.view

import analytics.AnalyticsSink
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import app.player.ui.VdoPlayerControlView
import com.ralronia.aegis.VdoCrashlytics
import playback.DashPlayer
import playback.PlaybackSession

/**
 * The player: a DashPlayer with its AnalyticsSink on a SurfaceView, and the control view bound to
 * it. It plays the PlaybackSession of its "session" argument and stops, releases and destroys the
 * player when its view goes.
 */
class VdoPlayerUIFragment : Fragment() {
    var player: DashPlayer? = null
        private set
    var controlView: VdoPlayerControlView? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val appContext = requireContext().applicationContext
        VdoCrashlytics.initialize(appContext)
        val surfaceView = SurfaceView(requireContext())
        // The player and its sink get the application context, while the views get the fragment's
        // context.
        val dashPlayer = DashPlayer(appContext, surfaceView, AnalyticsSink(appContext))
        val controls = VdoPlayerControlView(requireContext())
        controls.bind(dashPlayer, childFragmentManager)
        player = dashPlayer
        controlView = controls
        return FrameLayout(requireContext()).apply {
            addView(surfaceView)
            // Added after the surface so it draws on top; -1 and -2 are MATCH_PARENT width and
            // WRAP_CONTENT height.
            addView(controls, FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        player!!.run {
            onPrepare()
            // The "session" argument must hold a PlaybackSession; if it is absent or of another
            // type, the cast throws.
            load(requireArguments().getSerializable("session") as PlaybackSession)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        player?.run {
            stop()
            release()
            destroy()
        }
        // Cleared so nothing outside keeps using a player that has been destroyed.
        player = null
        controlView = null
    }
}
