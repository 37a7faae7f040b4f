/*
 * A singleton over a private preferences file, always bound to the application context.
 * getInstance is synchronized and builds a new instance whenever it is asked with a different
 * application context.
 */
package state;

import android.content.Context;
import android.content.SharedPreferences;

/** What the SDK keeps on the device between runs; cleared when the SDK must start afresh. */
public class SdkState {

    private static SdkState instance;

    private final Context context;
    private final SharedPreferences prefs;

    private SdkState(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("aegis_sdk_state", Context.MODE_PRIVATE);
    }

    public static synchronized SdkState getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) instance = new SdkState(app);
        return instance;
    }

    public void clear() {
        // commit writes synchronously, so the wipe is on disk before clear returns.
        prefs.edit().clear().commit();
    }
}
