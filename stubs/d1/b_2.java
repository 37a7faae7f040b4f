// CronetDataSource (media3 datasource-cronet) under its built name; b_3 is its Factory.
package d1;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.cronet.CronetDataSource;

import java.util.concurrent.Executor;

import org.chromium.net.CronetEngine;

public final class b_2 {
    private b_2() {}

    /** CronetDataSource.Factory. */
    public static final class b_3 implements b1.g_2.a_2 {
        private final CronetDataSource.Factory real;

        public b_3(CronetEngine engine, Executor executor) {
            real = new CronetDataSource.Factory(engine, executor);
        }

        @Override
        public DataSource createDataSource() {
            return real.createDataSource();
        }
    }
}
