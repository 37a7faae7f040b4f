// LocalBroadcastManager (androidx localbroadcastmanager) under its built name.
package t0;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class a_2 {
    private final LocalBroadcastManager real;

    private a_2(LocalBroadcastManager real) {
        this.real = real;
    }

    public static a_2 b(Context context) {
        return new a_2(LocalBroadcastManager.getInstance(context));
    }

    public boolean d(Intent intent) {
        return real.sendBroadcast(intent);
    }
}
