// Stand-in for the Google Cast framework's expanded-controls activity and UIMediaController: binds views to the stand-in device's media.
package castui

import android.graphics.drawable.Drawable
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import castframework.CastContext
import castframework.RemoteMediaClient
import com.google.android.gms.cast.framework.media.ImageHints
import media.MediaSeekOptions

open class BaseCastActivity : AppCompatActivity() {
    private val controller by lazy { CastController() }

    fun castController(): CastController = controller

    /** The lifecycle that the cast helpers (the volume dialog) observe. */
    fun castHelper(): Lifecycle = lifecycle

    override fun onDestroy() {
        controller.release()
        super.onDestroy()
    }
}

/** Keeps each bound view in step with the current session's media client. */
class CastController {
    private val updates = ArrayList<() -> Unit>()
    private var client: RemoteMediaClient? = null
    private val refresh = Runnable { updates.forEach { it() } }

    val remoteMediaClient: RemoteMediaClient?
        get() = CastContext.getSharedInstance().sessionManager.currentCastSession?.remoteMediaClient

    private fun bind(update: () -> Unit) {
        updates.add(update)
        attach()
        update()
    }

    private fun attach() {
        val current = remoteMediaClient
        if (current === client) return
        client?.removeListener(refresh)
        current?.addListener(refresh)
        client = current
    }

    private fun seekBy(ms: Long) {
        val c = remoteMediaClient ?: return
        c.seek(MediaSeekOptions.Builder().setPosition(c.approximateStreamPosition + ms).build())
    }

    fun onDeviceConnected() {
        attach()
        refresh.run()
    }

    fun release() {
        client?.removeListener(refresh)
        client = null
    }

    fun bindTextViewToMetadata(view: TextView, key: String) =
        bind { view.text = remoteMediaClient?.mediaInfo?.metadata?.getString(key) }

    /** The stand-in device sends no artwork, so the placeholder is shown. */
    fun bindImageViewToImageOfCurrentItem(view: ImageView, hints: ImageHints, placeholderRes: Int) =
        bind { view.setImageResource(placeholderRes) }

    fun bindSeekBar(seekBar: SeekBar, updateIntervalMs: Long) {
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) remoteMediaClient?.seek(MediaSeekOptions.Builder().setPosition(progress.toLong()).build())
            }

            override fun onStartTrackingTouch(bar: SeekBar?) {}

            override fun onStopTrackingTouch(bar: SeekBar?) {}
        })
        // updateIntervalMs is ignored: the bar moves only when the client notifies, whereas
        // UIMediaController also refreshes it at that interval during playback.
        bind {
            seekBar.max = (remoteMediaClient?.streamDuration ?: 0L).toInt()
            seekBar.progress = (remoteMediaClient?.approximateStreamPosition ?: 0L).toInt()
        }
    }

    fun bindTextViewToStreamPosition(view: TextView, showPlaceholder: Boolean) =
        bind { view.text = DateUtils.formatElapsedTime((remoteMediaClient?.approximateStreamPosition ?: 0L) / 1000) }

    fun bindTextViewToStreamDuration(view: TextView) =
        bind { view.text = DateUtils.formatElapsedTime((remoteMediaClient?.streamDuration ?: 0L) / 1000) }

    /** [stepSeconds]: the step of the player config's seekStep, in seconds. */
    fun bindViewToForward(view: View, stepSeconds: Int) = view.setOnClickListener { seekBy(stepSeconds * 1000L) }

    fun bindViewToRewind(view: View, stepSeconds: Int) = view.setOnClickListener { seekBy(-stepSeconds * 1000L) }

    fun bindImageViewToPlayPauseToggle(
        view: ImageView, play: Drawable, pause: Drawable, stop: Drawable, loading: View?, hideWhenLoading: Boolean
    ) {
        view.setOnClickListener { remoteMediaClient?.togglePlayback() }
        // stop, loading and hideWhenLoading are ignored; UIMediaController shows the loading view
        // while buffering and the stop drawable for live streams.
        bind { view.setImageDrawable(if (remoteMediaClient?.isPlaying == true) pause else play) }
    }

    fun bindViewToClosedCaption(view: View) {
        view.setOnClickListener { remoteMediaClient?.let { it.isCaptionsEnabled = !it.isCaptionsEnabled } }
        bind { view.isSelected = remoteMediaClient?.isCaptionsEnabled == true }
    }
}
