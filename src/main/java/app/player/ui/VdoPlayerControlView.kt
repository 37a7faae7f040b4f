/*
 * Builds the player's control bar and wires it to a playback engine: bind stores the engine and
 * fragment manager and registers the bar for playback events, which update the play/pause label
 * and the time text. Buttons open PlayerOptionsSheet instances through show, all sharing one
 * listener that turns a chosen row into a call on the engine or into opening a further sheet or
 * the caption search dialog. Caption search results arrive through CaptionLoadListener, which
 * fills the dialog's adapter or shows an error message. bind must run before any sheet opens,
 * since show and the sheet builders dereference the stored references with !!.
 */
package app.player.ui

import android.app.AlertDialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.FragmentManager
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralronia.aegis.player.PlaybackController
import com.ralronia.aegis.R
import model.ErrorDescription
import model.Track
import params.PlaybackParams
import pi.TimeFormatter
import playback.AbstractPlaybackEngine
import caption.Caption
import caption.CaptionListener
import java.io.Serializable

/**
 * Prints the stack trace of each player error and does nothing else.
 */
class DefaultPlayerListener : Player.Listener {
    override fun onPlayerError(error: PlaybackException) {
        error.printStackTrace()
    }
}

/**
 * Bridges one caption search to the dialog: the message view is hidden when results arrive and
 * shown with an error text otherwise.
 */
