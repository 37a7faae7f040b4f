// PlaybackStatsListener (media3 exoplayer analytics) under its built name; f1.o_2.I adds the real one.
package g1;

import androidx.media3.exoplayer.analytics.PlaybackStats;
import androidx.media3.exoplayer.analytics.PlaybackStatsListener;

public final class q1_2 implements c_2 {
    public final PlaybackStatsListener real;

    public q1_2(boolean keepHistory, PlaybackStatsListener.Callback callback) {
        real = new PlaybackStatsListener(keepHistory, callback);
    }

    public PlaybackStats s0() {
        return real.getPlaybackStats();
    }
}
