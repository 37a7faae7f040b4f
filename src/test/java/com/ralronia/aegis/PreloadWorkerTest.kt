/*
 * Runs VideoPreloadWorker against local DASH manifests, then inspects the shared HTTP cache to see
 * which representations it fetched. The first test serves the bundled dash resources. It checks
 * the chosen streams and the total bytes preloaded, and that the player's data source can read
 * those bytes back after the server stops. The second test writes small manifests to a temp
 * directory and traces the bitrate choice. Each check filters cache keys by its own server's base
 * URL, so entries from other runs are not counted.
 */
package com.ralronia.aegis

import android.content.Context
import android.net.Uri
import androidx.media3.datasource.DataSpec
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker.Result
import androidx.work.workDataOf
import androidx.work.testing.TestListenableWorkerBuilder
import com.ralronia.aegis.player.internal.cache.VideoPreloadWorker
import http.HttpClientProvider
import network.BandwidthMeter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class PreloadWorkerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so every use asks the provider again instead of holding one reference across the
     * test.
     */
    private val cache get() = HttpClientProvider.getInstance(context).getCache()

    /** Runs the worker; its result comes once the download is done. */
    private fun preload(url: String?): Result = TestListenableWorkerBuilder.from(context, VideoPreloadWorker::class.java)
        .setInputData(if (url == null) workDataOf() else workDataOf("manifest_url" to url)).build().startWork().get()

    @Test
    fun preloadsTheStreamStartForThePlayer() {
        // The served root is the resource's parent, so stream URLs carry the /dash/ prefix.
        val root = File(javaClass.getResource("/dash")!!.toURI()).parentFile!!
        val server = StandInServer.start(root)
        val base = server.baseUrl()
        assertEquals(Result.success(), preload("$base/dash/manifest.mpd"))
        // audio (rep 2) and the 1200 kbps video (rep 1), not the 300 kbps one
        val media = cache.keys.filter { it.startsWith(base) && !it.endsWith(".mpd") }
        val names = media.map { it.substringAfterLast('/') }
        // Segment names carry the representation index, so "-0" must be absent and "-2" present.
        assertTrue(names.none { "-0" in it } && names.any { "-2" in it })
        // The bytes cached under all fetched keys, summed from offset 0 to the end, must reach the
        // amount BandwidthMeter asks to preload.
        assertTrue(media.sumOf { cache.getCachedBytes(it, 0, Long.MAX_VALUE) } >= BandwidthMeter().preloadSize())
        server.stop()
        // the player's data source reads it with the server gone
        val source = HttpClientProvider.getInstance(context).getDataSourceFactory().createDataSource()
        // Asks for exactly 100 bytes from offset 0 of a fetched segment and expects a full read of
        // 100.
        source.open(DataSpec(Uri.parse(media.first()), 0, 100))
        assertEquals(100, source.read(ByteArray(100), 0, 100))
        source.close()
        // Both missing input and a manifest the server lacks make the worker return failure, not
        // retry.
        assertEquals(Result.failure(), preload(null))
        assertEquals(Result.failure(), preload("$base/dash/missing.mpd"))
    }

    @Test
    fun picksLastAudioAndVideoNearest1000Kbps() {
        val dir = Files.createTempDirectory("mpd").toFile()
        val server = StandInServer.start(dir)
        // bitrate/1024 against 1000 with a strict test from 1000: 950000 (927) beats 1100000 (1074);
        // with no video under 2000 no stream keys are set and every track is fetched
        val cases = mapOf(
            listOf(3000000, 1100000, 950000, 600000) to setOf("a128000", "v950000"),
            listOf(2100000, 3000000) to setOf("a64000", "a128000", "v2100000", "v3000000"))
        cases.entries.forEachIndexed { i, (videos, expected) ->
            val reps = { type: String, rates: List<Int> -> rates.joinToString("") {
                // Each rate gets a 1000-byte file named by the type's initial plus the rate, for
                // example a64000, which is also the representation id.
                File(dir, "${type[0]}$it").writeBytes(ByteArray(1000))
                "<Representation id=\"${type[0]}$it\" bandwidth=\"$it\"/>" }.let {
                "<AdaptationSet contentType=\"$type\"><SegmentTemplate media=\"\$RepresentationID\$\" duration=\"2\"/>$it</AdaptationSet>" } }
            // The template's media pattern is just $RepresentationID$, so each segment URL is the
            // id itself and matches a file written above; duration 2 against PT2S gives one
            // segment per representation.
            File(dir, "$i.mpd").writeText("<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" mediaPresentationDuration=\"PT2S\"><Period>" +
                reps("audio", listOf(64000, 128000)) + reps("video", videos) + "</Period></MPD>")
            // Each case has its own manifest name, 0.mpd or 1.mpd, on the same server.
            assertEquals(Result.success(), preload("${server.baseUrl()}/$i.mpd"))
            val fetched = cache.keys.filter { it.startsWith(server.baseUrl()) && !it.endsWith(".mpd") }
            assertEquals(expected, fetched.map { it.substringAfterLast('/') }.toSet())
            // Clears this server's entries, manifest included, so the next case and the failure
            // check below start from an empty cache and must go to the server.
            cache.keys.filter { it.startsWith(server.baseUrl()) }.forEach { cache.removeResource(it) }
        }
        // a segment the server lacks fails the work
        File(dir, "v950000").delete()
        assertEquals(Result.failure(), preload("${server.baseUrl()}/0.mpd"))
        server.stop()
    }
}
