/*
 * Flattens a DASH manifest into Track entries, one for each representation of every audio or video
 * adaptation set in period 0, holding its type, bitrate and position.
 */
package core

import androidx.media3.common.C
import androidx.media3.exoplayer.dash.manifest.DashManifest

/** Lists the audio and video tracks of a DASH manifest's first period. */
class TrackParser {
    class Track(val type: Int, val bitrate: Int, val groupIndex: Int, val trackIndex: Int)

    class TrackSelection(val tracks: List<Track>)

    fun parse(manifest: DashManifest?): TrackSelection {
        /**
         * A null manifest throws IllegalArgumentException.
         */
        requireNotNull(manifest) { "no manifest" }
        val tracks = ArrayList<Track>()
        val sets = manifest.getPeriod(0).adaptationSets
        /**
         * groupIndex counts every adaptation set, including skipped ones of other types, so it
         * matches the set's index in the manifest.
         */
        for (groupIndex in sets.indices) {
            val type = sets[groupIndex].type
            if (type != C.TRACK_TYPE_AUDIO && type != C.TRACK_TYPE_VIDEO) continue
            val representations = sets[groupIndex].representations
            for (trackIndex in representations.indices) {
                tracks.add(Track(type, representations[trackIndex].format.bitrate, groupIndex, trackIndex))
            }
        }
        return TrackSelection(tracks)
    }
}
