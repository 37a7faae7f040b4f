// DefaultLoadControl (media3 exoplayer) and its Builder under their built names.
package f1;

import androidx.media3.exoplayer.DefaultLoadControl;

public final class i_2 {
    final DefaultLoadControl real;

    private i_2(DefaultLoadControl real) {
        this.real = real;
    }

    /** DefaultLoadControl.Builder. */
    public static final class a_2 {
        private final DefaultLoadControl.Builder real = new DefaultLoadControl.Builder();

        public a_2 b(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs) {
            real.setBufferDurationsMs(minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs);
            return this;
        }

        public i_2 a() {
            return new i_2(real.build());
        }
    }
}
