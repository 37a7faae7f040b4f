/*
 * Search outcome callbacks: either a list of matching captions or one SearchError value, which may
 * be null.
 */
package caption

/** Gets the result of a caption search. */
interface CaptionListener {
    fun onCaptionsFound(captions: List<Caption>)

    fun onSearchError(error: SearchError?)

    enum class SearchError {
        CAPTION_NOT_SELECTED, UNABLE_TO_PARSE_CAPTION_FILE, INVALID_FILE_URL, NETWORK_ERROR
    }
}
