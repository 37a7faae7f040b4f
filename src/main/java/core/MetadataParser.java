/*
 * Wraps one parsed metadata JSON object and reads parts of it on demand: caption tracks, stream
 * and licence URLs, and a CastMediaConfig. buildCastConfig merges the cast config from the
 * metadata or from saved download data with the caller's overrides. It then copies the known
 * fields into typed objects and leaves absent flags as null.
 */
package core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import model.CaptionTrack;
import model.CastMediaConfig;
import model.Chapter;

/** Reads a video's metadata JSON: stream and licence URLs, captions and the cast config. */
public class MetadataParser {

    private final JSONObject metadata;

    public MetadataParser(String metadata) throws JSONException {
        if (metadata == null) throw new JSONException("no metadata");
        this.metadata = new JSONObject(metadata);
    }

    /** Adds the "captions" entries; "default": true gives selection flag 1. */
    public void parseCaptions(ArrayList<CaptionTrack> tracks) throws JSONException {
        JSONArray captions = metadata.optJSONArray("captions");
        if (captions == null) return;
        for (int i = 0; i < captions.length(); i++) {
            JSONObject c = captions.getJSONObject(i);
            // url and lang are required and throw when missing; label falls back to lang, and kind
            // falls back to "subtitles". Tracks are appended to the caller's list, so entries
            // added before a failing entry stay there.
            tracks.add(new CaptionTrack(c.getString("url"), c.getString("lang"), c.optBoolean("default") ? 1 : 0,
                    c.optString("label", c.getString("lang")), c.optString("kind", "subtitles")));
        }
    }

    /** The URL of the stream of the given type, e.g. "dash". */
    public String getStreamUrl(String type) throws JSONException {
        // Throws JSONException when the type has no object or that object has no url.
        return metadata.getJSONObject(type).getString("url");
    }

    public String getLicenseUrl() throws JSONException {
        // Same rule: a missing license object or url throws.
        return metadata.getJSONObject("license").getString("url");
    }

    /**
     * The metadata's "castConfig" (or, when it has none, the one saved with the download in
     * drmEncData), with the keys of castSettings put over it.
     */
    public CastMediaConfig buildCastConfig(String castSettings, String drmEncData) throws JSONException {
        JSONObject config = metadata.optJSONObject("castConfig");
        // The saved copy is used only when the metadata has no castConfig and drmEncData is a
        // non-empty JSON string.
        if (config == null && drmEncData != null && !drmEncData.isEmpty()) {
            config = new JSONObject(drmEncData).optJSONObject("castConfig");
        }
        if (config == null) config = new JSONObject();
        if (castSettings != null) {
            JSONObject overrides = new JSONObject(castSettings);
            // Overrides are shallow: each top-level key replaces the whole value, so a uiConfig in
            // castSettings replaces every control setting, not just the ones it names.
            for (Iterator<String> keys = overrides.keys(); keys.hasNext(); ) {
                String key = keys.next();
                config.put(key, overrides.get(key));
            }
        }
        CastMediaConfig result = new CastMediaConfig();
        JSONObject media = config.optJSONObject("features") == null ? null
                : config.getJSONObject("features").optJSONObject("mediaConfig");
        if (media != null) {
            // captionPreference becomes false when absent, while the other two flags stay null
            // through the helper.
            result.getFeatures().getMediaConfig().setCaptionPreference(media.optBoolean("captionPreference"));
            result.getFeatures().getMediaConfig().setQualityLimitEnabled(optBoolean(media, "qualityLimit"));
            result.getFeatures().getMediaConfig().setRestoreEnabled(optBoolean(media, "restore"));
        }
        JSONObject ui = config.optJSONObject("uiConfig");
        // Without a controls object, no UiConfig is set on the result.
        if (ui != null && ui.optJSONObject("controls") != null) {
            JSONObject c = ui.getJSONObject("controls");
            CastMediaConfig.Controls controls = new CastMediaConfig.Controls();
            controls.setShowSeekBar(optBoolean(c, "showSeekBar"));
            controls.setShowTime(optBoolean(c, "showTime"));
            controls.setShowForward(optBoolean(c, "showForward"));
            controls.setShowRewind(optBoolean(c, "showRewind"));
            controls.setShowPlayPause(optBoolean(c, "showPlayPause"));
            controls.setShowChapters(optBoolean(c, "showChapters"));
            controls.setShowCaptions(optBoolean(c, "showCaptions"));
            controls.setShowSpeed(optBoolean(c, "showSpeed"));
            // A missing seekStep stays null, and a missing speedOptions leaves the speed list
            // unset.
            controls.setSeekStep(c.has("seekStep") ? c.getDouble("seekStep") : null);
            JSONArray speeds = c.optJSONArray("speedOptions");
            if (speeds != null) {
                ArrayList<Double> list = new ArrayList<>();
                for (int i = 0; i < speeds.length(); i++) list.add(speeds.getDouble(i));
                controls.setSpeedOptions(list);
            }
            CastMediaConfig.UiConfig uiConfig = new CastMediaConfig.UiConfig();
            uiConfig.setControls(controls);
            result.setUiConfig(uiConfig);
        }
        JSONArray chapters = config.optJSONArray("chapters");
        if (chapters != null) {
            List<Chapter> list = new ArrayList<>();
            for (int i = 0; i < chapters.length(); i++) {
                JSONObject ch = chapters.getJSONObject(i);
                // Each chapter needs a title and a numeric startTime, or the whole call throws.
                list.add(new Chapter(ch.getString("title"), ch.getDouble("startTime")));
            }
            result.setChapters(list);
        }
        return result;
    }

    /**
     * Tells absent from false: it returns null when the key is missing and otherwise the boolean,
     * which getBoolean also reads from the strings "true" and "false".
     */
    private static Boolean optBoolean(JSONObject o, String key) throws JSONException {
        return o.has(key) ? o.getBoolean(key) : null;
    }
}
