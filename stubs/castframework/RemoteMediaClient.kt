// Stand-in for the Google Cast framework's RemoteMediaClient and MediaInfo: the stand-in device's loaded media, position, rate and play state.
package castframework

import com.google.android.gms.cast.MediaMetadata
import media.MediaSeekOptions
import org.json.JSONObject

class MediaInfo(val contentId: String, val streamDuration: Long, val metadata: MediaMetadata?, val customData: JSONObject?)

class RemoteMediaClient(var mediaInfo: MediaInfo?) {
    var approximateStreamPosition = 0L
        private set
    private var rate = 1.0
    var isPlaying = true
        private set
    var isCaptionsEnabled = false
        set(value) {
            field = value
            changed()
        }
    private val listeners = ArrayList<Runnable>()

    val playbackRate: Double get() = rate

    val streamDuration: Long get() = mediaInfo?.streamDuration ?: 0L

    fun addListener(listener: Runnable) { listeners.add(listener) }

    fun removeListener(listener: Runnable) { listeners.remove(listener) }

    fun seek(options: MediaSeekOptions) {
        // Applies at once, clamped to 0..streamDuration, and runs the listeners within the call;
        // the Cast SDK's seek is a request that the receiver answers later.
        approximateStreamPosition = options.position.coerceAtMost(streamDuration).coerceAtLeast(0L)
        changed()
    }

    fun setPlaybackRate(rate: Double) {
        this.rate = rate
        changed()
    }

    fun togglePlayback() {
        isPlaying = !isPlaying
        changed()
    }

    private fun changed() = listeners.toList().forEach { it.run() }
}
