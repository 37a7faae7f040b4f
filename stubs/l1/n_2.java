// DrmSession (media3 exoplayer) under its built name; a_2 is its DrmSessionException.
package l1;

public final class n_2 {
    private n_2() {}

    /** DrmSession.DrmSessionException. */
    public static final class a_2 extends java.io.IOException {
        public a_2(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
