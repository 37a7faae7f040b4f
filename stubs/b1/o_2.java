// DataSpec (media3 datasource) under a built name (the code reads only its uri, a).
package b1;

import android.net.Uri;

import androidx.media3.datasource.DataSpec;

public final class o_2 {
    public final DataSpec real;
    public final Uri a;

    public o_2(DataSpec real) {
        this.real = real;
        a = real.uri;
    }

    @Override
    public String toString() {
        return real.toString();
    }
}
