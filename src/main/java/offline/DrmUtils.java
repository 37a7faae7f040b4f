/*
 * Helpers for playing a finished download. The data source comes from the shared
 * HttpClientProvider, and the caption files are read back from the JSON stored as the download
 * request's data. Neither helper keeps state.
 */
package offline;

import android.content.Context;
import android.util.Pair;

import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.exoplayer.offline.DownloadRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import http.HttpClientProvider;
import model.CaptionTrack;

/** Reading a finished download: its data source and the caption files saved with it. */
public final class DrmUtils {

    private DrmUtils() {
    }

    /** Reads the downloaded media from the cache it was downloaded into. */
    public static CacheDataSource.Factory createDataSourceFactory(Context context, DownloadRequest request) {
        return HttpClientProvider.getInstance(context).getDataSourceFactory();
    }

    /**
     * The caption files listed in the download's data ("captions": [{"path", "lang", "label",
     * "kind", "default"}]) as pairs of path and track.
     */
    public static List<Pair<String, CaptionTrack>> getCaptionFiles(DownloadRequest request) {
        List<Pair<String, CaptionTrack>> files = new ArrayList<>();
        // A null request or empty data gives an empty list rather than a parse error.
        if (request == null || request.data.length == 0) return files;
        try {
            JSONArray captions = new JSONObject(new String(request.data, StandardCharsets.UTF_8))
                    .optJSONArray("captions");
            // A missing "captions" array ends the loop at once. An entry without "path" or "lang"
            // stops parsing, and the entries read before it are kept.
            for (int i = 0; captions != null && i < captions.length(); i++) {
                JSONObject c = captions.getJSONObject(i);
                String path = c.getString("path");
                // The path is both the pair key and the track URL, and "default": true gives flag
                // 1. For example {"path":"/c/en.vtt","lang":"en","default":true} gives flag 1,
                // label "en" and kind "subtitles".
                files.add(Pair.create(path, new CaptionTrack(path, c.getString("lang"), c.optBoolean("default") ? 1 : 0,
                        c.optString("label", c.getString("lang")), c.optString("kind", "subtitles"))));
            }
        } catch (JSONException e) {
            util.Logger.error("DrmUtils", "caption files: " + e);
        }
        return files;
    }
}
