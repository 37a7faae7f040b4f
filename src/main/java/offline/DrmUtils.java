package offline;

import android.content.Context;
import android.util.Pair;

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
    public static c1.c_2.c_3 createDataSourceFactory(Context context, r1.w_2 request) {
        return new c1.c_2.c_3(HttpClientProvider.getInstance(context).getDataSourceFactory());
    }

    /**
     * The caption files listed in the download's data ("captions": [{"path", "lang", "label",
     * "kind", "default"}]) as pairs of path and track.
     */
    public static List<Pair<String, CaptionTrack>> getCaptionFiles(r1.w_2 request) {
        List<Pair<String, CaptionTrack>> files = new ArrayList<>();
        if (request == null || request.real.data.length == 0) return files;
        try {
            JSONArray captions = new JSONObject(new String(request.real.data, StandardCharsets.UTF_8))
                    .optJSONArray("captions");
            for (int i = 0; captions != null && i < captions.length(); i++) {
                JSONObject c = captions.getJSONObject(i);
                String path = c.getString("path");
                files.add(Pair.create(path, new CaptionTrack(path, c.getString("lang"), c.optBoolean("default") ? 1 : 0,
                        c.optString("label", c.getString("lang")), c.optString("kind", "subtitles"))));
            }
        } catch (JSONException e) {
            util.Logger.error("DrmUtils", "caption files: " + e);
        }
        return files;
    }
}
