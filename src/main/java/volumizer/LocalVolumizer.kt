/*
 * Follows and sets the device's music stream volume. start watches the system settings URI and its
 * descendants through an observer that runs on the main thread, and it reports the current level
 * straight away. stop unregisters that observer, so each start needs a matching stop. Any change
 * in system settings triggers a report, so a level may be reported again unchanged.
 */
package volumizer

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings

/**
 * The device's media (STREAM_MUSIC) volume. Changes made elsewhere reach the callback through the
 * system settings, which the platform updates on every volume change.
 */
class LocalVolumizer(context: Context, private val callback: Volumizer.Callback) : Volumizer {
    private val resolver = context.contentResolver
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            report()
        }
    }

    override fun start() {
        resolver.registerContentObserver(Settings.System.CONTENT_URI, true, observer)
        report()
    }

    override fun stop() {
        resolver.unregisterContentObserver(observer)
    }

    override fun setVolume(volume: Int) {
        // Flags 0 means no volume UI is shown. volume is in the stream's own steps, from 0 to the
        // maximum that report sends.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
    }

    private fun report() {
        callback.onVolumeChanged(
            audioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
            audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        )
    }
}
