// MediaDrmCallbackException (media3 exoplayer) under its built name.
package l1;

public final class n0_2 extends java.io.IOException {
    public n0_2(String message, Throwable cause) {
        super(message, cause);
    }
}
