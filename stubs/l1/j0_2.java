// FrameworkMediaDrm (media3 exoplayer) under its built name; d is its DEFAULT_PROVIDER.
package l1;

import androidx.media3.exoplayer.drm.FrameworkMediaDrm;
import androidx.media3.exoplayer.drm.UnsupportedDrmException;

import java.util.UUID;
import java.util.function.Function;

public final class j0_2 extends f0_2 {
    public static final Function<UUID, f0_2> d =
            uuid -> new f0_2(FrameworkMediaDrm.DEFAULT_PROVIDER.acquireExoMediaDrm(uuid));

    private j0_2(FrameworkMediaDrm real) {
        super(real);
    }

    public static j0_2 C(UUID uuid) throws u0_2 {
        try {
            return new j0_2(FrameworkMediaDrm.newInstance(uuid));
        } catch (UnsupportedDrmException e) {
            throw (u0_2) f1.m_2.convert(e);
        }
    }

    public void D(String key, String value) {
        real.setPropertyString(key, value);
    }
}
