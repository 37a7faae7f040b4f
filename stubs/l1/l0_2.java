// KeysExpiredException (media3 exoplayer) under its built name.
package l1;

public final class l0_2 extends Exception {
    public l0_2(String message, Throwable cause) {
        super(message, cause);
    }
}