class CaptionLoadListener(
    private val view: AppCompatTextView,
    private val optionAdapter: CaptionOptionAdapter,
    private val player: VdoPlayerControlView,
) : CaptionListener {
    override fun onCaptionsFound(captions: List<Caption>) {
        view.visibility = View.GONE
        optionAdapter.setCaptions(captions)
    }

    override fun onSearchError(error: CaptionListener.SearchError?) {
        view.visibility = View.VISIBLE
        // A null or unlisted error still shows the message view, with empty text.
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

/**
 * The player's controls: play/pause, the time or the last error, and the buttons that open the
 * captions sheet (type 5) and the settings sheet (type 4), from which the speed sheet (type 1), the
 * quality sheet (type 3) and the caption search dialog are reached. Choices go back to the player.
 */
class VdoPlayerControlView(context: Context) : LinearLayout(context),
    PlaybackController.PlaybackEventListener {

    /** A quality choice: the sheet shows the label and marks the row equal to the selected one. */
    data class TrackOption(val track: Track, val label: String) : Serializable {
        override fun toString() = label
    }

    /**
     * The speed sheet marks the current speed only when it equals one of these values exactly;
     * 1.1f gives indexOf -1, so no row is marked.
     */
    private val speeds = arrayListOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)
    private var player: AbstractPlaybackEngine? = null
    private var fragmentManager: FragmentManager? = null
    /**
     * Toggles playWhenReady on the bound engine; before bind the click does nothing. The label
     * itself changes only in onPlayerStateChanged.
     */
    val playPause = button(R.string.vdo_play) { player?.let { it.playWhenReady = !it.playWhenReady } }
    val time = TextView(context)

    init {
        gravity = Gravity.CENTER_VERTICAL
        addView(playPause)
        // Zero width with weight 1 lets the time text take all space left between the play button
        // and the two menu buttons.
        addView(time, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(button(R.string.vdo_captions) { show(5, null, arrayListOf("captions_on", "captions_off")) })
        addView(button(R.string.vdo_settings) { show(4, null, arrayListOf("speed", "quality", "search")) })
    }

    private fun button(label: Int, onClick: () -> Unit) = TextView(context).apply {
        setText(label)
        setPadding(24, 24, 24, 24)
        setOnClickListener { onClick() }
    }

    fun bind(player: AbstractPlaybackEngine, fragmentManager: FragmentManager) {
        this.player = player
        this.fragmentManager = fragmentManager
        // Registering here is what drives onPlayerStateChanged, onProgress and the error callbacks
        // below.
        player.addPlaybackEventListener(this)
    }

    /**
     * Shared by every sheet opened through show; sheetType tells which sheet the choice came from,
     * and nothing happens before bind.
     */
    private val optionListener = object : SpeedPickerListener {
        override fun onOptionSelected(obj: Any?, position: Int, sheetType: Int?) {
            val p = player ?: return
            when (sheetType) {
                1 -> p.setPlaybackSpeed(obj as Float)
                3 -> p.setSelectedTracks(arrayOf((obj as TrackOption).track))
                // Settings rows open the next sheet; the settings sheet dismisses itself right
                // after this call returns.
                4 -> when (obj) {
                    "speed" -> showSpeedSheet()
                    "quality" -> showQualitySheet()
                    "search" -> showCaptionSearch()
                }
                // captions_on selects the first available track of type 3 and returns without
                // change if there is none; captions_off selects Track.CAPTIONS_OFF.
                5 -> p.setSelectedTracks(arrayOf(if (obj == "captions_on")
                    p.availableTracks.firstOrNull { it.type == 3 } ?: return else Track.CAPTIONS_OFF))
            }
        }
    }

    private fun show(type: Int, args: String?, list: ArrayList<*>): PlayerOptionsSheet =
        PlayerOptionsSheet.newInstance(type, args, list).also {
            it.setOnOptionSelectedListener(optionListener)
            it.show(fragmentManager!!, PlayerOptionsSheet::class.java.name)
        }

    /**
     * Passes the index of the current speed as args so that row gets the check icon, or null when
     * the speed is not in the list.
     */
    fun showSpeedSheet(): PlayerOptionsSheet =
        show(1, speeds.indexOf(player!!.playbackSpeed).takeIf { it >= 0 }?.toString(), speeds)

    fun showQualitySheet(): PlayerOptionsSheet {
        val p = player!!
        val options = arrayListOf(TrackOption(Track.AUTO_QUALITY, context.getString(R.string.vdo_quality_auto)))
        p.availableTracks.filter { it.type == 2 }.mapTo(options) { TrackOption(it, "${it.height}p") }
        // Options are Auto followed by one per type-2 track, so 360 and 720 tracks read Auto,
        // 360p, 720p. Adaptive mode marks index 0; otherwise the first option whose track is
        // selected, e.g. 2 for 720p, and -1 becomes null so nothing is marked.
        val selected = if (p.isAdaptiveQuality) 0 else options.indexOfFirst { it.track in p.selectedTracks }
        return show(3, selected.takeIf { it >= 0 }?.toString(), options)
    }

    /** A dialog whose query searches the selected captions; a tapped result seeks to it. */
    fun showCaptionSearch(): AlertDialog {
        val dialog = AlertDialog.Builder(context).create()
        val message = AppCompatTextView(context).apply { visibility = View.GONE }
        // A tap on a null caption is ignored; otherwise playback seeks to the caption's start time
        // and the dialog closes.
        val adapter = CaptionOptionAdapter(context) { caption ->
            if (caption != null) {
                player?.seekTo(caption.startTime)
                dialog.dismiss()
            }
        }
        val query = EditText(context).apply {
            // Each non-empty edit starts a new search with a fresh listener; clearing the field
            // empties the results and hides the message.
            doAfterTextChanged { text ->
                if (text.isNullOrEmpty()) {
                    adapter.clearItems()
                    message.visibility = View.GONE
                } else player?.searchCaptions(text.toString(), CaptionLoadListener(message, adapter, this@VdoPlayerControlView))
            }
        }
        val results = RecyclerView(context).apply {
            id = R.id.list
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        dialog.setView(LinearLayout(context).apply {
            orientation = VERTICAL
            addView(query)
            addView(message)
            addView(results)
        })
        dialog.show()
        return dialog
    }

    /**
     * Shows Pause only while playback is requested and the state is not 4; every other case shows
     * Play.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, state: Int) =
        playPause.setText(if (playWhenReady && state != 4) R.string.vdo_pause else R.string.vdo_play)

    override fun onProgress(position: Long) {
        // Duration falls back to 0 when no engine is bound.
        time.text = "${TimeFormatter.formatTime(position)} / ${TimeFormatter.formatTime(player?.duration ?: 0)}"
    }

    override fun onPlayerError(params: PlaybackParams?, error: ErrorDescription?) {
        // The time text shows the error's string form until onProgress writes it again.
        time.text = error?.toString()
    }

    /**
     * Load errors are shown the same way as player errors.
     */
    override fun onLoadError(params: PlaybackParams?, error: ErrorDescription?) = onPlayerError(params, error)
}
