// DefaultDrmSessionManager (media3 exoplayer) and its Builder under their built names.
package l1;

import android.os.Looper;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.drm.MediaDrmCallback;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

import java.util.UUID;
import java.util.function.Function;

public final class h_2 implements x_2 {
    private final DefaultDrmSessionManager real;

    private h_2(DefaultDrmSessionManager real) {
        this.real = real;
    }

    public void F(int mode, byte[] offlineLicenseKeySetId) {
        real.setMode(mode, offlineLicenseKeySetId);
    }

    @Override
    public void prepare() {
        real.prepare();
    }

    @Override
    public void release() {
        real.release();
    }

    @Override
    public void setPlayer(Looper playbackLooper, PlayerId playerId) {
        real.setPlayer(playbackLooper, playerId);
    }

    @Override
    public DrmSessionReference preacquireSession(DrmSessionEventListener.EventDispatcher dispatcher, Format format) {
        return real.preacquireSession(dispatcher, format);
    }

    @Override
    public DrmSession acquireSession(DrmSessionEventListener.EventDispatcher dispatcher, Format format) {
        return real.acquireSession(dispatcher, format);
    }

    @Override
    public int getCryptoType(Format format) {
        return real.getCryptoType(format);
    }

    /** DefaultDrmSessionManager.Builder. */
    public static final class b_2 {
        private final DefaultDrmSessionManager.Builder real = new DefaultDrmSessionManager.Builder();

        public b_2 g(UUID uuid, Function<UUID, f0_2> provider) {
            real.setUuidAndExoMediaDrmProvider(uuid, id -> provider.apply(id).real);
            return this;
        }

        public b_2 c(LoadErrorHandlingPolicy policy) {
            real.setLoadErrorHandlingPolicy(policy);
            return this;
        }

        public h_2 a(MediaDrmCallback callback) {
            return new h_2(real.build(callback));
        }
    }
}
