/*
 * Binds a SeekBar to volume control. While a cast session is active, volume goes to the cast
 * device; otherwise it goes to the local device. Session start and end swap the active Volumizer,
 * which reports the volume back through onVolumeChanged to redraw the bar. Nothing is attached
 * until onStart runs, so the instance must be added as a lifecycle observer; onStart attaches the
 * seek bar listener, the session listener and the volumizer, and onStop detaches them.
 */
package com.ralronia.aegis.cast.internal.volume

import android.content.Context
import android.widget.SeekBar
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import castframework.CastSession
import castframework.CastSessionManager
import volumizer.CastSessionListener
import volumizer.CastVolumizer
import volumizer.LocalVolumizer
import volumizer.Volumizer

class SeekBarCastAwareVolumizer(
    private val context: Context,
    private val castSessionManager: CastSessionManager,
    private val seekBar: SeekBar
) : CastSessionListener<CastSession>, SeekBar.OnSeekBarChangeListener, Volumizer.Callback,
    DefaultLifecycleObserver {

    private var volumizer: Volumizer

    init {
        // The bar's progress is not restored from saved state; its value comes from the volumizer.
        seekBar.setSaveEnabled(false)
        // volume goes to the cast device while a cast session is active
        volumizer = if (castSessionManager.getCurrentSession() != null) {
            CastVolumizer(castSessionManager.getCurrentSession()!!, this)
        } else {
            LocalVolumizer(this.context, this)
        }
    }

    private fun switchVolumizer(volumizer: Volumizer) {
        this.volumizer.stop()
        this.volumizer = volumizer
        volumizer.start()
    }

    private fun updateSeekBar(newVolume: Int, maxVolume: Int) {
        // The listener is removed while max and progress are set, so this programmatic update is
        // not fed back to setVolume through onProgressChanged.
        seekBar.setOnSeekBarChangeListener(null)
        seekBar.max = maxVolume
        seekBar.progress = newVolume
        seekBar.setOnSeekBarChangeListener(this)
    }

    override fun onVolumeChanged(newVolume: Int, maxVolume: Int) {
        updateSeekBar(newVolume, maxVolume)
    }

    override fun onSessionEnded(session: CastSession, sessionState: Int) {
        switchVolumizer(LocalVolumizer(this.context, this))
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Applies every progress change, not just those from the user; updateSeekBar keeps its own
        // changes out by detaching the listener first.
        volumizer.setVolume(progress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // do nothing
    }

    override fun onStopTrackingTouch(bar: SeekBar?) {
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        volumizer.start()
        seekBar.setOnSeekBarChangeListener(this)
        castSessionManager.addListener(this, CastSession::class.java)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        volumizer.stop()
        seekBar.setOnSeekBarChangeListener(null)
        castSessionManager.removeListener(this, CastSession::class.java)
    }

    override fun onSessionStarted(session: CastSession, sessionId: String) {
        switchVolumizer(CastVolumizer(session, this))
    }
}
