/*
 * Bridges the cast session's double volume, from 0.0 to 1.0, to Volumizer's integer scale. start
 * registers a listener that reports on every session change, and it also reports once at once;
 * stop removes that listener.
 */
package volumizer

import castframework.CastSession
import kotlin.math.roundToInt

/**
 * The cast session's volume (0.0 to 1.0), reported in steps of 1/[MAX_VOLUME].
 */
class CastVolumizer(private val session: CastSession, private val callback: Volumizer.Callback) : Volumizer {
    private val listener = CastSession.Listener { report() }

    override fun start() {
        session.addCastListener(listener)
        report()
    }

    override fun stop() {
        session.removeCastListener(listener)
    }

    override fun setVolume(volume: Int) {
        // Example: setVolume(40) stores 0.4. A reported 0.404 becomes 40.4 and rounds back to 40.
        session.volume = volume.toDouble() / MAX_VOLUME
    }

    private fun report() {
        callback.onVolumeChanged((session.volume * MAX_VOLUME).roundToInt(), MAX_VOLUME)
    }

    companion object {
        const val MAX_VOLUME = 100
    }
}
