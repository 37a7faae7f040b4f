// Default (no-op) bodies of Player.Listener callbacks under their built names.
package v0;

public final class a1_2 {
    public static void e(y0_2.d_2 listener, int volume, boolean muted) {}
    public static void w(y0_2.d_2 listener, int width, int height) {}
    public static void h(y0_2.d_2 listener, boolean isLoading) {}
    public static void d(y0_2.d_2 listener, q_2 deviceInfo) {}
    public static void v(y0_2.d_2 listener, boolean skipSilenceEnabled) {}
    public static void f(y0_2.d_2 listener, y0_2 player, y0_2.c_2 events) {}
    public static void x(y0_2.d_2 listener, m1_2 timeline, int reason) {}
    public static void t(y0_2.d_2 listener, y0_2.e_2 oldPosition, y0_2.e_2 newPosition, int reason) {}
    public static void q(y0_2.d_2 listener, v0_2 error) {}
    public static void k(y0_2.d_2 listener, m0_2 mediaMetadata) {}
    public static void b(y0_2.d_2 listener, java.util.List list) {}
    public static void j(y0_2.d_2 listener, c0_2 mediaItem, int reason) {}
    public static void a(y0_2.d_2 listener, y0_2.b_2 commands) {}
    public static void r(y0_2.d_2 listener, boolean playWhenReady, int playbackState) {}
    public static void p(y0_2.d_2 listener, int playbackSuppressionReason) {}
    public static void i(y0_2.d_2 listener, boolean isPlaying) {}
    public static void s(y0_2.d_2 listener, int repeatMode) {}
    public static void l(y0_2.d_2 listener, o0_2 mediaMetadata) {}
}
