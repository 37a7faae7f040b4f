// Download (media3 exoplayer offline) under its built name: a is its request.
package r1;

import androidx.media3.exoplayer.offline.Download;

public final class c_2 {
    public final w_2 a;

    public c_2(Download real) {
        a = new w_2(real.request);
    }
}
