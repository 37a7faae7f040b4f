/*
 * WorkManager worker that fills the player's cache for a DASH stream before playback. doWork loads
 * the manifest from the manifest_url input and picks one audio track plus the video track closest
 * to 1000 kbps. preCacheVideo then downloads those tracks into the shared cache on an IO coroutine
 * until BandwidthMeter.preloadSize() bytes are cached, and doWork blocks on that job. The cache
 * and data source factory live in the companion, and each worker's init overwrites them.
 */
package com.ralronia.aegis.player.internal.cache

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.media3.common.MediaItem
import androidx.media3.common.StreamKey
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.dash.DashUtil
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.dash.offline.DashDownloader
import androidx.work.Worker
import androidx.work.WorkerParameters
import core.TrackParser
import http.HttpClientProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import network.BandwidthMeter
import java.util.concurrent.CancellationException
import kotlin.math.absoluteValue

class VideoPreloadWorker(
    context: Context,
    workerParameters: WorkerParameters
) : Worker(context, workerParameters) {
    /**
     * Set only when a download is started; it stays null when the data is already cached, so
     * doWork then returns at once.
     */
    private var preCacheJob:Deferred<Unit>?=null
    private var selectedTracks: ArrayList<StreamKey> = ArrayList()
    init {
        // the cache the player reads through, so what is preloaded here is found at playback
        HttpClientProvider.getInstance(context).let { mCacheDataSource = it.getDataSourceFactory(); cacheDataSource = it.getCache() }
    }
    override fun doWork(): Result {
        var manifest:DashManifest?= null
        try {
            val manifestUrl: String? = inputData.getString("manifest_url")
            if(manifestUrl!=null){

                // With no URL the manifest stays null and is handed to TrackParser that way.
                manifest = loadManifest2(manifestUrl)
            }
            val trackParser = TrackParser()
            val trackSelection = trackParser.parse(manifest)
            var videoTrackMedium: StreamKey?=null
            var audioTrack: StreamKey?=null
            var diff = 1000
            val allTracks = trackSelection.tracks
            // pick the video track whose bitrate is closest to 1000 kbps
            for (i in allTracks.indices) {
                if (allTracks[i].type == 2) {
                    // Dividing by 1024 gives roughly kbps: 1,126,400 becomes 1100, a distance of
                    // 100. A track must be strictly closer than 1000 to be picked at all, and on a
                    // tie the earlier track is kept.
                    if ((allTracks[i].bitrate/1024-1000).absoluteValue < diff) {
                        videoTrackMedium= StreamKey(
                            0, allTracks[i].groupIndex, allTracks[i].trackIndex
                        )
                        diff=(allTracks[i].bitrate/1024-1000).absoluteValue
                    }
                }else if(allTracks[i].type == 1){
                    // Each type 1 track overwrites the last, so the final audio track in the list
                    // is the one used.
                    audioTrack=StreamKey(0,allTracks[i].groupIndex,allTracks[i].trackIndex)


                }

            }
            // A selection needs both an audio key and a video key; otherwise the download gets an
            // empty stream key list.
            if(videoTrackMedium!=null && audioTrack!=null){
                selectedTracks=arrayListOf(audioTrack,videoTrackMedium)

            } else{
                selectedTracks=ArrayList()

            }
            preCacheVideo(manifestUrl)
            // a failed download fails the work
            runBlocking { preCacheJob?.await() }
            return Result.success()
        } catch (e: Exception) {
            // Any exception, including a failed manifest load or a failed download, ends the work
            // as failed, which WorkManager does not retry.
            return Result.failure()
        }

    }

    /**
     * The manifest is fetched with a plain HTTP data source, not through the cache.
     */
    private fun loadManifest2(dashManifestUrl:String): DashManifest { val httpDataSourceFactory=DefaultHttpDataSource.Factory().setUserAgent("OpF")
        val fileDataSourceFactory = httpDataSourceFactory.createDataSource()
        return DashUtil.loadManifest(fileDataSourceFactory, Uri.parse(dashManifestUrl))
    }

    private fun  preCacheVideo(manifestUrl:String?){
        try {
        // Uses the manifest URL as the cache key; if the first preloadSize() bytes are already
        // cached, nothing is downloaded.
        val isCached=cacheDataSource?.isCached(manifestUrl.toString(), 0, bandwidthMeter.preloadSize());
                if( isCached!=null&&isCached){

                    return

                }
                // doWork waits for the download and reports its exceptions, which this try does not
                // catch.
                preCacheJob= GlobalScope.async(
                    Dispatchers.IO
                ){
                    val url = manifestUrl
                    val dataSpec = MediaItem.Builder().setStreamKeys(selectedTracks).setUri(url).build()
                    val cacher = DashDownloader(dataSpec, mCacheDataSource)
                    // stop once enough bytes have been cached, or when the worker is stopped
                    try {
                        cacher.download { length, cached, bps ->
                            if(cached>= bandwidthMeter.preloadSize() || isStopped) {
                                // cancel() ends the download with a CancellationException.
                                cacher.cancel()
                            }
                        }
                    } catch (e: CancellationException) {
                    }
                }
    }catch (e:Exception){
        Log.d("Crash",e.toString())
    }
   }


    companion object{
        /**
         * Shared by every worker instance; each constructor replaces them with the values from
         * HttpClientProvider.
         */
        private lateinit var mCacheDataSource: CacheDataSource.Factory
        private var cacheDataSource: Cache? = null
        private var bandwidthMeter: BandwidthMeter = BandwidthMeter()
    }

}
