// Default (no-op) bodies of MediaSourceEventListener callbacks under their built names.
package t1;

public final class d0_2 {
    public static void b(k0_2 listener, int windowIndex, c0_2.b_2 mediaPeriodId, x_2 mediaLoadData) {}
    public static void a(k0_2 listener, int windowIndex, c0_2.b_2 mediaPeriodId, x_2 mediaLoadData) {}
}
