/*
 * Keeps per-video playback positions, licence refresh marks and a queue of exception reports in
 * one private SharedPreferences file, through a single instance bound to the application context.
 * Positions are stored as "saveTime:position" under "pos_" keys and licence marks as JSON under
 * "lic_" keys. Reports form one JSON array under "exceptions", oldest first. A sender reads the
 * queue with getExceptionReports and then drops the number it sent with removeExceptionReports, so
 * reports added in between are kept.
 */
package offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * What the player keeps on the device (SharedPreferences): playback positions with the time they
 * were saved, offline licence refreshes, and exception reports waiting to be sent.
 */
public class OfflineManager {

    private static OfflineManager instance;

    private final Context context;
    private final SharedPreferences prefs;

    private OfflineManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("aegis_offline", Context.MODE_PRIVATE);
    }

    public static synchronized OfflineManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A new instance is made only when the application context differs, so all callers share
        // one preferences handle.
        if (instance == null || instance.context != app) instance = new OfflineManager(app);
        return instance;
    }

    /** Saves the position (ms, as text) of a video with the current time. */
    public void savePosition(String id, String pos) {
        // apply writes in the background. For example, a save at time 1000 of position "42000"
        // stores "1000:42000".
        prefs.edit().putString("pos_" + id, System.currentTimeMillis() + ":" + pos).apply();
    }

    /** The saved position and when it was saved, or null. */
    public Pair<String, Date> getStoredPosition(String id) {
        String value = prefs.getString("pos_" + id, null);
        if (value == null) return null;
        // The save time is all digits, so the first colon is always the separator, and a position
        // that holds colons stays whole.
        int split = value.indexOf(':');
        return Pair.create(value.substring(split + 1), new Date(Long.parseLong(value.substring(0, split))));
    }

    /** Saves the position only when none is saved yet. */
    public void storeInitialPosition(String id, String pos) {
        // A later savePosition still overwrites whatever this stored.
        if (!prefs.contains("pos_" + id)) savePosition(id, pos);
    }

    /**
     * Records that the offline licence of the video was used and is due for renewal, with the time
     * and whether playback stopped.
     */
    public void refreshLicense(String mediaId, boolean onStop) {
        try {
            // Each call replaces the previous mark for the video, so only the latest time and
            // onStop flag remain.
            prefs.edit().putString("lic_" + mediaId, new JSONObject()
                    .put("time", System.currentTimeMillis()).put("onStop", onStop).toString()).apply();
        } catch (JSONException e) {
            Log.e("OfflineManager", "licence refresh", e);
        }
    }

    /** Stores a report of the exception (time, handled, info, stack trace) until it is sent. */
    public synchronized void reportException(Throwable e, String info, boolean handled) {
        try {
            JSONArray reports = reports();
            reports.put(new JSONObject().put("time", System.currentTimeMillis()).put("handled", handled)
                    .put("info", info).put("stackTrace", Log.getStackTraceString(e)));
            // commit writes before returning, unlike the apply calls above. The methods that
            // rewrite the array are synchronized, so a read-modify-write cannot lose a report.
            prefs.edit().putString("exceptions", reports.toString()).commit();
        } catch (JSONException ex) {
            Log.e("OfflineManager", "exception report", ex);
        }
    }

    public synchronized List<String> getExceptionReports() {
        List<String> list = new ArrayList<>();
        JSONArray reports = reports();
        // Each report comes back as its own JSON text, oldest first.
        for (int i = 0; i < reports.length(); i++) list.add(reports.optJSONObject(i).toString());
        return list;
    }

    /** Drops the oldest count reports. */
    public synchronized void removeExceptionReports(int count) {
        JSONArray reports = reports();
        JSONArray kept = new JSONArray();
        // A count of 0 keeps everything, and a count at or past the length empties the queue; with
        // five reports, count 2 keeps the last three.
        for (int i = count; i < reports.length(); i++) kept.put(reports.opt(i));
        prefs.edit().putString("exceptions", kept.toString()).commit();
    }

    private JSONArray reports() {
        try {
            // Missing or unreadable stored text gives an empty array, which the next write then
            // replaces.
            return new JSONArray(prefs.getString("exceptions", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
