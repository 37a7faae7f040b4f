// DefaultHttpDataSource (media3 datasource) under its built name; b_2 is its Factory.
package b1;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultHttpDataSource;

public final class m_2 {
    private m_2() {}

    /** DefaultHttpDataSource.Factory. */
    public static final class b_2 implements g_2.a_2 {
        private final DefaultHttpDataSource.Factory real = new DefaultHttpDataSource.Factory();

        public b_2 d(String userAgent) {
            real.setUserAgent(userAgent);
            return this;
        }

        @Override
        public DataSource createDataSource() {
            return real.createDataSource();
        }
    }
}
