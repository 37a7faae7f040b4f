/*
 * Holds what is needed to start or restore one playback, as a Serializable value that can travel
 * in a Bundle argument, as the tests pass it. The constructor takes only params and metadata.
 * Every other field is public and is filled in by the caller afterwards. Because download is
 * transient, a session read back from serialized form has it null.
 */
package playback;

import androidx.media3.exoplayer.offline.Download;

import java.io.Serializable;

import model.Track;
import params.PlaybackParams;

/**
 * One video to play: the host's params, the metadata JSON and what a resumed or offline session
 * brings with it.
 */
public class PlaybackSession implements Serializable {

    public PlaybackParams params;
    public String metadata;
    /** Streams even when params.offline is set. */
    public boolean forceOnline;
    public boolean playFromDownload;
    /** The finished download to play from; not kept when the session is serialized. */
    public transient Download download;
    /** Offline JSON with the manifest path "ext_manf" and the Base64 offline key "ext_k". */
    public String offlineInfo;
    public String licenseParam;
    /** Track choices applied once the tracks are known. */
    public Track[] tracks;
    public boolean playWhenReady;
    /** Repeat mode handed to the player. */
    public int playerMode;
    /** Base64 of the JSON cues that come with an offline session. */
    public String subtitleData;
    public String captionLanguage;
    public boolean skipResume;
    /** Milliseconds; a positive value overrides params.resumePosition. */
    public int restorePosition;

    /**
     * params must not be null, because the constructor reads params.autoplay.
     */
    public PlaybackSession(PlaybackParams params, String metadata) {
        this.params = params;
        this.metadata = metadata;
        // This is only the starting value; playWhenReady stays a plain field that callers may
        // overwrite.
        this.playWhenReady = params.autoplay;
    }
}
