/*
 * Runs a caption search: the selected track's file is opened and parsed on a new thread, and
 * captions whose text contains the query, ignoring case, are sent back through a main-looper
 * Handler. A null track is reported at once on the caller's thread.
 */
package captionsearch

import android.os.Handler
import android.os.Looper
import caption.Caption
import caption.CaptionListener
import caption.SubtitleParser
import model.CaptionTrack
import java.net.MalformedURLException
import java.net.URL
import java.net.UnknownHostException

/**
 * Searches a caption track's file for a text. The file is read on a background thread; matches
 * or the error reach the listener on the main thread.
 */
class CaptionSearchManager {
    fun search(track: CaptionTrack?, query: String, listener: CaptionListener) {
        if (track == null) {
            listener.onSearchError(CaptionListener.SearchError.CAPTION_NOT_SELECTED)
            return
        }
        Thread { load(track.url, query, listener) }.start()
    }

    private fun load(captionUrl: String, query: String, listener: CaptionListener) {
        val main = Handler(Looper.getMainLooper())
        val captions: Collection<Caption>
        try {
            // A value without an http or https prefix is a local file path.
            val url = if (captionUrl.contains("https://") || captionUrl.contains("http://")) URL(captionUrl)
            else URL("file://$captionUrl")
            captions = url.openStream().use { SubtitleParser().parse(it).captions }
        } catch (e: Exception) {
            // Every other failure, including other I/O errors and the parser's IOExceptions, is
            // reported as a parse error.
            val error = when (e) {
                is UnknownHostException -> CaptionListener.SearchError.NETWORK_ERROR
                is MalformedURLException -> CaptionListener.SearchError.INVALID_FILE_URL
                else -> CaptionListener.SearchError.UNABLE_TO_PARSE_CAPTION_FILE
            }
            main.post { listener.onSearchError(error) }
            return
        }
        // Captions with null text never match, and an empty query matches every caption that has
        // text.
        val matches = captions.filter { it.text?.lowercase()?.contains(query.lowercase()) == true }
        main.post { listener.onCaptionsFound(matches) }
    }
}
