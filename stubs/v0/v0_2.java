// PlaybackException (media3 common) under its built name; made from the real one by f1.m_2.of.
package v0;

public class v0_2 extends Exception {
    public v0_2(String message, Throwable cause) {
        super(message, cause);
    }
}
