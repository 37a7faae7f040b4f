// MetadataOutput (media3 exoplayer) under its built name: H receives each real onMetadata.
package w1;

import androidx.media3.common.Metadata;
import androidx.media3.exoplayer.metadata.MetadataOutput;

public interface d_2 extends MetadataOutput {
    void H(x0.d_2 metadata);

    @Override
    default void onMetadata(Metadata metadata) {
        H(new x0.d_2(metadata));
    }
}
