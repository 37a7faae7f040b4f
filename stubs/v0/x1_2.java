// Tracks (media3 common) and its Group under their built names.
package v0;

import androidx.media3.common.Tracks;

import java.util.ArrayList;
import java.util.List;

public final class x1_2 {
    public final Tracks real;

    public x1_2(Tracks real) {
        this.real = real;
    }

    public com.google.common.collect.u_2<a_2> b() {
        List<a_2> groups = new ArrayList<>();
        for (Tracks.Group group : real.getGroups()) groups.add(new a_2(group));
        return new com.google.common.collect.u_2<>(groups);
    }

    /** Tracks.Group. */
    public static final class a_2 {
        public final Tracks.Group real;

        public a_2(Tracks.Group real) {
            this.real = real;
        }

        public boolean f() {
            return real.isSelected();
        }

        public boolean h(int trackIndex) {
            return real.isTrackSelected(trackIndex);
        }

        public q1_2 b() {
            return new q1_2(real.getMediaTrackGroup());
        }

        public int d() {
            return real.getType();
        }
    }
}
