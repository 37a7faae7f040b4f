// ExoMediaDrm (media3 exoplayer) under its built name.
package l1;

import androidx.media3.exoplayer.drm.ExoMediaDrm;

public class f0_2 {
    public final ExoMediaDrm real;

    public f0_2(ExoMediaDrm real) {
        this.real = real;
    }
}
