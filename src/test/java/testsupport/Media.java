/*
 * Lets ExoPlayer find and run decoders under Robolectric. Each format gets two registrations under
 * the same name: an entry in ShadowMediaCodecList describing what the decoder accepts, and a
 * ShadowMediaCodec configuration with buffer sizes and the function that turns an input buffer
 * into output. registerCodecs has to run before a player looks up decoders.
 */
package testsupport;

import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * Shadow decoders for the formats of the test stream in src/test/resources/dash, so that a real
 * ExoPlayer renders it under Robolectric. The stream (H.264 baseline at 160x90/300 kbps and
 * 320x180/1200 kbps, AAC-LC mono at 64 kbps, 4 s in 1 s segments) was made once with Debian's ffmpeg
 * (testsrc2 and sine, libx264 -g 25, -f dash -seg_duration 1 -use_template 1 -use_timeline 0).
 * The video decoder copies its input, the audio one gives silence.
 */
public final class Media {
    private Media() {}

    /** Registers the decoders; call from each test's setup (Robolectric resets them per test). */
    public static void registerCodecs() {
        MediaFormat video = new MediaFormat();
        video.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        // ExoPlayer checks a stream's AVC profile and level against these entries; the test stream
        // is Baseline, and level 3.1 covers both of its renditions.
        CodecProfileLevel baseline = new CodecProfileLevel();
        baseline.profile = CodecProfileLevel.AVCProfileBaseline;
        baseline.level = CodecProfileLevel.AVCLevel31;
        add("OMX.test.avc.decoder", video, new CodecProfileLevel[] {baseline}, new int[] {CodecCapabilities.COLOR_FormatYUV420Flexible},
                (in, out) -> out.put(in));

        // With 16-bit mono output, 1024 samples come to the 2048 zero bytes that answer each input
        // buffer.
        MediaFormat audio = new MediaFormat();
        audio.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        // Each AAC frame decodes to 1024 silent 16-bit mono samples.
        add("OMX.test.aac.decoder", audio, new CodecProfileLevel[0], new int[0],
                (in, out) -> out.put(new byte[2048]));
    }

    /**
     * The name links the codec-list entry to the decoder configuration added at the end.
     */
    private static void add(String name, MediaFormat format, CodecProfileLevel[] levels, int[] colors,
            ShadowMediaCodec.CodecConfig.Codec codec) {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName(name)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format)
                        .setIsEncoder(false)
                        .setProfileLevels(levels)
                        .setColorFormats(colors)
                        .build())
                .build());
        // Input and output buffers are both 100,000 bytes; the video codec copies a whole input
        // into the output, which fits because the two are the same size.
        ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(100_000, 100_000, codec));
    }
}
