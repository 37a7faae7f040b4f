// OfflineLicenseHelper (media3 exoplayer) under its built name.
package l1;

import android.util.Pair;

import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.OfflineLicenseHelper;

public final class t0_2 {
    private final OfflineLicenseHelper real;

    private t0_2(OfflineLicenseHelper real) {
        this.real = real;
    }

    public static t0_2 p(String licenseUrl, DataSource.Factory dataSourceFactory, v_2.a_2 eventDispatcher) {
        return new t0_2(OfflineLicenseHelper.newWidevineInstance(licenseUrl, dataSourceFactory, eventDispatcher));
    }

    public Pair<Long, Long> j(byte[] offlineLicenseKeySetId) throws DrmSession.DrmSessionException {
        return real.getLicenseDurationRemainingSec(offlineLicenseKeySetId);
    }

    public void s() {
        real.release();
    }
}
