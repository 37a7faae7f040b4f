/*
 * Immutable track description whose identity is its id alone. equals and hashCode ignore every
 * other field, so two Track objects with the same id match in sets and maps.
 */
package model;

import java.io.Serializable;

/**
 * A selectable track. The id encodes the renderer, group and track index (see util.Logger);
 * CAPTIONS_OFF and AUTO_QUALITY are choices, not tracks.
 */
public class Track implements Serializable {

    /**
     * equals and readResolve recognise these two choices by the ids -1 and -2 alone; CAPTIONS_OFF
     * has type 3 (text) and AUTO_QUALITY type 2 (video).
     */
    public static final Track CAPTIONS_OFF = new Track(-1, 3, 0, null, 0, 0, null);
    public static final Track AUTO_QUALITY = new Track(-2, 2, 0, null, 0, 0, null);

    public final int id;
    /** 1 audio, 2 video, 3 text. */
    public final int type;
    public final int bitrate;
    public final String codec;
    public final int width;
    public final int height;
    public final String language;

    public Track(int id, int type, int bitrate, String codec, int width, int height, String language) {
        this.id = id;
        this.type = type;
        this.bitrate = bitrate;
        this.codec = codec;
        this.width = width;
        this.height = height;
        this.language = language;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Track && ((Track) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /** Keeps CAPTIONS_OFF and AUTO_QUALITY the same objects after a round trip. */
    private Object readResolve() {
        return id == CAPTIONS_OFF.id ? CAPTIONS_OFF : id == AUTO_QUALITY.id ? AUTO_QUALITY : this;
    }
}
