// MediaLoadData (media3 exoplayer) under its built name: a data type, b track type.
package t1;

import androidx.media3.exoplayer.source.MediaLoadData;

public final class x_2 {
    public final int a;
    public final int b;

    public x_2(MediaLoadData real) {
        a = real.dataType;
        b = real.trackType;
    }
}
