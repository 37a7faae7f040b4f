// MediaCodecInfo (media3 exoplayer) under its built name.
package p1;

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;

public final class n_2 {
    private final MediaCodecInfo real;

    n_2(MediaCodecInfo real) {
        this.real = real;
    }

    public boolean o(v0.w_2 format) {
        // The context is read only for AC-4 audio; the player asks about video formats.
        return real.isFormatSupported(null, format.real);
    }

    public boolean w(int width, int height, double frameRate) {
        return real.isVideoSizeAndRateSupportedV21(width, height, frameRate);
    }
}
