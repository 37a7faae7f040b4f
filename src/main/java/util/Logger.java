/*
 * Static helpers shared by the player. They cover logging through android.util.Log, packing track
 * ids, parsing Base64 playback info and cue JSON, JSON descriptions of the device and tracks for
 * reports, caption lookups and capability checks. A packed track id lets a Track be mapped back to
 * the player's renderer, group and track indexes through the three IndexOf methods. Most JSON
 * builders catch JSONException and return fallback text, while contentIdFrom and parseCues pass it
 * on to the caller.
 */
package util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import androidx.media3.common.Format;
import androidx.media3.common.Tracks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Set;

import cues.SubtitleCue;
import model.CaptionTrack;
import model.Track;

/** Logging and the small helpers the player shares. */
public final class Logger {

    /** Track ids: renderer * RENDERER + group * GROUP + track, each index below 1000. */
    private static final int RENDERER = 1000000;
    private static final int GROUP = 1000;

    private Logger() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Maps the four Media3 player state ints, 1 to 4, to names for logs; any other value keeps its
     * number in the text.
     */
    public static String stateName(int state) {
        switch (state) {
            case 1: return "idle";
            case 2: return "buffering";
            case 3: return "ready";
            case 4: return "ended";
            default: return "unknown " + state;
        }
    }

    /**
     * Example: renderer 2, group 3, track 4 gives 2 * 1000000 + 3 * 1000 + 4 = 2003004.
     */
    public static Track createTrack(int rendererIndex, int groupIndex, int trackIndex, int type, Format format) {
        return new Track(rendererIndex * RENDERER + groupIndex * GROUP + trackIndex, type, format.bitrate, format.sampleMimeType,
                format.width, format.height, format.language);
    }

    public static int rendererIndexOf(int trackId) {
        // Decoding 2003004 gives 2003004 / 1000000 = 2. Any negative id gives -1 here and in the
        // two methods below.
        return trackId < 0 ? -1 : trackId / RENDERER;
    }

    public static int groupIndexOf(int trackId) {
        // 2003004 % 1000000 = 3004, and 3004 / 1000 = 3 is the group.
        return trackId < 0 ? -1 : trackId % RENDERER / GROUP;
    }

    public static int trackIndexOf(int trackId) {
        // 2003004 % 1000 = 4 is the track index.
        return trackId < 0 ? -1 : trackId % GROUP;
    }

    /** The "videoId" of playbackInfo, a Base64 UTF-8 JSON object; null when there is no playbackInfo. */
    public static String contentIdFrom(String playbackInfo) throws UnsupportedEncodingException, JSONException {
        if (playbackInfo == null) return null;
        // Base64.decode throws IllegalArgumentException on malformed input, and getString throws
        // JSONException when videoId is missing.
        String json = new String(Base64.decode(playbackInfo, Base64.DEFAULT), "UTF-8");
        return new JSONObject(json).getString("videoId");
    }

    /** A JSON array of {"startTime", "endTime" (ms), "text"}. */
    public static SubtitleCue[] parseCues(String json) throws JSONException {
        // Every entry needs all three keys, or getLong or getString throws and the whole parse
        // fails instead of skipping that cue. The result keeps the array order.
        JSONArray array = new JSONArray(json);
        SubtitleCue[] cues = new SubtitleCue[array.length()];
        for (int i = 0; i < cues.length; i++) {
            JSONObject o = array.getJSONObject(i);
            cues[i] = new SubtitleCue(o.getLong("startTime"), o.getLong("endTime"), o.getString("text"));
        }
        return cues;
    }

    public static String userAgent(Context context, String name) {
        // For name "Player" the result reads "Player/1.0 (<package>; Linux; Android <release>;
        // <model>)", with the 1.0 fixed.
        return name + "/1.0 (" + context.getPackageName() + "; Linux; Android " + Build.VERSION.RELEASE
                + "; " + Build.MODEL + ")";
    }

