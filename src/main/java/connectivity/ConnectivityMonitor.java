/*
 * Watches the ADB_ENABLED global setting through a ContentObserver and calls the listener's
 * onBlocked whenever a check finds the value 1. start registers the observer and checks at once;
 * stop unregisters it and drops the listener.
 */
package connectivity;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * The debug monitor: tells its listener to block playback when USB debugging is on, checked on
 * start and whenever the setting changes until stop.
 */
public class ConnectivityMonitor {

    public interface Listener {
        void onBlocked();
    }

    private final Context context;
    private Listener listener;
    /**
     * Callbacks go through a main-looper Handler, so change checks run on the main thread.
     */
    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            check();
        }
    };

    public ConnectivityMonitor(Context context) {
        this.context = context;
    }

    public void start(Listener listener) {
        this.listener = listener;
        context.getContentResolver().registerContentObserver(
                Settings.Global.getUriFor(Settings.Global.ADB_ENABLED), false, observer);
        // Checking right after registering reports a setting that was already on before start.
        check();
    }

    public void stop() {
        // Clearing the listener first means a check that is still pending calls nobody.
        listener = null;
        context.getContentResolver().unregisterContentObserver(observer);
    }

    private void check() {
        Listener l = listener;
        // A missing setting reads as 0, and only exactly 1 blocks; each change seen while the
        // value stays 1 calls onBlocked again.
        if (l != null && Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1) {
            l.onBlocked();
        }
    }
}
