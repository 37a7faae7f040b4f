// AdaptiveTrackSelection (media3 exoplayer) under its built name; b_2 is its Factory.
package x1;

import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection;

public final class a_2 {
    private a_2() {}

    /** AdaptiveTrackSelection.Factory. */
    public static final class b_2 {
        final AdaptiveTrackSelection.Factory real = new AdaptiveTrackSelection.Factory();
    }
}
