// MediaCodecSelector (media3 exoplayer) under its built name; a is its DEFAULT.
package p1;

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import java.util.ArrayList;
import java.util.List;

public final class q_2 {
    public static final q_2 a = new q_2(MediaCodecSelector.DEFAULT);
    private final MediaCodecSelector real;

    private q_2(MediaCodecSelector real) {
        this.real = real;
    }

    public List<n_2> a(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder)
            throws MediaCodecUtil.DecoderQueryException {
        List<n_2> decoders = new ArrayList<>();
        for (MediaCodecInfo info : real.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder)) {
            decoders.add(new n_2(info));
        }
        return decoders;
    }
}
