/*
 * Parses the meta text once into a MetadataParser and hands cast config and caption reading to it;
 * the parser's second argument is always empty here.
 */
package metadata

import core.MetadataParser
import model.CaptionTrack
import model.CastMediaConfig

/**
 * The "meta" a cast item carries: the same metadata JSON the player session reads.
 * Throws when [meta] is null or not that JSON.
 */
class CastMetadata(meta: String?) {
    private val parser = MetadataParser(meta)

    fun createMediaConfig(castSettings: String?): CastMediaConfig = parser.buildCastConfig(castSettings, "")

    fun fillCaptionTracks(tracks: ArrayList<CaptionTrack>) {
        parser.parseCaptions(tracks)
    }
}
