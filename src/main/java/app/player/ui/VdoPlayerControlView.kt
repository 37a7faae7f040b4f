package app.player.ui

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.ralronia.aegis.R
import v0.v0_2
import v0.y0_2
import vi.Caption
import vi.CaptionListener

class DefaultPlayerListener : y0_2.d_2 {
    override fun Y(error: v0_2) {
        error.printStackTrace()
    }
}

/**
 * The message view is shown only after a caption error; a successful load hides it again and
 * passes the captions to the option adapter.
 */
class CaptionLoadListener(
    private val view: AppCompatTextView,
    private val optionAdapter: CaptionOptionAdapter,
    private val player: VdoPlayerControlView,
) : CaptionListener {
    override fun onCaptionsLoaded(captions: List<Caption>) {
        view.visibility = View.GONE
        optionAdapter.setCaptions(captions)
    }

    override fun onCaptionsError(error: CaptionListener.SearchError?) {
        view.visibility = View.VISIBLE
        // A null or unlisted error still leaves the view visible, but with empty text.
        val text = when (error) {
            CaptionListener.SearchError.CAPTION_NOT_SELECTED -> player.context.getString(
                R.string.vdo_caption_not_selected
            )

            CaptionListener.SearchError.UNABLE_TO_PARSE_CAPTION_FILE -> player.context.getString(
                R.string.vdo_unable_to_parse_caption_file
            )

            CaptionListener.SearchError.INVALID_FILE_URL -> player.context.getString(
                R.string.vdo_invalid_file_url
            )

            CaptionListener.SearchError.NETWORK_ERROR -> player.context.getString(R.string.vdo_network_error)
            else -> ""
        }
        view.text = text
    }
}
