/*
 * Shows a full-screen remote control for media playing on a cast device, built from settings
 * carried in the current item's custom data. onCreate parses that data into a media config and
 * caption tracks, then binds or hides each control according to the config's flags. The chapter,
 * speed, caption-search and volume controls open sheets or dialogs on demand. The chapter and
 * speed sheets share one selection listener that seeks or changes the playback rate on the remote
 * media client. onResume fetches the shared cast context asynchronously, and only after it
 * resolves are the session manager and device name set, which the volume dialog relies on.
 */
package com.ralronia.aegis.cast.internal

import android.app.AlertDialog
import android.graphics.Insets
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Display
import android.view.Menu
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import captionsearch.CaptionSearchManager
import castframework.CastContext
import castframework.CastHelper
import castframework.CastSession
import castframework.CastSessionManager
import castui.BaseCastActivity
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.media.ImageHints
import com.ralronia.aegis.R
import com.ralronia.aegis.cast.internal.volume.SeekBarCastAwareVolumizer
import databinding.ActivityCustomExpandedBinding
import media.MediaSeekOptions
import model.CaptionTrack
import model.CastMediaConfig
import model.Chapter
import metadata.CastMetadata
import app.player.ui.CaptionOptionAdapter
import app.player.ui.PlayerOptionsSheet
import app.player.ui.SpeedPickerListener
import org.json.JSONObject

class CustomExpandedControlsActivity : BaseCastActivity() {
    lateinit var binding: ActivityCustomExpandedBinding
    private lateinit var castSessionManager: CastSessionManager
    private var castConfig: CastMediaConfig? = null
    private var castMetadata: CastMetadata? = null

    // caption tracks read from the cast metadata
    var captionTracks: ArrayList<CaptionTrack>? = null
        private set

    private var speeds: MutableList<Float>? = null

    private var speedLabels: MutableList<String>? = null

    /**
     * Index into speeds of the current rate. It starts at 1, but onCreate replaces it with the
     * position of 1.0, which is -1 if that speed is absent and null when there is no speed list.
     */
    private var selectedSpeedIndex: Int? = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCustomExpandedBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // With no remote client or no loaded item, customData is null and CastMetadata receives
        // null.
        val queueItem = castController().remoteMediaClient?.mediaInfo

        val customData: JSONObject? = queueItem?.customData
        try {
            castMetadata = CastMetadata(customData?.getString("meta"))
        }catch (e : Exception){
            // finish() does not stop onCreate; the rest of setup still runs with castMetadata
            // null, so castConfig is null too.
            finish()
        }
        // A null config makes every check below take its show branch. For example, at the seek bar
        // null != false is true, and at forward null == false is false, so both controls stay
        // visible.
        castConfig=castMetadata?.createMediaConfig(null)

        val tracks = ArrayList<CaptionTrack>()
        // The list is assigned before it is filled, so captionTracks is never null after this
        // point, and an empty list is what hides the caption controls.
        captionTracks = tracks
        castMetadata?.fillCaptionTracks(tracks)

        castController().bindTextViewToMetadata(binding.tvTitle, MediaMetadata.KEY_TITLE)
        castController().bindTextViewToMetadata(binding.tvSubtitle, MediaMetadata.KEY_SUBTITLE)

        // background image sized to the screen
        val windowManager: WindowManager = getSystemService(WindowManager::class.java)
        // The screen size in pixels becomes the requested size for the background image.
        val screenSize = computeScreenSize(windowManager)
        castController().bindImageViewToImageOfCurrentItem(
            binding.ivBackground,
            ImageHints(
                4,
                screenSize.x,
                screenSize.y
            ), R.drawable.logo_thumb
        )

        // open the volume dialog when the volume button is pressed
        binding.btnVolume.setOnClickListener { showVolumeDialog() }

        if(castConfig?.uiConfig?.controls?.showSeekBar != false)
        // configure seek bar
            castController().bindSeekBar(binding.seekBar, 1000)
        else
            binding.seekBar.setVisibility(View.INVISIBLE)

        if(castConfig?.uiConfig?.controls?.showTime != false){
            // configure position view
            castController().bindTextViewToStreamPosition(binding.tvPosition, true)

            // configure duration view
            castController().bindTextViewToStreamDuration(binding.tvDuration)

        } else{
            binding.tvDuration.visibility= View.INVISIBLE
            binding.tvPosition.visibility = View.INVISIBLE

        }

