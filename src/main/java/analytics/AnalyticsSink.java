/*
 * Builds JSON bodies for playback events and stats and queues each one as an HTTP POST on a single
 * worker thread, so requests go out one after another in the order they were queued. Played
 * seconds collect in a list through onSecondPlayed and are drained into the next sendStats body
 * under the object's lock. Failures are only logged and nothing is retried; after close, any
 * further post is dropped.
 */
package analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import settings.SettingsStore;

/**
 * Sends playback events and stats as JSON to the analytics endpoint under the API base URL, one
 * POST at a time on a background thread.
 */
public class AnalyticsSink {

    private final Context context;
    /**
     * One worker thread, so each POST finishes or fails before the next one starts.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Seconds played since the last stats, sent with them. */
    private final List<Integer> secondsPlayed = new ArrayList<>();

    public AnalyticsSink(Context context) {
        // Only the application context is kept; it is used for settings and for the connectivity
        // service.
        this.context = context.getApplicationContext();
    }

    public void logEvent(String event, String data) {
        try {
            JSONObject o = new JSONObject();
            o.put("event", event);
            // Event time is wall-clock milliseconds since the epoch, taken when the event is
            // logged, not when it is sent.
            o.put("time", System.currentTimeMillis());
            o.put("data", data);
            post("/analytics/events", o.toString());
        } catch (JSONException e) {
            Log.e("AnalyticsSink", "event " + event, e);
        }
    }

    public void logTrackSupport(String track) {
        logEvent("trackSupport", track);
    }

    public void setResumeSource(int source) {
        logEvent("resumeSource", String.valueOf(source));
    }

    /**
     * Synchronized with the drain in sendStats, so a second is never lost between copying and
     * clearing.
     */
    public synchronized void onSecondPlayed(int second) {
        secondsPlayed.add(second);
    }

    public void sendStats(String stats) throws JSONException {
        // Parsing comes first: if stats is not valid JSON, the exception leaves secondsPlayed
        // untouched for the next call.
        JSONObject o = new JSONObject(stats);
        synchronized (this) {
            // JSONArray copies the list before clear runs; for example, seconds [5, 6, 7] go into
            // this body and the list restarts empty.
            o.put("seconds", new JSONArray(secondsPlayed));
            secondsPlayed.clear();
        }
        post("/analytics/stats", o.toString());
    }

    /** The active network's ConnectivityManager type, or -1 when offline. */
    @SuppressWarnings("deprecation")
    public int connectionType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager also yields -1, the same as having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }

    /** Sends what is queued, then stops the sending thread. */
    public void close() {
        executor.shutdown();
    }

    private void post(String path, String body) {
        // The base URL is read at call time on the caller's thread, so a settings change affects
        // only later posts.
        final String url = SettingsStore.getApiBaseUrl(context) + path;
        try {
            executor.execute(() -> {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    c.setConnectTimeout(10000);
                    c.setReadTimeout(10000);
                    c.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                    // Any code other than 200, including other 2xx codes, is logged as a warning.
                    if (c.getResponseCode() != 200) Log.w("AnalyticsSink", url + ": " + c.getResponseCode());
                    c.disconnect();
                } catch (Exception e) {
                    Log.w("AnalyticsSink", url + ": " + e);
                }
            });
        } catch (RejectedExecutionException e) {
            Log.w("AnalyticsSink", "closed, dropped " + path);
        }
    }

    /**
     * Static and stateless: it maps each argument to one key, with audioEnabled, videoEnabled and
     * tracksInfo stored under audio, video and tracks.
     */
    public static JSONObject buildStats(int connectionType, int playhead, int buffered, String status,
                                        int totalPlayed, int totalCovered, double speed, boolean buffering,
                                        boolean seeking, int seekCount, int errorCount, boolean visible,
                                        boolean audioEnabled, boolean videoEnabled, String videoInfo,
                                        int bitrate, String tracksInfo) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("connectionType", connectionType);
        o.put("playhead", playhead);
        o.put("buffered", buffered);
        o.put("status", status);
        o.put("totalPlayed", totalPlayed);
        o.put("totalCovered", totalCovered);
        o.put("speed", speed);
        o.put("buffering", buffering);
        o.put("seeking", seeking);
        o.put("seekCount", seekCount);
        o.put("errorCount", errorCount);
        o.put("visible", visible);
        o.put("audio", audioEnabled);
        o.put("video", videoEnabled);
        o.put("videoInfo", videoInfo);
        o.put("bitrate", bitrate);
        o.put("tracks", tracksInfo);
        return o;
    }
}
