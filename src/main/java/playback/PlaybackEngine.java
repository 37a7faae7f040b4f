/*
 * Contract between the host and a player implementation. Only onPrepare has a body, an empty
 * default, so every other method must be supplied. A session comes in through load and options are
 * replaced through updateParams. Tracks are read and chosen as Track arrays, and the caption view
 * state and cast settings are handed out as CaptionState and CastMediaConfig.
 */
package playback;

import androidx.media3.exoplayer.metadata.MetadataOutput;

import caption.CaptionListener;
import com.ralronia.aegis.player.PlaybackController;
import model.CaptionState;
import model.CastMediaConfig;
import model.Track;
import params.PlaybackParams;
import seek.SeekListener;

/**
 * What a player offers its host: load a session, control it, read its state and tracks.
 */
public interface PlaybackEngine {

    /** Hook run before a session is loaded; nothing to do by default. */
    default void onPrepare() {
    }

    void load(PlaybackSession session);

    void updateParams(PlaybackParams params);

    boolean isAvailable();

    boolean getPlayWhenReady();

    void setPlayWhenReady(boolean playWhenReady);

    void retry();

    void seekTo(long position);

    void stop();

    void release();

    void destroy();

    long getCurrentTime();

    long getBufferedTime();

    long getDuration();

    int getPlaybackState();

    float getPlaybackSpeed();

    void setPlaybackSpeed(float speed);

    Track[] getAvailableTracks();

    Track[] getSelectedTracks();

    void setSelectedTracks(Track[] tracks);

    boolean isAdaptiveQuality();

    CastMediaConfig getConfig();

    CaptionState getCaptionState();

    Object getStat(String statName);

    void searchCaptions(String queryText, CaptionListener captionListener);

    /**
     * Playback event listeners can be added and removed, while the seek, size, cue and metadata
     * outputs have setters only.
     */
    void addPlaybackEventListener(PlaybackController.PlaybackEventListener listener);

    void removePlaybackEventListener(PlaybackController.PlaybackEventListener listener);

    void setSeekListener(SeekListener seekListener);

    void setSizeListener(SizeListener listener);

    void setCueListener(CueListener listener);

    void setMetadataOutput(MetadataOutput metadataOutput);
}
