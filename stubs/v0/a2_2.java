// VideoSize (media3 common) under its built name.
package v0;

import androidx.media3.common.VideoSize;

public final class a2_2 {
    public final int o;
    public final int p;
    public final float r;

    public a2_2(VideoSize real) {
        o = real.width;
        p = real.height;
        r = real.pixelWidthHeightRatio;
    }
}
