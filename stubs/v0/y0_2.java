// Player (media3 common) under its built name: the listener interface and the types its callbacks name.
package v0;

public final class y0_2 {
    private y0_2() {}

    /** Player.Listener; f1.o_2.K delivers B, D, G, H, T, Y, u and w. */
    public interface d_2 {
    default void B(x0_2 playbackParameters) {}
    default void D(a2_2 videoSize) {}
    default void G(boolean playWhenReady, int reason) {}
    default void H(x0.d_2 metadata) {}
    default void T(x1_2 tracks) {}
    default void Y(v0_2 e) {}
    default void u(boolean isLoading) {}
    default void w(int state) {}
    default void C(int volume, boolean muted) {}
    default void F() {}
    default void I(int width, int height) {}
    default void K(boolean isLoading) {}
    default void W(q_2 deviceInfo) {}
    default void a(boolean skipSilenceEnabled) {}
    default void a0(y0_2 player, c_2 events) {}
    default void c0(m1_2 timeline, int reason) {}
    default void d0(e_2 oldPosition, e_2 newPosition, int reason) {}
    default void e0(v0_2 error) {}
    default void g0(m0_2 mediaMetadata) {}
    default void i(java.util.List list) {}
    default void i0(c0_2 mediaItem, int reason) {}
    default void j0(b_2 commands) {}
    default void o(boolean playWhenReady, int playbackState) {}
    default void p(int playbackSuppressionReason) {}
    default void r(boolean isPlaying) {}
    default void s(int repeatMode) {}
    default void y(o0_2 mediaMetadata) {}
    }

    /** Player.Commands. */
    public static final class b_2 {}

    /** Player.Events. */
    public static final class c_2 {}

    /** Player.PositionInfo. */
    public static final class e_2 {}
}
