// Default (no-op) bodies of AnalyticsListener callbacks under their built names.
package g1;

public final class b_2 {
    public static void j0(c_2 listener, c_2.a_2 eventTime, v0.w_2 format) {}
    public static void Z(c_2 listener, c_2.a_2 eventTime, int windowIndex) {}
    public static void J(c_2 listener, c_2.a_2 eventTime, v0.m0_2 mediaItem) {}
    public static void a(c_2 listener, c_2.a_2 eventTime, Exception e) {}
    public static void M(c_2 listener, c_2.a_2 eventTime, v0.x0_2 playbackParameters) {}
    public static void u(c_2 listener, c_2.a_2 eventTime) {}
    public static void V(c_2 listener, c_2.a_2 eventTime, Object output, long renderTimeMs) {}
    public static void p(c_2 listener, c_2.a_2 eventTime, v0.q_2 flags) {}
    public static void S(c_2 listener, c_2.a_2 eventTime, boolean shuffleModeEnabled, int reason) {}
    public static void E(c_2 listener, c_2.a_2 eventTime, t1.u_2 loadEventInfo, t1.x_2 mediaLoadData) {}
    public static void y(c_2 listener, c_2.a_2 eventTime) {}
    public static void b(c_2 listener, c_2.a_2 eventTime, String decoderName, long initializedTimestampMs) {}
    public static void i(c_2 listener, c_2.a_2 eventTime, long bytesLoaded) {}
    public static void j(c_2 listener, c_2.a_2 eventTime, Exception audioSinkError) {}
    public static void c0(c_2 listener, c_2.a_2 eventTime, Exception videoCodecError) {}
    public static void P(c_2 listener, c_2.a_2 eventTime, v0.v0_2 playbackError) {}
    public static void N(c_2 listener, c_2.a_2 eventTime, int state) {}
    public static void n(c_2 listener, c_2.a_2 eventTime, java.util.List list) {}
    public static void R(c_2 listener, c_2.a_2 eventTime) {}
    public static void m0(c_2 listener, c_2.a_2 eventTime, v0.a2_2 videoSize) {}
    public static void D(c_2 listener, c_2.a_2 eventTime, t1.u_2 loadEventInfo, t1.x_2 mediaLoadData) {}
    public static void X(c_2 listener, c_2.a_2 eventTime, boolean isLoading) {}
    public static void v(c_2 listener, c_2.a_2 eventTime) {}
    public static void h(c_2 listener, c_2.a_2 eventTime, v0.w_2 audioFormat, f1.g_2 decoderReuseEvaluation) {}
    public static void s(c_2 listener, c_2.a_2 eventTime) {}
    public static void H(c_2 listener, c_2.a_2 eventTime, boolean skipSilenceEnabled) {}
    public static void W(c_2 listener, c_2.a_2 eventTime) {}
    public static void G(c_2 listener, c_2.a_2 eventTime, t1.u_2 loadEventInfo, t1.x_2 mediaLoadData) {}
    public static void q(c_2 listener, c_2.a_2 eventTime, int audioSessionId, boolean enabled) {}
    public static void g0(c_2 listener, c_2.a_2 eventTime, f1.f_2 decoderCounters) {}
    public static void U(c_2 listener, c_2.a_2 eventTime, v0.y0_2.e_2 oldPosition, v0.y0_2.e_2 newPosition, int reason) {}
    public static void a0(c_2 listener, c_2.a_2 eventTime, v0.x1_2 tracks) {}
    public static void z(c_2 listener, c_2.a_2 eventTime, int droppedFrames, long elapsedMs) {}
    public static void I(c_2 listener, c_2.a_2 eventTime, v0.c0_2 mediaItem, int reason) {}
    public static void e(c_2 listener, c_2.a_2 eventTime, f1.f_2 decoderCounters) {}
    public static void T(c_2 listener, c_2.a_2 eventTime, int bufferedDurationMs) {}
    public static void L(c_2 listener, c_2.a_2 eventTime, boolean playWhenReady, int playbackState) {}
    public static void F(c_2 listener, c_2.a_2 eventTime, t1.u_2 loadEventInfo, t1.x_2 mediaLoadData, java.io.IOException error, boolean wasCanceled) {}
    public static void d(c_2 listener, c_2.a_2 eventTime, String audioCodec) {}
    public static void B(c_2 listener, c_2.a_2 eventTime, boolean isLoading) {}
    public static void K(c_2 listener, c_2.a_2 eventTime, v0.o0_2 mediaMetadata) {}
    public static void b0(c_2 listener, c_2.a_2 eventTime, t1.x_2 mediaLoadData) {}
    public static void w(c_2 listener, c_2.a_2 eventTime, int repeatMode) {}
    public static void r(c_2 listener, c_2.a_2 eventTime, t1.x_2 mediaLoadData) {}
    public static void d0(c_2 listener, c_2.a_2 eventTime, String decoderName, long initializationDurationMs) {}
    public static void g(c_2 listener, c_2.a_2 eventTime, v0.w_2 audioFormat) {}
    public static void O(c_2 listener, c_2.a_2 eventTime, int playbackState) {}
    public static void k0(c_2 listener, c_2.a_2 eventTime, v0.w_2 videoFormat, f1.g_2 decoderReuseEvaluation) {}
    public static void x(c_2 listener, c_2.a_2 eventTime, Exception audioDecoderError) {}
    public static void Q(c_2 listener, c_2.a_2 eventTime, v0.v0_2 playbackError) {}
    public static void h0(c_2 listener, c_2.a_2 eventTime, f1.f_2 decoderCounters) {}
    public static void Y(c_2 listener, c_2.a_2 eventTime, int width, int height) {}
    public static void f0(c_2 listener, c_2.a_2 eventTime, String videoCodec) {}
    public static void t(c_2 listener, c_2.a_2 eventTime) {}
    public static void k(c_2 listener, c_2.a_2 eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {}
    public static void l0(c_2 listener, c_2.a_2 eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {}
    public static void f(c_2 listener, c_2.a_2 eventTime, f1.f_2 decoderCounters) {}
    public static void i0(c_2 listener, c_2.a_2 eventTime, long totalProcessingOffsetUs, int frameCount) {}
    public static void o(c_2 listener, c_2.a_2 eventTime, x0.d_2 metadata) {}
    public static void A(c_2 listener, v0.y0_2 player, c_2.b_2 events) {}
    public static void l(c_2 listener, c_2.a_2 eventTime, v0.y0_2.b_2 commands) {}
    public static void C(c_2 listener, c_2.a_2 eventTime, boolean isPlaying) {}
    public static void m(c_2 listener, c_2.a_2 eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {}
}
