// HttpMediaDrmCallback (media3 exoplayer) under its built name; a failure's cause reaches the caller as its built type.
package l1;

import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback;
import androidx.media3.exoplayer.drm.MediaDrmCallback;
import androidx.media3.exoplayer.drm.MediaDrmCallbackException;

import java.util.UUID;

public final class k0_2 implements MediaDrmCallback {
    private final HttpMediaDrmCallback real;

    public k0_2(String licenseUrl, boolean forceDefaultLicenseUrl, b1.g_2.a_2 dataSourceFactory) {
        real = new HttpMediaDrmCallback(licenseUrl, forceDefaultLicenseUrl, dataSourceFactory);
    }

    @Override
    public Response executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws MediaDrmCallbackException {
        try {
            return real.executeProvisionRequest(uuid, request);
        } catch (MediaDrmCallbackException e) {
            throw converted(e);
        }
    }

    @Override
    public Response executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws MediaDrmCallbackException {
        try {
            return real.executeKeyRequest(uuid, request);
        } catch (MediaDrmCallbackException e) {
            throw converted(e);
        }
    }

    private static MediaDrmCallbackException converted(MediaDrmCallbackException e) {
        return new MediaDrmCallbackException(e.dataSpec, e.uriAfterRedirects, e.responseHeaders, e.bytesLoaded,
                f1.m_2.convert(e.getCause()));
    }
}
