// CacheDataSource (media3 datasource) under its built name; c_3 is its Factory.
package c1;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.cache.CacheDataSource;

public final class c_2 {
    private c_2() {}

    /** CacheDataSource.Factory. */
    public static final class c_3 implements b1.g_2.a_2 {
        public final CacheDataSource.Factory real;

        public c_3(CacheDataSource.Factory real) {
            this.real = real;
        }

        @Override
        public DataSource createDataSource() {
            return real.createDataSource();
        }
    }
}
