// UnsupportedDrmException (media3 exoplayer) under its built name: o is the reason.
package l1;

public final class u0_2 extends Exception {
    public final int o;

    public u0_2(String message, Throwable cause, int reason) {
        super(message, cause);
        o = reason;
    }
}
