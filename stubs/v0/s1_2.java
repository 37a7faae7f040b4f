// TrackSelectionOverride (media3 common) under its built name.
package v0;

import androidx.media3.common.TrackSelectionOverride;

import java.util.List;

public final class s1_2 {
    public final TrackSelectionOverride real;
    public final List<Integer> p;

    public s1_2(TrackSelectionOverride real) {
        this.real = real;
        p = real.trackIndices;
    }

    public s1_2(q1_2 group, int trackIndex) {
        this(new TrackSelectionOverride(group.real, trackIndex));
    }
}
