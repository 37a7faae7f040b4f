// AnalyticsListener (media3 exoplayer analytics) under its built name; f1.o_2.I delivers U and v.
package g1;

public interface c_2 {
    default void U(a_2 eventTime, String out, long initializedTimestampMs, long initializationDurationMs) {}
    default void v(a_2 eventTime, String out, long initializedTimestampMs, long initializationDurationMs) {}
    default void A(a_2 eventTime, v0.w_2 format) {}
    default void B(a_2 eventTime, int windowIndex) {}
    default void C(a_2 eventTime, v0.m0_2 mediaItem) {}
    default void E(a_2 eventTime, Exception e) {}
    default void F(a_2 eventTime, v0.x0_2 playbackParameters) {}
    default void G(a_2 eventTime) {}
    default void H(a_2 eventTime, Object output, long renderTimeMs) {}
    default void I(a_2 eventTime, v0.q_2 flags) {}
    default void J(a_2 eventTime, boolean shuffleModeEnabled, int reason) {}
    default void K(a_2 eventTime, t1.u_2 loadEventInfo, t1.x_2 mediaLoadData) {}
    default void L(a_2 eventTime) {}
    default void M(a_2 eventTime, String decoderName, long initializedTimestampMs) {}
    default void N(a_2 eventTime, long bytesLoaded) {}
    default void O(a_2 eventTime, Exception audioSinkError) {}
    default void P(a_2 eventTime, Exception videoCodecError) {}
    default void Q(a_2 eventTime, v0.v0_2 playbackError) {}
    default void S(a_2 eventTime, int state) {}
    default void T(a_2 eventTime, java.util.List list) {}
    default void V(a_2 eventTime) {}
    default void W(a_2 eventTime, v0.a2_2 videoSize) {}
    default void X(a_2 eventTime, t1.u_2 loadEventInfo, t1.x_2 mediaLoadData) {}
    default void Y(a_2 eventTime, boolean isLoading) {}
    default void Z(a_2 eventTime) {}
    default void a(a_2 eventTime, v0.w_2 audioFormat, f1.g_2 decoderReuseEvaluation) {}
    default void a0(a_2 eventTime) {}
    default void b(a_2 eventTime, boolean skipSilenceEnabled) {}
    default void b0(a_2 eventTime) {}
    default void c(a_2 eventTime, t1.u_2 loadEventInfo, t1.x_2 mediaLoadData) {}
    default void c0(a_2 eventTime, int audioSessionId, boolean enabled) {}
    default void d(a_2 eventTime, f1.f_2 decoderCounters) {}
    default void d0(a_2 eventTime, v0.y0_2.e_2 oldPosition, v0.y0_2.e_2 newPosition, int reason) {}
    default void e0(a_2 eventTime, v0.x1_2 tracks) {}
    default void f0(a_2 eventTime, int droppedFrames, long elapsedMs) {}
    default void g(a_2 eventTime, v0.c0_2 mediaItem, int reason) {}
    default void g0(a_2 eventTime, f1.f_2 decoderCounters) {}
    default void h(a_2 eventTime, int bufferedDurationMs) {}
    default void h0(a_2 eventTime, boolean playWhenReady, int playbackState) {}
    default void i(a_2 eventTime, t1.u_2 loadEventInfo, t1.x_2 mediaLoadData, java.io.IOException error, boolean wasCanceled) {}
    default void i0(a_2 eventTime, String audioCodec) {}
    default void j(a_2 eventTime, boolean isLoading) {}
    default void j0(a_2 eventTime, v0.o0_2 mediaMetadata) {}
    default void k(a_2 eventTime, t1.x_2 mediaLoadData) {}
    default void k0(a_2 eventTime, int repeatMode) {}
    default void l(a_2 eventTime, t1.x_2 mediaLoadData) {}
    default void l0(a_2 eventTime, String decoderName, long initializationDurationMs) {}
    default void m(a_2 eventTime, v0.w_2 audioFormat) {}
    default void m0(a_2 eventTime, int playbackState) {}
    default void n(a_2 eventTime, v0.w_2 videoFormat, f1.g_2 decoderReuseEvaluation) {}
    default void n0(a_2 eventTime, Exception audioDecoderError) {}
    default void o(a_2 eventTime, v0.v0_2 playbackError) {}
    default void o0(a_2 eventTime, f1.f_2 decoderCounters) {}
    default void p(a_2 eventTime, int width, int height) {}
    default void p0(a_2 eventTime, String videoCodec) {}
    default void q(a_2 eventTime) {}
    default void q0(a_2 eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {}
    default void r(a_2 eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {}
    default void s(a_2 eventTime, f1.f_2 decoderCounters) {}
    default void t(a_2 eventTime, long totalProcessingOffsetUs, int frameCount) {}
    default void u(a_2 eventTime, x0.d_2 metadata) {}
    default void w(v0.y0_2 player, b_2 events) {}
    default void x(a_2 eventTime, v0.y0_2.b_2 commands) {}
    default void y(a_2 eventTime, boolean isPlaying) {}
    default void z(a_2 eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {}

    /** EventTime. */
    final class a_2 {}

    /** Events. */
    final class b_2 {}
}
