/*
 * Stateless helper: formatTime cuts times down to whole seconds, and the option table pairs each
 * sheet key with a string resource and a drawable resource.
 */
package pi

import com.ralronia.aegis.R
import java.util.Locale

/**
 * Formats player times and maps the option keys of the string-key sheets to a label and an icon.
 */
object TimeFormatter {
    private val options = mapOf(
        "speed" to (R.string.vdo_speed to R.drawable.ic_player_speed),
        "quality" to (R.string.vdo_quality to R.drawable.ic_player_quality),
        "search" to (R.string.vdo_search_captions to R.drawable.ic_player_search),
        "captions_on" to (R.string.vdo_captions_on to R.drawable.ic_player_captions_on),
        "captions_off" to (R.string.vdo_captions_off to R.drawable.ic_player_captions_off),
    )

    /** "m:ss", or "h:mm:ss" from an hour on. */
    fun formatTime(ms: Long): String {
        val s = ms / 1000
        // Locale.US keeps ASCII digits on any device. For example, 3725000 ms is 3725 s, shown as
        // "1:02:05", and 59999 ms shows as "0:59".
        return if (s >= 3600) String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
        else String.format(Locale.US, "%d:%02d", s / 60, s % 60)
    }

    /**
     * getValue throws NoSuchElementException for a key that is not in the table.
     */
    fun getLabelRes(key: String): Int = options.getValue(key).first

    fun getIconRes(key: String): Int = options.getValue(key).second
}
