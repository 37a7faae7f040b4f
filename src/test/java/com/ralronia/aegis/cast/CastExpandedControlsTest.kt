/*
 * Opens CustomExpandedControlsActivity on a Cast session whose media custom data carries the
 * player metadata JSON. It then drives the buttons, option sheets and dialogs, and checks the
 * remote media client and the views. The metadata comes from META, with BASE replaced by the
 * address of a loopback HttpServer started for each test; that server returns the WebVTT text at
 * /en.vtt and 404 for any other path. open() registers the session with the shared CastContext
 * before building the activity, and the client getter reads from the session of the last open().
 * Asynchronous work is awaited by idling the main looper, either directly or in the waitFor loop.
 */
package com.ralronia.aegis.cast

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.media.AudioManager
import android.provider.Settings
import android.view.View
import android.widget.SeekBar
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import app.player.ui.CaptionOptionAdapter
import app.player.ui.PlayerOptionsSheet
import castframework.CastContext
import castframework.CastDevice
import castframework.CastSession
import castframework.MediaInfo
import castframework.RemoteMediaClient
import captionsearch.CaptionSearchManager
import com.google.android.gms.cast.MediaMetadata
import com.ralronia.aegis.R
import com.ralronia.aegis.cast.internal.CaptionSearchListener
import com.ralronia.aegis.cast.internal.CustomExpandedControlsActivity
import com.sun.net.httpserver.HttpServer
import databinding.ActivityCustomExpandedBinding
import model.CaptionTrack
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class CastExpandedControlsTest {
    private lateinit var server: HttpServer
    private lateinit var base: String
    private lateinit var session: CastSession
    private val client get() = session.remoteMediaClient!!

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port, read back into base once the server has
        // started.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val body = if (ex.requestURI.path == "/en.vtt") VTT.toByteArray() else null
            // A length of -1 sends the 404 with no body; a 200 declares the exact length of the
            // VTT bytes.
            ex.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { ex.responseBody.write(it) }
            ex.close()
        }
        server.start()
        base = "http://127.0.0.1:${server.address.port}"
    }

    @After
    fun tearDown() = server.stop(0)

    /**
     * The edit returns Any? so put and remove calls can be passed as they are; it runs on a fresh
     * parse of META, after BASE is replaced.
     */
    private fun meta(edit: (JSONObject) -> Any? = {}): String {
        val json = JSONObject(META.replace("BASE", base))
        edit(json)
        return json.toString()
    }

    private fun controls(json: JSONObject) =
        json.getJSONObject("castConfig").getJSONObject("uiConfig").getJSONObject("controls")

    private fun open(meta: String): CustomExpandedControlsActivity {
        val metadata = MediaMetadata()
        metadata.putString(MediaMetadata.KEY_TITLE, "Sample")
        metadata.putString(MediaMetadata.KEY_SUBTITLE, "d")
        // The 60 000 duration is what the screen shows as 01:00; the metadata JSON travels in the
        // custom data under meta.
        val info = MediaInfo("sample", 60_000, metadata, JSONObject().put("meta", meta))
        session = CastSession(CastDevice("Living Room"), RemoteMediaClient(info))
        // The session is started before the activity is built, so it is already current while the
        // activity goes through setup.
        CastContext.getSharedInstance().sessionManager.startSession(session, "s1")
        return Robolectric.buildActivity(CustomExpandedControlsActivity::class.java).setup().get()
    }

    private fun idle() = ShadowLooper.idleMainLooper()

    /**
     * Polls for up to 20 s of wall time, sleeping 5 ms and idling the main looper on each turn so
     * that callbacks posted from background work can run. Past the deadline, check throws
     * IllegalStateException with "timed out".
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(5)
            idle()
        }
    }

    private fun clickRow(list: RecyclerView, position: Int) {
        // Lays the list out at 1000 by 3000 pixels so its rows get view holders; without a layout,
        // findViewHolderForAdapterPosition returns null and the !! throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 3000)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    private fun sheetRow(activity: CustomExpandedControlsActivity, position: Int) {
        // Idles first so the pending sheet transaction is committed and the fragment can be found
        // by its class-name tag.
        idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag(PlayerOptionsSheet::class.java.name)!!
        clickRow(sheet.requireView().findViewById(R.id.list), position)
    }

    @Test
    fun opensWithMetadataDeviceNameAndControls() {
        val b = open(meta()).binding
        assertEquals("Sample", b.tvTitle.text.toString())
        assertEquals("d", b.tvSubtitle.text.toString())
        assertEquals("connect with Living Room", b.tvDeviceName.text.toString())
        assertEquals("01:00", b.tvDuration.text.toString())
        // With every flag true in META, every control in allViews is shown.
        allViews(b).forEach { assertEquals(View.VISIBLE, it.visibility) }
    }

    /**
     * The controls the config can hide; btnVolume is not among them.
     */
    private fun allViews(b: ActivityCustomExpandedBinding) = listOf(b.seekBar, b.tvPosition, b.tvDuration,
        b.btnForward, b.btnRewind, b.btnPlayPause, b.btnChapters, b.btnCaptionSearch, b.btnClosedCaption, b.tvSpeed)

    @Test
    fun configHidesOnlyItsControls() {
        // Each case pairs a metadata edit with the controls it should hide. An empty chapters
        // array hides the chapters button just as its flag does, an empty captions array hides
        // both caption buttons, and removing castConfig hides nothing.
        val cases = listOf<Pair<(JSONObject) -> Any?, (ActivityCustomExpandedBinding) -> List<View>>>(
            { j: JSONObject -> controls(j).put("showSeekBar", false) } to { b -> listOf(b.seekBar) },
            { j: JSONObject -> controls(j).put("showTime", false) } to { b -> listOf(b.tvPosition, b.tvDuration) },
            { j: JSONObject -> controls(j).put("showForward", false) } to { b -> listOf(b.btnForward) },
            { j: JSONObject -> controls(j).put("showRewind", false) } to { b -> listOf(b.btnRewind) },
            { j: JSONObject -> controls(j).put("showPlayPause", false) } to { b -> listOf(b.btnPlayPause) },
            { j: JSONObject -> controls(j).put("showChapters", false) } to { b -> listOf(b.btnChapters) },
            { j: JSONObject -> j.getJSONObject("castConfig").put("chapters", JSONArray()) } to { b -> listOf(b.btnChapters) },
            { j: JSONObject -> controls(j).put("showCaptions", false) } to { b -> listOf(b.btnCaptionSearch, b.btnClosedCaption) },
            { j: JSONObject -> j.put("captions", JSONArray()) } to { b -> listOf(b.btnCaptionSearch, b.btnClosedCaption) },
            { j: JSONObject -> controls(j).put("showSpeed", false) } to { b -> listOf(b.tvSpeed) },
            { j: JSONObject -> j.remove("castConfig") } to { _ -> emptyList() },
        )
        for ((edit, hidden) in cases) {
            val b = open(meta(edit)).binding
            val gone = hidden(b)
            // A control must be visible exactly when it is not in the case's hidden list, so an
            // edit that hides too much or too little fails.
            allViews(b).forEach { assertEquals(it !in gone, it.visibility == View.VISIBLE) }
        }
    }

    @Test
    fun forwardRewindByStepAndPlayPause() {
        // With a step of 7, two forwards reach 14 000 and one rewind brings it back to 7 000,
        // shown as 00:07.
        val b = open(meta { controls(it).put("seekStep", 7) }).binding
        b.btnForward.performClick()
        b.btnForward.performClick()
        assertEquals(14_000L, client.approximateStreamPosition)
        b.btnRewind.performClick()
        assertEquals(7_000L, client.approximateStreamPosition)
        assertEquals("00:07", b.tvPosition.text.toString())
        b.btnPlayPause.performClick()
        assertEquals(false, client.isPlaying)
        // Once paused, the button shows its play icon, checked by comparing the pixel at 24,24
        // with PLAY_COLOUR.
        assertEquals(PLAY_COLOUR, (b.btnPlayPause.drawable as BitmapDrawable).bitmap.getPixel(24, 24))
    }

    @Test
    fun chapterSheetSeeksAndSpeedSheetSetsRate() {
        val activity = open(meta())
        activity.binding.btnChapters.performClick()
        // Row 1 is the second chapter, Part 2 at startTime 5, so the seek lands at 5 000.
        sheetRow(activity, 1)
        assertEquals(5_000L, client.approximateStreamPosition)
        activity.binding.tvSpeed.performClick()
        // Row 2 of speedOptions [0.5, 1, 1.5, 2] is 1.5, which sets both the client's rate and the
        // label.
        sheetRow(activity, 2)
        assertEquals(1.5, client.playbackRate, 0.0)
        assertEquals("1.5x", activity.binding.tvSpeed.text.toString())
    }

    @Test
    fun captionSearchListsMatchesAndSeeksToPick() {
        val activity = open(meta())
        activity.binding.btnCaptionSearch.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val results = dialog.findViewById<RecyclerView>(R.id.rv_search_result)
        // The query is not submitted, yet results are expected, so changing the text alone has to
        // start the search.
        dialog.findViewById<SearchView>(R.id.et_search).setQuery("hello", false)
        waitFor { (results.adapter?.itemCount ?: 0) > 0 }
        // Of the three cues, "Hello there" at 1 s and "say HELLO again" at 5 s match "hello"
        // regardless of case; "Nothing here" does not.
        assertEquals(2, results.adapter!!.itemCount)
        // Row 1 is the 5 s cue, so picking it seeks to 5 000 and closes the dialog.
        clickRow(results, 1)
        assertEquals(5_000L, client.approximateStreamPosition)
        assertEquals(false, dialog.isShowing)
    }

    @Test
    fun searchErrorsShowTheirMessages() {
        val activity = open(meta())
        // A separate text view receives the error, so the listener is tested without opening the
        // search dialog.
        val tvError = androidx.appcompat.widget.AppCompatTextView(activity)
        val listener = CaptionSearchListener(tvError, CaptionOptionAdapter(activity) {}, activity)
        // Each input leads to one message: no track; a 404 for missing.vtt; a bad: scheme; and an
        // IPv6 literal whose scope names no interface, so no connection can be made.
        val cases = mapOf(
            null to R.string.vdo_caption_not_selected,
            "$base/missing.vtt" to R.string.vdo_unable_to_parse_caption_file,
            "bad:http://127.0.0.1/en.vtt" to R.string.vdo_invalid_file_url,
            "http://[::1%nosuchif]:1/en.vtt" to R.string.vdo_network_error,
        )
        for ((url, message) in cases) {
            // Cleared on each turn so waitFor waits for this case's message and not the previous
            // one.
            tvError.text = ""
            CaptionSearchManager().search(url?.let { CaptionTrack(it, "en", 1, "English", "subtitles") }, "x", listener)
            waitFor { tvError.text.isNotEmpty() }
            assertEquals(activity.getString(message), tvError.text.toString())
            assertEquals(View.VISIBLE, tvError.visibility)
        }
    }

    @Test
    fun volumeDialogFollowsCastThenDeviceVolume() {
        val activity = open(meta())
        activity.binding.btnVolume.performClick()
        val bar = ShadowDialog.getLatestDialog().findViewById<SeekBar>(R.id.seek_bar_volume)
        // The bar shows the cast volume times 100: it starts at 50, the 0.3 set on the session
        // reads as 30, and moving the bar to 80 writes 0.8 back.
        assertEquals(50, bar.progress)
        session.volume = 0.3
        assertEquals(30, bar.progress)
        bar.progress = 80
        assertEquals(0.8, session.volume, 1e-9)

        // Once the session ends, the same bar follows the device music stream: it takes that
        // stream's max, and progress 4 is written straight to the stream volume.
        CastContext.getSharedInstance().sessionManager.endCurrentSession()
        val audio = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.max)
        bar.progress = 4
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        // A change made outside the bar reaches it through the settings URI for
        // volume_music_speaker, so the test notifies that URI and idles before expecting 9.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0)
        activity.contentResolver.notifyChange(Settings.System.getUriFor("volume_music_speaker"), null)
        idle()
        assertEquals(9, bar.progress)
    }

    companion object {
        /**
         * The expected colour of the btnPlayPause bitmap at 24,24 once playback is paused.
         */
        private val PLAY_COLOUR = 0xFF2E7D32.toInt()
        /**
         * Three cues, two of which contain hello in different case; the one at 5 s is the pick the
         * search test seeks to.
         */
        private const val VTT = "WEBVTT\n\n00:00:01.000 --> 00:00:02.000\nHello there\n\n" +
            "00:00:03.000 --> 00:00:04.000\nNothing here\n\n00:00:05.000 --> 00:00:06.000\nsay HELLO again\n"
        /**
         * Every control flag starts true, with seekStep 10, four speed options and two chapters at
         * 0 and 5 s; meta() replaces BASE with the server URL.
         */
        private const val META = """{"title": "Sample", "description": "d", "duration": "60",
            "dash": {"url": "BASE/dash/manifest.mpd"}, "license": {"url": "BASE/license/wv/lic"},
            "captions": [{"url": "BASE/en.vtt", "lang": "en", "label": "English", "kind": "subtitles", "default": true}],
            "maxBitrateKbps": 0,
            "castConfig": {"features": {"mediaConfig": {"captionPreference": false, "qualityLimit": false, "restore": false}},
              "uiConfig": {"controls": {"showSeekBar": true, "showTime": true, "showForward": true, "showRewind": true,
                 "seekStep": 10, "showPlayPause": true, "showChapters": true, "showCaptions": true, "showSpeed": true,
                 "speedOptions": [0.5, 1, 1.5, 2]}},
              "chapters": [{"title": "Intro", "startTime": 0}, {"title": "Part 2", "startTime": 5}]}}"""
    }
}
