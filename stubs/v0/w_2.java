// Format (media3 common) under its built name, with the fields the player reads.
package v0;

import androidx.media3.common.Format;

public final class w_2 {
    public final Format real;
    public final String p;
    public final int v;
    public final String z;
    public final int E;
    public final int F;
    public final float G;

    public w_2(Format real) {
        this.real = real;
        p = real.language;
        v = real.bitrate;
        z = real.sampleMimeType;
        E = real.width;
        F = real.height;
        G = real.frameRate;
    }
}
