// DownloadRequest (media3 exoplayer offline) under its built name.
package r1;

import androidx.media3.exoplayer.offline.DownloadRequest;

public final class w_2 {
    public final DownloadRequest real;

    public w_2(DownloadRequest real) {
        this.real = real;
    }
}
