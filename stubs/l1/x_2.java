// DrmSessionManager (media3 exoplayer) under its built name.
package l1;

public interface x_2 extends androidx.media3.exoplayer.drm.DrmSessionManager {}
