// MediaCodecRenderer (media3 exoplayer) under its built name; b_2 is its DecoderInitializationException.
package p1;

public final class o_2 {
    private o_2() {}

    /** MediaCodecRenderer.DecoderInitializationException; made by f1.m_2.convert. */
    public static final class b_2 extends Exception {
        public b_2(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
