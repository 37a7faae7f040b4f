package storage;

import java.nio.charset.StandardCharsets;

/** What a finished download keeps beside its media. */
public final class DownloadStatus {

    private DownloadStatus() {
    }

    /** The JSON saved with the download request (captions, cast config), or "". */
    public static String getDrmData(r1.c_2 download) {
        byte[] data = download.a.real.data;
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }
}
