// DefaultRenderersFactory (media3 exoplayer) under its built name; its text renderer decodes text/vtt samples as the player's subtitle sources give them.
package f1;

import android.content.Context;
import android.os.Looper;

import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.text.TextOutput;
import androidx.media3.exoplayer.text.TextRenderer;

import java.util.ArrayList;

public final class k_2 {
    final DefaultRenderersFactory real;

    public k_2(Context context) {
        real = new DefaultRenderersFactory(context) {
            @Override
            protected void buildTextRenderers(Context context, TextOutput output, Looper looper, int mode, ArrayList<Renderer> out) {
                super.buildTextRenderers(context, output, looper, mode, out);
                for (Renderer renderer : out) {
                    if (renderer instanceof TextRenderer) ((TextRenderer) renderer).experimentalSetLegacyDecodingEnabled(true);
                }
            }
        };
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
