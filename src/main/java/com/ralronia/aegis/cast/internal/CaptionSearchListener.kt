/*
 * Receives the outcome of a caption text search and shows it in the search dialog. When captions
 * are found, the error view is hidden and the list goes to the adapter; when the search fails, the
 * error view shows a message chosen by the kind of error.
 */
package com.ralronia.aegis.cast.internal

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import caption.Caption
import caption.CaptionListener
import com.ralronia.aegis.R
import app.player.ui.CaptionOptionAdapter

/**
 * Shows caption search results in the adapter, or the matching error message.
 */
class CaptionSearchListener(
    private val tvError: AppCompatTextView,
    private val adapter: CaptionOptionAdapter,
    private val activity: CustomExpandedControlsActivity
) : CaptionListener {
    override fun onCaptionsFound(caption: List<Caption>) {
        tvError.visibility= View.GONE
        adapter.setCaptions(caption)

    }
    /**
     * The error view is made visible before the message is chosen, so a null or unlisted error
     * leaves it visible with empty text.
     */
    override fun onSearchError(searchError: CaptionListener.SearchError?) {
        tvError.visibility=  View.VISIBLE
        when (searchError) {
            CaptionListener.SearchError.CAPTION_NOT_SELECTED
            -> tvError.text =activity.getString(R.string.vdo_caption_not_selected)
            CaptionListener.SearchError.UNABLE_TO_PARSE_CAPTION_FILE -> tvError.text =activity.getString(R.string.vdo_unable_to_parse_caption_file)
            CaptionListener.SearchError.INVALID_FILE_URL -> tvError.text =activity.getString(R.string.vdo_invalid_file_url)
            CaptionListener.SearchError.NETWORK_ERROR -> tvError.text =activity.getString(R.string.vdo_network_error)
            else ->  tvError.text =""

        }
    }
}
