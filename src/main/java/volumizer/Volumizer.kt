/*
 * Call start to begin reports and stop to end them. setVolume takes the same integer scale that
 * Callback reports, from 0 to maxVolume.
 */
package volumizer

/**
 * Drives one volume (the device's or the cast session's) and reports its changes to a [Callback].
 */
interface Volumizer {
    fun start()

    fun stop()

    fun setVolume(volume: Int)

    interface Callback {
        fun onVolumeChanged(newVolume: Int, maxVolume: Int)
    }
}
