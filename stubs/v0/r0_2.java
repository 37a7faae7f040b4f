// ParserException (media3 common) under its built name; made from the real one by f1.m_2.convert.
package v0;

public class r0_2 extends java.io.IOException {
    public r0_2(String message, Throwable cause) {
        super(message, cause);
    }
}
