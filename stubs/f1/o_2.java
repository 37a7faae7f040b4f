// ExoPlayer (media3 exoplayer) and its Builder under their built names; delivers real player and analytics callbacks to the built listeners.
package f1;

import android.content.Context;
import android.view.SurfaceView;

import androidx.media3.common.Format;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

public final class o_2 {
    private final ExoPlayer real;

    private o_2(ExoPlayer real) {
        this.real = real;
    }

    public void K(final v0.y0_2.d_2 listener) {
        real.addListener(new Player.Listener() {
            @Override
            public void onPlaybackParametersChanged(PlaybackParameters parameters) {
                listener.B(new v0.x0_2(parameters));
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                listener.D(new v0.a2_2(videoSize));
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                listener.G(playWhenReady, reason);
            }

            @Override
            public void onMetadata(Metadata metadata) {
                listener.H(new x0.d_2(metadata));
            }

            @Override
            public void onTracksChanged(Tracks tracks) {
                listener.T(new v0.x1_2(tracks));
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                listener.Y(m_2.of(error));
            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                listener.u(isLoading);
            }

            @Override
            public void onPlaybackStateChanged(int state) {
                listener.w(state);
            }
        });
    }

    public void I(final g1.c_2 listener) {
        if (listener instanceof g1.q1_2) {
            real.addAnalyticsListener(((g1.q1_2) listener).real);
            return;
        }
        real.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
                listener.U(new g1.c_2.a_2(), decoderName, initializedTimestampMs, initializationDurationMs);
            }

            @Override
            public void onAudioDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
                listener.v(new g1.c_2.a_2(), decoderName, initializedTimestampMs, initializationDurationMs);
            }
        });
    }

    public void G(SurfaceView surfaceView) {
        real.setVideoSurfaceView(surfaceView);
    }

    public void e(boolean playWhenReady) {
        real.setPlayWhenReady(playWhenReady);
    }

    public void z(int repeatMode) {
        real.setRepeatMode(repeatMode);
    }

    public void H(t1.c0_2 mediaSource, boolean resetPosition) {
        real.setMediaSource(mediaSource.real, resetPosition);
    }

    public void h() {
        real.prepare();
    }

    public int l() {
        return real.getPlaybackState();
    }

    public boolean c() {
        return real.getPlayWhenReady();
    }

    public v0.x1_2 u() {
        return new v0.x1_2(real.getCurrentTracks());
    }

    public long q() {
        return real.getBufferedPosition();
    }

    public long n() {
        return real.getCurrentPosition();
    }

    public v0.w_2 t() {
        Format format = real.getVideoFormat();
        return format == null ? null : new v0.w_2(format);
    }

    public int F() {
        return real.getRendererCount();
    }

    public int J(int rendererIndex) {
        return real.getRendererType(rendererIndex);
    }

    public void i(v0.x0_2 parameters) {
        real.setPlaybackParameters(parameters.real);
    }

    public v0.x0_2 d() {
        return new v0.x0_2(real.getPlaybackParameters());
    }

    public long m() {
        return real.getDuration();
    }

    public void s(long positionMs) {
        real.seekTo(positionMs);
    }

    public void stop() {
        real.stop();
    }

    public void release() {
        real.release();
    }

    /** ExoPlayer.Builder. */
    public static final class b_2 {
        private final ExoPlayer.Builder real;

        public b_2(Context context, k_2 renderersFactory) {
            real = new ExoPlayer.Builder(context, renderersFactory.real);
        }

        public b_2 o(x1.m_2 trackSelector) {
            real.setTrackSelector(trackSelector.real);
            return this;
        }

        public b_2 n(i_2 loadControl) {
            real.setLoadControl(loadControl.real);
            return this;
        }

        public o_2 g() {
            return new o_2(real.build());
        }
    }
}
