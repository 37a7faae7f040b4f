// PlaybackParameters (media3 common) under its built name.
package v0;

import androidx.media3.common.PlaybackParameters;

public final class x0_2 {
    public static final x0_2 r = new x0_2(PlaybackParameters.DEFAULT);
    public final PlaybackParameters real;
    public final float o;

    public x0_2(PlaybackParameters real) {
        this.real = real;
        o = real.speed;
    }

    public x0_2(float speed, float pitch) {
        this(new PlaybackParameters(speed, pitch));
    }
}
