// SingleSampleMediaSource (media3 exoplayer) under its built name; b_2 is its Factory.
package t1;

import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.source.SingleSampleMediaSource;

public final class d1_2 {
    private d1_2() {}

    /** SingleSampleMediaSource.Factory. */
    public static final class b_2 {
        private final SingleSampleMediaSource.Factory real;

        public b_2(DataSource.Factory dataSourceFactory) {
            real = new SingleSampleMediaSource.Factory(dataSourceFactory);
        }

        public c0_2 a(v0.c0_2.k_2 subtitle, long durationUs) {
            return new c0_2(real.createMediaSource(subtitle.real, durationUs));
        }
    }
}
