/*
 * A static helper that cannot be instantiated; it turns a download request's stored data bytes
 * into UTF-8 text.
 */
package storage;

import androidx.media3.exoplayer.offline.Download;

import java.nio.charset.StandardCharsets;

/** What a finished download keeps beside its media. */
public final class DownloadStatus {

    private DownloadStatus() {
    }

    /** The JSON saved with the download request (captions, cast config), or "". */
    public static String getDrmData(Download download) {
        byte[] data = download.request.data;
        // A request saved without data gives an empty string, never null.
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }
}
