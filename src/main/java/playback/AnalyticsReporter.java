/*
 * Static, stateless helpers that turn player events into an event name plus a JSON payload for an
 * AnalyticsSink. Most of them build a flat object through report from alternating keys and values.
 * report skips a null sink and falls back to an empty payload when JSON fails. The track list and
 * the error events build their own JSON and pass JSONException on to the caller.
 */
package playback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.analytics.PlaybackStats;

import analytics.AnalyticsSink;
import model.Track;

/** Turns player happenings into analytics events sent through the sink. */
final class AnalyticsReporter {

    private AnalyticsReporter() {
    }

    static void reportEvent(AnalyticsSink sink, String event) {
        // Events without details go out with an empty payload.
        if (sink != null) sink.logEvent(event, "");
    }

    private static void report(AnalyticsSink sink, String event, Object... keyValues) {
        if (sink == null) return;
        try {
            JSONObject o = new JSONObject();
            // keyValues alternate String name and value, so an even count is needed. A null value
            // leaves its key out, because org.json's put removes the mapping.
            for (int i = 0; i < keyValues.length; i += 2) o.put((String) keyValues[i], keyValues[i + 1]);
            sink.logEvent(event, o.toString());
        } catch (JSONException e) {
            // A non-finite number, such as a NaN pixel ratio, makes put throw; the event is still
            // sent, without details.
            sink.logEvent(event, "");
        }
    }

    static void reportStarted(AnalyticsSink sink) {
        reportEvent(sink, "started");
    }

    static void reportVideoDecoder(AnalyticsSink sink, String decoder) {
        report(sink, "videoDecoder", "name", decoder);
    }

    static void reportAudioDecoder(AnalyticsSink sink, String decoder) {
        report(sink, "audioDecoder", "name", decoder);
    }

    static void reportVideoSize(AnalyticsSink sink, int width, int height, float pixelRatio) {
        report(sink, "videoSize", "width", width, "height", height, "pixelRatio", (double) pixelRatio);
    }

    static void reportTracks(AnalyticsSink sink, Track[] tracks) throws JSONException {
        if (sink == null) return;
        JSONArray list = new JSONArray();
        for (Track t : tracks) {
            // A null codec or language leaves that key out of the track's object; the list keeps
            // the order of the array.
            list.put(new JSONObject().put("type", t.type).put("bitrate", t.bitrate).put("codec", t.codec)
                    .put("width", t.width).put("height", t.height).put("language", t.language));
        }
        sink.logEvent("tracks", list.toString());
    }

    static void reportBuffering(AnalyticsSink sink, boolean buffering) {
        reportEvent(sink, buffering ? "bufferingStart" : "bufferingEnd");
    }

    static void reportSeek(AnalyticsSink sink, boolean byUser, int positionSeconds) {
        report(sink, "seek", "user", byUser, "position", positionSeconds);
    }

    static void reportPlayerError(AnalyticsSink sink, String tag, String deviceInfo, PlaybackError error) throws JSONException {
        // These two use the sink without a null check, so callers pass a non-null sink. error.info
        // must be set, since errorJson reads its fields.
        sink.logEvent("error", errorJson(tag, deviceInfo, error));
    }

    static void reportLoadError(AnalyticsSink sink, String tag, String deviceInfo, PlaybackError error) throws JSONException {
        sink.logEvent("loadError", errorJson(tag, deviceInfo, error));
    }

    private static String errorJson(String tag, String deviceInfo, PlaybackError error) throws JSONException {
        return new JSONObject().put("tag", tag).put("device", deviceInfo).put("code", error.code)
                .put("message", error.message).put("detailCode", error.info.detailCode)
                .put("url", error.info.url).put("details", error.info.details).toString();
    }

    /** The summary the player's event tracker kept for the session that ends. */
    static void reportLastEvent(AnalyticsSink sink, PlaybackStats stats) {
        // Without stats no event is sent at all, not even an empty one.
        if (stats == null) return;
        report(sink, "lastEvent", "playTimeMs", stats.getTotalPlayTimeMs(), "rebuffers", stats.totalRebufferCount,
                "seeks", stats.totalSeekCount, "fatalErrors", stats.fatalErrorCount);
    }

    static void reportDrmEvent(AnalyticsSink sink, String event) {
        report(sink, "drm", "event", event);
    }

    static void reportLicenseDuration(AnalyticsSink sink, long remainingSec, long playbackSec) {
        report(sink, "licenseDuration", "remaining", remainingSec, "playback", playbackSec);
    }

    static void reportTags(AnalyticsSink sink, String tags) {
        report(sink, "tags", "tags", tags);
    }

    static void reportRequestTime(AnalyticsSink sink, long requestTimeMs) {
        report(sink, "licenseRequestTime", "ms", requestTimeMs);
    }

    /** One word for the player's state: loading until first ready, then by state and intent. */
    static String playerStatus(boolean isReady, int state, boolean playWhenReady) {
        // Not ready wins over any state: before the first ready state even STATE_ENDED reports
        // "loading". Once ready, STATE_READY with playWhenReady false gives "paused", and
        // STATE_IDLE falls through to "idle".
        if (!isReady) return "loading";
        switch (state) {
            case Player.STATE_BUFFERING: return "buffering";
            case Player.STATE_READY: return playWhenReady ? "playing" : "paused";
            case Player.STATE_ENDED: return "ended";
            default: return "idle";
        }
    }
}
