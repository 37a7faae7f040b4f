/*
 * Mutable, serializable set of per-playback options that the host fills field by field. Every
 * field keeps its plain default except autoplay, which starts true, and resumePosition, which
 * starts at -1.
 */
package params;

import java.io.Serializable;

/** What the host asks of one playback. */
public class PlaybackParams implements Serializable {

    public String mediaId;
    /** Base64 of a JSON object whose "videoId" names the video; may be null. */
    public String playbackInfo;
    public boolean offline;
    public boolean autoplay = true;
    /** Start position in ms; negative lets a stored or server position be used. */
    public int resumePosition = -1;
    public boolean restoreEnabled;
    public String preferredCaptionLanguage;
    public int maxVideoBitrateKbps;
    public boolean forceLowestBitrate;
    public boolean forceHighestBitrate;
    public int clipStartSeconds;
    public int clipEndSeconds;
    public int maxBufferMs;
    /** Lets playback go on while USB debugging is on. */
    public boolean skipDebugMonitor;
    /** JSON that overrides keys of the metadata's "castConfig"; may be null. */
    public String castSettings;
}
