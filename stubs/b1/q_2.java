// HttpDataSource (media3 datasource) exceptions under their built names; made by f1.m_2.convert.
package b1;

public final class q_2 {
    private q_2() {}

    /** HttpDataSource.HttpDataSourceException: p is the request. */
    public static class c_2 extends java.io.IOException {
        public final o_2 p;

        public c_2(String message, Throwable cause, o_2 dataSpec) {
            super(message, cause);
            p = dataSpec;
        }
    }

    /** HttpDataSource.InvalidResponseCodeException: r is the HTTP status. */
    public static final class e_2 extends c_2 {
        public final int r;

        public e_2(String message, Throwable cause, o_2 dataSpec, int responseCode) {
            super(message, cause, dataSpec);
            r = responseCode;
        }
    }
}
