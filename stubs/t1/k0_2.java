// MediaSourceEventListener (media3 exoplayer) under its built name; t1.c0_2.j delivers Q, V and b0.
package t1;

public interface k0_2 {
    default void Q(int windowIndex, c0_2.b_2 mediaPeriodId, u_2 loadEventInfo, x_2 mediaLoadData) {}
    default void V(int windowIndex, c0_2.b_2 mediaPeriodId, u_2 loadEventInfo, x_2 mediaLoadData) {}
    default void b0(int windowIndex, c0_2.b_2 mediaPeriodId, u_2 loadEventInfo, x_2 mediaLoadData, java.io.IOException error, boolean wasCanceled) {}
    default void L(int windowIndex, c0_2.b_2 mediaPeriodId, x_2 mediaLoadData) {}
    default void N(int windowIndex, c0_2.b_2 mediaPeriodId, x_2 mediaLoadData) {}
    default void Z(int windowIndex, c0_2.b_2 mediaPeriodId, u_2 loadEventInfo, x_2 mediaLoadData) {}
}
