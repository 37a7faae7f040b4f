// LoadEventInfo (media3 exoplayer) under its built name: b is the request.
package t1;

import androidx.media3.exoplayer.source.LoadEventInfo;

public final class u_2 {
    public final b1.o_2 b;

    public u_2(LoadEventInfo real) {
        b = new b1.o_2(real.dataSpec);
    }
}
