// DrmSessionEventListener (media3 exoplayer) under its built name; t1.c0_2.n delivers M, O, S, U, f0 and k0.
package l1;

import androidx.media3.exoplayer.drm.DrmSessionEventListener;

public interface v_2 {
    default void M(int windowIndex, t1.c0_2.b_2 mediaPeriodId) {}
    default void O(int windowIndex, t1.c0_2.b_2 mediaPeriodId) {}
    default void S(int windowIndex, t1.c0_2.b_2 mediaPeriodId) {}
    default void U(int windowIndex, t1.c0_2.b_2 mediaPeriodId) {}
    default void f0(int windowIndex, t1.c0_2.b_2 mediaPeriodId, Exception error) {}
    default void k0(int windowIndex, t1.c0_2.b_2 mediaPeriodId, int state) {}
    default void P(int windowIndex, t1.c0_2.b_2 mediaPeriodId) {}

    /** DrmSessionEventListener.EventDispatcher. */
    class a_2 extends DrmSessionEventListener.EventDispatcher {}
}
