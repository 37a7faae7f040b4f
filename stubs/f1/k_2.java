// DefaultRenderersFactory (media3 exoplayer) under its built name.
package f1;

import android.content.Context;

import androidx.media3.exoplayer.DefaultRenderersFactory;

public final class k_2 {
    final DefaultRenderersFactory real;

    public k_2(Context context) {
        real = new DefaultRenderersFactory(context);
    }

    public k_2 i() {
        real.forceEnableMediaCodecAsynchronousQueueing();
        return this;
    }

    public k_2 k(int extensionRendererMode) {
        real.setExtensionRendererMode(extensionRendererMode);
        return this;
    }
}
