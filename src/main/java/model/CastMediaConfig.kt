/*
 * Mutable, serializable settings tree. features and its mediaConfig start filled, so they can be
 * read without null checks. uiConfig, chapters, controls and the nullable flags stay null when not
 * set, which keeps "not given" apart from false.
 */
package model

/** Player and cast screen settings from the metadata's "castConfig". */
class CastMediaConfig : java.io.Serializable {
    var features: Features = Features()
    var uiConfig: UiConfig? = null
    var chapters: List<Chapter>? = null

    class Features : java.io.Serializable {
        var mediaConfig: MediaConfig = MediaConfig()
    }

    class MediaConfig : java.io.Serializable {
        var captionPreference: Boolean = false
        var qualityLimitEnabled: Boolean? = null
        var restoreEnabled: Boolean? = null

        /**
         * Returns the same value as the captionPreference property.
         */
        fun isCaptionPreferenceEnabled(): Boolean = captionPreference
    }

    class UiConfig : java.io.Serializable {
        var controls: Controls? = null
    }

    class Controls : java.io.Serializable {
        var showSeekBar: Boolean? = null
        var showTime: Boolean? = null
        var showForward: Boolean? = null
        var showRewind: Boolean? = null
        var showPlayPause: Boolean? = null
        var showChapters: Boolean? = null
        var showCaptions: Boolean? = null
        var showSpeed: Boolean? = null
        var seekStep: Double? = null
        var speedOptions: java.util.ArrayList<Double>? = null
    }
}
