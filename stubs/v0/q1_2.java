// TrackGroup (media3 common) under its built name; equal when the real groups are equal.
package v0;

import androidx.media3.common.TrackGroup;

public final class q1_2 {
    public final TrackGroup real;
    public final int o;

    public q1_2(TrackGroup real) {
        this.real = real;
        o = real.length;
    }

    public w_2 c(int index) {
        return new w_2(real.getFormat(index));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof q1_2 && real.equals(((q1_2) other).real);
    }

    @Override
    public int hashCode() {
        return real.hashCode();
    }
}
