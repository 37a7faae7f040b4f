// MappingTrackSelector (media3 exoplayer) under its built name; a_2 is its MappedTrackInfo.
package x1;

import androidx.media3.exoplayer.trackselection.MappingTrackSelector;

public final class u_2 {
    private u_2() {}

    /** MappingTrackSelector.MappedTrackInfo. */
    public static final class a_2 {
        private final MappingTrackSelector.MappedTrackInfo real;

        a_2(MappingTrackSelector.MappedTrackInfo real) {
            this.real = real;
        }

        public int d() {
            return real.getRendererCount();
        }

        public t1.g1_2 f(int rendererIndex) {
            return new t1.g1_2(real.getTrackGroups(rendererIndex));
        }

        public int g(int rendererIndex, int groupIndex, int trackIndex) {
            return real.getTrackSupport(rendererIndex, groupIndex, trackIndex);
        }
    }
}
