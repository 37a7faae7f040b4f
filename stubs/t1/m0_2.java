// MergingMediaSource (media3 exoplayer) under its built name.
package t1;

import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MergingMediaSource;

public final class m0_2 extends c0_2 {
    public m0_2(c0_2... sources) {
        super(new MergingMediaSource(reals(sources)));
    }

    private static MediaSource[] reals(c0_2[] sources) {
        MediaSource[] reals = new MediaSource[sources.length];
        for (int i = 0; i < sources.length; i++) reals[i] = sources[i].real;
        return reals;
    }
}
