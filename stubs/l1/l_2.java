// DefaultDrmSessionManagerProvider (media3 exoplayer) under its built name.
package l1;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManagerProvider;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;

public final class l_2 implements DrmSessionManagerProvider {
    private final DefaultDrmSessionManagerProvider real = new DefaultDrmSessionManagerProvider();

    @Override
    public DrmSessionManager get(MediaItem mediaItem) {
        return real.get(mediaItem);
    }
}
