// ClippingMediaSource (media3 exoplayer) under its built name: bounds in ms, Long.MIN_VALUE for no end.
package t1;

import androidx.media3.common.C;
import androidx.media3.exoplayer.source.ClippingMediaSource;

public final class e_2 extends c0_2 {
    public e_2(c0_2 source, long startMs, long endMs) {
        super(new ClippingMediaSource(source.real, startMs * 1000,
                endMs == Long.MIN_VALUE ? C.TIME_END_OF_SOURCE : endMs * 1000));
    }
}
