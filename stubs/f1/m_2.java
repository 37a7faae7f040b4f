// ExoPlaybackException (media3 exoplayer) under its built name; convert is the one place real causes become built types.
package f1;

import androidx.media3.common.ParserException;
import androidx.media3.common.PlaybackException;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.FileDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.KeysExpiredException;
import androidx.media3.exoplayer.drm.MediaDrmCallbackException;
import androidx.media3.exoplayer.drm.UnsupportedDrmException;
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer;

public final class m_2 extends v0.v0_2 {
    /** 0 source, 1 renderer, 2 unexpected (the real type). */
    public final int w;

    private m_2(String message, Throwable cause, int type) {
        super(message, cause);
        w = type;
    }

    public Exception m() {
        return (Exception) getCause();
    }

    public Exception l() {
        return (Exception) getCause();
    }

    public Exception n() {
        return (Exception) getCause();
    }

    /** The player error as the built listener receives it. */
    public static v0.v0_2 of(PlaybackException error) {
        Throwable cause = convert(error.getCause());
        v0.v0_2 built = error instanceof ExoPlaybackException
                ? new m_2(error.getMessage(), cause, ((ExoPlaybackException) error).type)
                : new v0.v0_2(error.getMessage(), cause);
        built.setStackTrace(error.getStackTrace());
        return built;
    }

    /** The real exception as its built type, with its causes converted; other types are kept as they are. */
    public static Throwable convert(Throwable t) {
        if (t == null) return null;
        String message = t.getMessage();
        Throwable built;
        if (t instanceof HttpDataSource.InvalidResponseCodeException) {
            HttpDataSource.InvalidResponseCodeException e = (HttpDataSource.InvalidResponseCodeException) t;
            built = new b1.q_2.e_2(message, convert(t.getCause()), spec(e.dataSpec), e.responseCode);
        } else if (t instanceof HttpDataSource.HttpDataSourceException) {
            built = new b1.q_2.c_2(message, convert(t.getCause()), spec(((HttpDataSource.HttpDataSourceException) t).dataSpec));
        } else if (t instanceof FileDataSource.FileDataSourceException) {
            built = new b1.p_2.c_2(message, convert(t.getCause()));
        } else if (t instanceof ParserException) {
            built = new v0.r0_2(message, convert(t.getCause()));
        } else if (t instanceof DrmSession.DrmSessionException) {
            built = new l1.n_2.a_2(message, convert(t.getCause()));
        } else if (t instanceof MediaDrmCallbackException) {
            built = new l1.n0_2(message, convert(t.getCause()));
        } else if (t instanceof KeysExpiredException) {
            built = new l1.l0_2(message, convert(t.getCause()));
        } else if (t instanceof UnsupportedDrmException) {
            built = new l1.u0_2(message, convert(t.getCause()), ((UnsupportedDrmException) t).reason);
        } else if (t instanceof MediaCodecRenderer.DecoderInitializationException) {
            built = new p1.o_2.b_2(message, convert(t.getCause()));
        } else {
            return t;
        }
        built.setStackTrace(t.getStackTrace());
        return built;
    }

    private static b1.o_2 spec(DataSpec dataSpec) {
        return dataSpec == null ? null : new b1.o_2(dataSpec);
    }
}
