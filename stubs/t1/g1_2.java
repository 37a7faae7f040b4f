// TrackGroupArray (media3 exoplayer) under its built name.
package t1;

import androidx.media3.exoplayer.source.TrackGroupArray;

public final class g1_2 {
    private final TrackGroupArray real;
    public final int o;

    public g1_2(TrackGroupArray real) {
        this.real = real;
        o = real.length;
    }

    public v0.q1_2 b(int index) {
        return new v0.q1_2(real.get(index));
    }
}
