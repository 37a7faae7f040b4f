// DefaultDataSource (media3 datasource) under its built name; a_2 is its Factory.
package b1;

import android.content.Context;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;

public final class l_2 {
    private l_2() {}

    /** DefaultDataSource.Factory. */
    public static final class a_2 implements g_2.a_2 {
        private final DefaultDataSource.Factory real;

        public a_2(Context context, DataSource.Factory baseFactory) {
            real = new DefaultDataSource.Factory(context, baseFactory);
        }

        @Override
        public DataSource createDataSource() {
            return real.createDataSource();
        }
    }
}