    public static String deviceInfo(Context context) {
        try {
            return new JSONObject().put("manufacturer", Build.MANUFACTURER).put("model", Build.MODEL)
                    .put("sdk", Build.VERSION.SDK_INT).put("app", context.getPackageName()).toString();
        } catch (JSONException e) {
            // If building the JSON fails, the model name alone is returned, so callers always get
            // some text.
            return Build.MODEL;
        }
    }

    /** The first caption track flagged as default (selection flag 1), or null. */
    public static CaptionTrack defaultCaption(Context context, List<CaptionTrack> tracks) {
        // Tracks are scanned in list order, so when several carry the flag the earliest wins; an
        // empty list gives null.
        for (CaptionTrack t : tracks) {
            if ((t.getSelectionFlags() & 1) != 0) return t;
        }
        return null;
    }

    public static boolean hasCaptionLanguage(String language, List<CaptionTrack> tracks) {
        // A null or empty language is never reported as present. Matching ignores case, so "en"
        // matches a track tagged "EN".
        if (isEmpty(language)) return false;
        for (CaptionTrack t : tracks) {
            if (language.equalsIgnoreCase(t.getLanguage())) return true;
        }
        return false;
    }

    /** True when the metadata asks for Widevine security level L3 ("securityLevel": "L3"). */
    public static boolean isL3Required(String metadata) {
        try {
            // Metadata that is not a JSON object counts as not needing L3 instead of throwing.
            // optString yields empty text when the key is absent.
            return "L3".equals(new JSONObject(metadata).optString("securityLevel"));
        } catch (JSONException e) {
            return false;
        }
    }

    /** Cronet is used when the device offers a native Cronet provider. */
    public static boolean useCronet(Context context) {
        try {
            // Any enabled provider other than the fallback one counts. The catch covers Cronet
            // classes missing at runtime (LinkageError) or a failing provider lookup, and both
            // leave the answer false.
            for (org.chromium.net.CronetProvider p : org.chromium.net.CronetProvider.getAllProviders(context)) {
                if (p.isEnabled() && !org.chromium.net.CronetProvider.PROVIDER_NAME_FALLBACK.equals(p.getName())) {
                    return true;
                }
            }
        } catch (RuntimeException | LinkageError e) {
            error("Logger", "cronet: " + e);
        }
        return false;
    }

    /** A debuggable app (a development build) is not blocked while USB debugging is on. */
    public static boolean isMonitoringDisabled(Context context) {
        // Only the FLAG_DEBUGGABLE bit of the app's flags is read; a build not marked debuggable
        // gives false.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String videoInfo(boolean adaptive, Set<Integer> bitrates, Format format) {
        try {
            // The set is written as a JSON array in its own iteration order. Without a format only
            // adaptive and bitrates are written, and a JSON failure gives an empty string.
            JSONObject o = new JSONObject().put("adaptive", adaptive).put("bitrates", new JSONArray(bitrates));
            if (format != null) {
                o.put("bitrate", format.bitrate).put("width", format.width).put("height", format.height).put("codec", format.sampleMimeType);
            }
            return o.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /** The selected formats of each track group. */
    public static String tracksInfo(Tracks tracks) {
        JSONArray list = new JSONArray();
        // One try wraps the whole scan, so a JSONException ends it, but the entries added before
        // it are still returned.
        try {
            for (Tracks.Group group : tracks.getGroups()) {
                for (int i = 0; i < group.length; i++) {
                    // Unselected tracks are skipped, so the array lists only the formats currently
                    // chosen.
                    if (!group.isTrackSelected(i)) continue;
                    Format f = group.getTrackFormat(i);
                    list.put(new JSONObject().put("type", group.getType()).put("codec", f.sampleMimeType).put("bitrate", f.bitrate)
                            .put("language", f.language));
                }
            }
        } catch (JSONException e) {
            error("Logger", e.toString());
        }
        return list.toString();
    }
}
