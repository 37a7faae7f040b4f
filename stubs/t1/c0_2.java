// MediaSource (media3 exoplayer) under its built name; delivers the real source and DRM events to the built listeners.
package t1;

import android.os.Handler;

import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.Map;

public class c0_2 {
    public final MediaSource real;
    private final Map<l1.v_2, DrmSessionEventListener> drmListeners = new IdentityHashMap<>();

    public c0_2(MediaSource real) {
        this.real = real;
    }

    public void j(Handler handler, final k0_2 listener) {
        real.addEventListener(handler, new MediaSourceEventListener() {
            @Override
            public void onLoadStarted(int window, MediaSource.MediaPeriodId id, LoadEventInfo info, MediaLoadData data, int retryCount) {
                listener.Q(window, b_2.of(id), new u_2(info), new x_2(data));
            }

            @Override
            public void onLoadCanceled(int window, MediaSource.MediaPeriodId id, LoadEventInfo info, MediaLoadData data) {
                listener.V(window, b_2.of(id), new u_2(info), new x_2(data));
            }

            @Override
            public void onLoadError(int window, MediaSource.MediaPeriodId id, LoadEventInfo info, MediaLoadData data, IOException error, boolean wasCanceled) {
                listener.b0(window, b_2.of(id), new u_2(info), new x_2(data), (IOException) f1.m_2.convert(error), wasCanceled);
            }
        });
    }

    public void n(Handler handler, final l1.v_2 listener) {
        DrmSessionEventListener forward = new DrmSessionEventListener() {
            @Override
            public void onDrmKeysRemoved(int window, MediaSource.MediaPeriodId id) {
                listener.M(window, b_2.of(id));
            }

            @Override
            public void onDrmKeysLoaded(int window, MediaSource.MediaPeriodId id) {
                listener.O(window, b_2.of(id));
            }

            @Override
            public void onDrmSessionReleased(int window, MediaSource.MediaPeriodId id) {
                listener.S(window, b_2.of(id));
            }

            @Override
            public void onDrmKeysRestored(int window, MediaSource.MediaPeriodId id) {
                listener.U(window, b_2.of(id));
            }

            @Override
            public void onDrmSessionManagerError(int window, MediaSource.MediaPeriodId id, Exception error) {
                listener.f0(window, b_2.of(id), (Exception) f1.m_2.convert(error));
            }

            @Override
            public void onDrmSessionAcquired(int window, MediaSource.MediaPeriodId id, int state) {
                listener.k0(window, b_2.of(id), state);
            }
        };
        drmListeners.put(listener, forward);
        real.addDrmEventListener(handler, forward);
    }

    public void l(l1.v_2 listener) {
        DrmSessionEventListener forward = drmListeners.remove(listener);
        if (forward != null) real.removeDrmEventListener(forward);
    }

    /** MediaSource.MediaPeriodId. */
    public static final class b_2 {
        private b_2() {
        }

        static b_2 of(MediaSource.MediaPeriodId real) {
            return real == null ? null : new b_2();
        }
    }
}
