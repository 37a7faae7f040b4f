/*
 * Gives a fixed preload size; nothing here measures bandwidth.
 */
package network

class BandwidthMeter {
    /** Bytes to preload: 512 KB holds about four seconds of the ~1000 kbps video track the worker picks. */
    fun preloadSize(): Long = 512 * 1024L
}
