/*
 * Groups the callbacks a player host receives. PlaybackEventListener gives every method an empty
 * default body, so a listener overrides only the events it needs. Start, end and error callbacks
 * carry the PlaybackParams of the playback concerned, and the error callbacks also carry an
 * ErrorDescription.
 */
package com.ralronia.aegis.player;

import model.ErrorDescription;
import model.Track;
import params.PlaybackParams;

/** What a player host listens to. */
public interface PlaybackController {

    /** Playback events, all on the main thread. */
    interface PlaybackEventListener {
        default void onPlaybackStarted(PlaybackParams params) {
        }

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onProgress(long position) {
        }

        default void onBufferUpdate(long bufferedPosition) {
        }

        default void onTracksChanged(Track[] tracks, Track[] selectedTracks) {
        }

        default void onPlaybackSpeedChanged(float speed) {
        }

        default void onMediaEnded(PlaybackParams params) {
        }

        default void onLoadError(PlaybackParams params, ErrorDescription error) {
        }

        default void onPlayerError(PlaybackParams params, ErrorDescription error) {
        }
    }
}
