// DefaultTrackSelector (media3 exoplayer) with its Parameters and their Builder under their built names.
package x1;

import android.content.Context;

import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;

import java.util.HashMap;
import java.util.Map;

public final class m_2 {
    public final DefaultTrackSelector real;

    public m_2(Context context, a_2.b_2 trackSelectionFactory) {
        real = new DefaultTrackSelector(context, trackSelectionFactory.real);
    }

    public d_2 J() {
        return new d_2(real.getParameters());
    }

    public d_2.a_2 E() {
        return new d_2.a_2(real.buildUponParameters());
    }

    public void f0(d_2 parameters) {
        real.setParameters(parameters.real);
    }

    public void g0(d_2.a_2 builder) {
        real.setParameters(builder.real);
    }

    public u_2.a_2 m() {
        MappingTrackSelector.MappedTrackInfo info = real.getCurrentMappedTrackInfo();
        return info == null ? null : new u_2.a_2(info);
    }

    /** DefaultTrackSelector.Parameters: K force lowest bitrate, L force highest, M overrides. */
    public static final class d_2 {
        final DefaultTrackSelector.Parameters real;
        public final boolean K;
        public final boolean L;
        public final Map<v0.q1_2, v0.s1_2> M = new HashMap<>();

        d_2(DefaultTrackSelector.Parameters real) {
            this.real = real;
            K = real.forceLowestBitrate;
            L = real.forceHighestSupportedBitrate;
            for (Map.Entry<TrackGroup, TrackSelectionOverride> e : real.overrides.entrySet()) {
                M.put(new v0.q1_2(e.getKey()), new v0.s1_2(e.getValue()));
            }
        }

        public a_2 B() {
            return new a_2(real.buildUpon());
        }

        /** DefaultTrackSelector.Parameters.Builder. */
        public static final class a_2 {
            final DefaultTrackSelector.Parameters.Builder real;

            a_2(DefaultTrackSelector.Parameters.Builder real) {
                this.real = real;
            }

            public d_2 B() {
                return new d_2(real.build());
            }

            public a_2 E0(String language) {
                real.setPreferredTextLanguage(language);
                return this;
            }

            public a_2 C0(int maxVideoBitrate) {
                real.setMaxVideoBitrate(maxVideoBitrate);
                return this;
            }

            public a_2 B0(boolean forceLowestBitrate) {
                real.setForceLowestBitrate(forceLowestBitrate);
                return this;
            }

            public a_2 A0(boolean forceHighestBitrate) {
                real.setForceHighestSupportedBitrate(forceHighestBitrate);
                return this;
            }

            public a_2 H0(int rendererIndex, boolean disabled) {
                real.setRendererDisabled(rendererIndex, disabled);
                return this;
            }

            public a_2 C(int trackType) {
                real.clearOverridesOfType(trackType);
                return this;
            }

            public a_2 g0(v0.s1_2 override) {
                real.setOverrideForType(override.real);
                return this;
            }
        }
    }
}
