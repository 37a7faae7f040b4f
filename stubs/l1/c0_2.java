// DummyExoMediaDrm (media3 exoplayer) under its built name.
package l1;

import androidx.media3.exoplayer.drm.DummyExoMediaDrm;

public final class c0_2 extends f0_2 {
    public c0_2() {
        super(new DummyExoMediaDrm());
    }
}
