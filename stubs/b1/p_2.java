// FileDataSource (media3 datasource) exception under its built name; made by f1.m_2.convert.
package b1;

public final class p_2 {
    private p_2() {}

    /** FileDataSource.FileDataSourceException. */
    public static final class c_2 extends java.io.IOException {
        public c_2(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
