// Metadata (media3 common) under its built name.
package x0;

import androidx.media3.common.Metadata;

public final class d_2 {
    public final Metadata real;

    public d_2(Metadata real) {
        this.real = real;
    }
}
