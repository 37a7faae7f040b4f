// DownloadHelper (media3 exoplayer offline) under its built name.
package r1;

import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.offline.DownloadHelper;

public final class n_2 {
    private n_2() {}

    public static t1.c0_2 n(w_2 request, DataSource.Factory dataSourceFactory, l1.x_2 drmSessionManager) {
        return new t1.c0_2(DownloadHelper.createMediaSource(request.real, dataSourceFactory, drmSessionManager));
    }
}