        // If seekStep is null the button is neither hidden nor bound, so it stays visible with no
        // action; the same holds for rewind.
        if(castConfig?.uiConfig?.controls?.showForward == false){
            binding.btnForward.visibility= View.INVISIBLE
        }else {
            // configure forward button with the configured seek step
            castConfig?.uiConfig?.controls?.seekStep?.let { castController().bindViewToForward(binding.btnForward, it.toInt()) }
        }

        if(castConfig?.uiConfig?.controls?.showRewind == false){
            binding.btnRewind.visibility= View.INVISIBLE
        }else{
            // configure rewind button with the configured seek step
            castConfig?.uiConfig?.controls?.seekStep?.let { castController().bindViewToRewind(binding.btnRewind, it.toInt()) }
        }

        if(castConfig?.uiConfig?.controls?.showPlayPause == false){
            binding.btnPlayPause.visibility= View.INVISIBLE
        }else{
            // configure play/pause button
            val playDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_play, null)
            val pauseDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_pause, null)
            // The stop state reuses the pause icon.
            val stopDrawable =
                ResourcesCompat.getDrawable(resources, R.drawable.ic_pause, null)
            castController().bindImageViewToPlayPauseToggle(binding.btnPlayPause, playDrawable!!, pauseDrawable!!, stopDrawable!!, null, false)
        }


        // launch the chapters sheet when the chapters button is pressed
        if( castConfig?.uiConfig?.controls?.showChapters == false || castConfig?.chapters?.size == 0) {
            // The button is also hidden for an empty chapter list, but a null list passes this
            // check and leaves a button whose sheet is never built.
            binding.btnChapters.setVisibility(View.GONE)
        }else {
            binding.btnChapters.setOnClickListener { showChapterOptionsSheet() }
        }

        if(castConfig?.uiConfig?.controls?.showCaptions == false || captionTracks?.size == 0){
            binding.btnCaptionSearch.setVisibility(View.GONE)
        }else {
            // Showing this button only for a non-empty list keeps captionTracks?.get(0) in the
            // search from reading an empty list.
            binding.btnCaptionSearch.setOnClickListener { showCaptionSearchDialog() }
        }


        // This is the exact negation of the search button's condition, so the two caption buttons
        // are always shown or hidden together.
        if(castConfig?.uiConfig?.controls?.showCaptions != false && captionTracks?.size != 0) {
            castController().bindViewToClosedCaption(binding.btnClosedCaption)
        }else {
            binding.btnClosedCaption.visibility = View.GONE
        }

        if(castConfig?.uiConfig?.controls?.showSpeed == false){
            binding.tvSpeed.visibility= View.GONE
        }else{
            binding.tvSpeed.setOnClickListener { showSpeedOptionsSheet() }
        }

        val speedList = castConfig?.uiConfig?.controls?.speedOptions
        // buildSpeedList also fills speeds and speedLabels itself; this assignment stores the same
        // list it returns.
        speeds = buildSpeedList(speedList)

        selectedSpeedIndex = speeds?.let { it.indexOf(1f) }

        // The rate is reset to 1.0 on every creation, matching selectedSpeedIndex pointing at 1.0.
        castController().remoteMediaClient?.setPlaybackRate(1.0)
    }


    /**
     * Method to display volume changing options
     */
    private fun showVolumeDialog() {
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialog = inflater.inflate(R.layout.vdo_cast_volume, null)
        val seekBarVolume = dialog.findViewById<SeekBar>(R.id.seek_bar_volume)

        builder.setView(dialog)

        // castSessionManager is lateinit and is set only once onResume's cast context resolves;
        // opening the dialog before that throws.
        val seekBarCastAwareVolumizer =
            SeekBarCastAwareVolumizer(this, castSessionManager, seekBarVolume)

        // The volumizer is registered before the dialog appears and removed, with onStop, only on
        // dismiss, so each dialog's volumizer observes the cast helper just while it is open.
        castHelper().addObserver(seekBarCastAwareVolumizer)
        // the dialog's volumizer stops and is removed with the dialog
        builder.setOnDismissListener {
            castHelper().removeObserver(seekBarCastAwareVolumizer)
            seekBarCastAwareVolumizer.onStop(this)
        }

        builder.create()

        builder.setCancelable(true)

        builder.show()
    }

    /**
     * Method to display the chapter options sheet
     */
    private fun showChapterOptionsSheet() {
        // Sheet type 2 marks chapters, matching the check in speedSelectionListener; with null
        // chapters no sheet is created and nothing is shown.
        val optionsSheet = castConfig?.chapters?.let {
            PlayerOptionsSheet.newInstance(
                2,
                "",
                ArrayList(it)
            )
        }
        optionsSheetListener(optionsSheet)
        optionsSheet?.show(
            supportFragmentManager,
            PlayerOptionsSheet::class.java.name
        )
    }

    /**
     * Method to display caption search dialog
     */
    private fun showCaptionSearchDialog() {
        val builder = AlertDialog.Builder(this)
        val dialogView = layoutInflater.inflate(
            R.layout.vdo_caption_search_dialog_view, null, false
        )
        val etSearch: SearchView = dialogView.findViewById(R.id.et_search)
        val rvSearchResult: RecyclerView = dialogView.findViewById(R.id.rv_search_result)
        val tvError: AppCompatTextView = dialogView.findViewById(R.id.tv_error_msg)
        builder.setView(dialogView)

        // keep the soft keyboard visible while the dialog is shown
        val alertDialog = builder.create()
        val window = alertDialog.window
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        //Initialize search result recyclerview; selecting a caption seeks to it
        val adapter = CaptionOptionAdapter(this){ caption ->

            if (caption != null) {
                // startTime is passed to the seek unchanged, whereas chapter seeks multiply by
                // 1000.
                val seekToTimeMs=caption.startTime
                val mediaSeekOptions = MediaSeekOptions.Builder()
                    .setPosition(seekToTimeMs)
                    .build()
                // The dialog is dismissed only after a seek is requested; a null caption does
                // nothing and leaves it open.
                castController().remoteMediaClient!!.seek(mediaSeekOptions)
                alertDialog.dismiss()
            }

        }
        rvSearchResult.adapter = adapter
        rvSearchResult.layoutManager = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL,
            false
        )

        etSearch.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // Each non-empty change starts a new search over the first caption track only, and
                // results reach the dialog through a new CaptionSearchListener.
                if (newText.isNotEmpty()) {

                    CaptionSearchManager().search(captionTracks?.get(0), newText,
                        CaptionSearchListener(tvError, adapter, this@CustomExpandedControlsActivity)
                    )

                } else {
                    // Clearing the field empties the results and hides any error left from an
                    // earlier search.
                    adapter.clearItems()
                    tvError.visibility=  View.GONE
                }
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false leaves submit handling to the SearchView, since results already
                // follow each keystroke.
                return false
            }
        })

        // Layout direction is applied once the dialog window exists, so right-to-left locales
        // mirror both the dialog and the search field.
        alertDialog.setOnShowListener {
            val dialogWindow: Window = alertDialog.window!!
            dialogWindow.decorView.layoutDirection = View.LAYOUT_DIRECTION_LOCALE

            etSearch.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE)
        }
        alertDialog.show()
    }

    /**
     * Computes the device's full screen size as physical pixels
     */
    private fun computeScreenSize(windowManager: WindowManager): Point {
        val screenSize = Point()

        // From API 30 the current window bounds are used; they include areas under system bars, so
        // the size is the whole window, not the usable area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = windowManager.currentWindowMetrics // api level 30+

            val windowInsetsCompat = WindowInsetsCompat.toWindowInsetsCompat(
                windowMetrics.windowInsets, window.decorView.rootView
            )

            val insets = windowMetrics.windowInsets.getInsets(
                WindowInsets.Type.navigationBars()
            )
            insets.let {
                windowInsetsCompat.displayCutout?.let {
                    Insets.max(insets,
                        Insets.of(it.safeInsetLeft, it.safeInsetTop, it.safeInsetRight, it.safeInsetBottom)
                    )
                }
            }
            screenSize.set(
                windowManager.currentWindowMetrics.bounds.width(),
                windowManager.currentWindowMetrics.bounds.height()
            )
        } else {
            // Older versions read the default display's metrics through the deprecated API.
            val displayMetrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            val display: Display = windowManager.defaultDisplay
            @Suppress("DEPRECATION")
            display.getMetrics(displayMetrics)
            screenSize.set(displayMetrics.widthPixels, displayMetrics.heightPixels)
        }
        return screenSize
    }

    /**
     * This listener serves both sheets: sheetType 2 with a Chapter seeks, and sheetType 1 with a
     * Float changes speed. Any other pairing, or a missing remote client, is ignored.
     */
    private val speedSelectionListener: SpeedPickerListener =
        object : SpeedPickerListener {
            override fun onOptionSelected(obj: Any?, position: Int, sheetType: Int?) {
                if (castController().remoteMediaClient == null) {
                    return
                }

                if(sheetType!=null) {
                    // chapter selected: seek to its start
                    if (2 == sheetType && obj is Chapter) {
                        try {
                            // startTime is truncated to an Int and scaled by 1000L, so a start of
                            // 75 seeks to 75000. Any exception from building the options or
                            // seeking is swallowed.
                            val mediaSeekOptions = MediaSeekOptions.Builder()
                                .setPosition(obj.startTime.toInt() * 1000L)
                                .build()
                            castController().remoteMediaClient!!.seek(mediaSeekOptions)
                        } catch (e: Exception) {
                        }
                    }
                    // speed selected: update the label and the playback rate
                    if (1 == sheetType && obj is Float) {
                        try {
                            // The label index comes from the chosen value, but the rate comes from
                            // position. If obj is not in speeds the index is -1, get throws, and
                            // the catch leaves both label and rate unchanged.
                            selectedSpeedIndex = speeds?.let { it.indexOf(obj) }
                            binding.tvSpeed.text = speedLabels?.get(selectedSpeedIndex!!) + ""

                            speeds?.get(position)?.let {
                                castController().remoteMediaClient!!.setPlaybackRate(
                                    it.toDouble()
                                )
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        }

    /**
     * Returns the current speeds unchanged when the input is null or empty; during onCreate that
     * is null, which leaves speedLabels null as well.
     */
    private fun buildSpeedList(speedList: java.util.ArrayList<Double>?): MutableList<Float>?{
        if (!speedList.isNullOrEmpty()) {
            speeds=ArrayList<Float>()
            speedLabels=ArrayList<String>()
            for (timeSpeed in speedList)
            {
                // Each speed is stored as a Float, and its label keeps decimals only when the
                // first decimal digit is non-zero. For example, 1.5 gives 15 % 10 = 5 and the
                // label 1.5x, 2.0 gives 20 and the label 2x, and 1.05 gives 10 and is labelled 1x.
                speeds?.add((timeSpeed.toFloat()))
                // fractional speeds keep their decimals in the label
                if(((timeSpeed * 10).toInt()%10!=0))
                    speedLabels?.add(String.format("%sx", timeSpeed.toFloat()))
                else
                    speedLabels?.add(String.format("%sx", timeSpeed.toInt()))
            }
        }
        return speeds
    }


    /**
     * The chapter sheet gets the shared listener through this method, while the speed sheet sets
     * it directly.
     */
    private fun optionsSheetListener(optionsSheet: PlayerOptionsSheet?){
        optionsSheet?.setOnOptionSelectedListener(speedSelectionListener)
    }

    /**
     * Method to display speed options
     */
    private fun showSpeedOptionsSheet() {
        // The sheet receives a copy of speeds and the selected index as text, so a null index
        // becomes "null"; with no speed list nothing is shown.
        val optionsSheet = speeds?.toMutableList()?.let {
            PlayerOptionsSheet.newInstance(
                1,
                selectedSpeedIndex.toString() + "",
                ArrayList(it)
            )
        }
        optionsSheet?.setOnOptionSelectedListener(speedSelectionListener)

        optionsSheet?.show(
            supportFragmentManager,
            PlayerOptionsSheet::class.java.name
        )
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Puts the cast route picker into the menu item with this id.
        CastHelper.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item)
        return true
    }


    override fun onResume() {
        super.onResume()
        // Runnables handed to the executor run at once on the calling thread through
        // dispatchRunnable. This repeats on every resume, so the session manager and device name
        // are refreshed each time.
        CastContext.getSharedInstance(this) { runnable ->
            dispatchRunnable(runnable)
        }.addOnSuccessListener { castContext ->
            onSessionAvailable(
                castContext
            )
        }
    }

    private fun dispatchRunnable(runnable: Runnable) {
        runnable.run()
    }

    /**
     * Stores the session manager and shows the current cast device
     */
    private fun onSessionAvailable(castContext: CastContext) {
        castSessionManager = castContext.sessionManager
        updateCastDeviceName(castContext.sessionManager?.currentCastSession)
    }

    /**
     * Updates the device name text with the cast device's friendly name
     */
    private fun updateCastDeviceName(castSession: CastSession?) {
        // The device name is cleared when there is no session, no device, or an empty friendly
        // name.
        if (castSession == null)
            binding.tvDeviceName.text = ""
        else {
            if (castSession.castDevice == null || TextUtils.isEmpty(
                    castSession.castDevice?.friendlyName
                )
            ) binding.tvDeviceName.text = ""
            else {
                // The device name is appended directly after the connect_with string, and
                // onDeviceConnected is called only when a named device is present.
                binding.tvDeviceName.text = getString(R.string.connect_with) + castSession.castDevice?.friendlyName

                castController().onDeviceConnected()
            }
        }
    }

}
