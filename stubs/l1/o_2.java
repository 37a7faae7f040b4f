// Default (no-op) bodies of DrmSessionEventListener callbacks under their built names.
package l1;

public final class o_2 {
    public static void b(v_2 listener, int windowIndex, t1.c0_2.b_2 mediaPeriodId) {}
    public static void a(v_2 listener, int windowIndex, t1.c0_2.b_2 mediaPeriodId) {}
    public static void g(v_2 listener, int windowIndex, t1.c0_2.b_2 mediaPeriodId) {}
    public static void c(v_2 listener, int windowIndex, t1.c0_2.b_2 mediaPeriodId) {}
    public static void f(v_2 listener, int windowIndex, t1.c0_2.b_2 mediaPeriodId, Exception error) {}
    public static void e(v_2 listener, int windowIndex, t1.c0_2.b_2 mediaPeriodId, int state) {}
    public static void d(v_2 listener, int windowIndex, t1.c0_2.b_2 mediaPeriodId) {}
}
