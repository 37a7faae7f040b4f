/*
 * Immutable, serializable record of one caption file. DrmUtils.getCaptionFiles builds it from a
 * download's data and fills label with the language and kind with "subtitles" when they are
 * absent.
 */
package model;

import java.io.Serializable;

/** A side-loaded caption file (WebVTT) of the video. */
public class CaptionTrack implements Serializable {

    /**
     * For downloads this holds the saved file's path, which is also the key of the pair DrmUtils
     * returns.
     */
    private final String url;
    private final String language;
    private final int selectionFlags;
    private final String label;
    private final String kind;

    public CaptionTrack(String url, String language, int selectionFlags, String label, String kind) {
        this.url = url;
        this.language = language;
        this.selectionFlags = selectionFlags;
        this.label = label;
        this.kind = kind;
    }

    public String getUrl() {
        return url;
    }

    public String getLanguage() {
        return language;
    }

    /** Media3 selection flags: 1 is the default track. */
    public int getSelectionFlags() {
        return selectionFlags;
    }

    public String getLabel() {
        return label;
    }

    public String getKind() {
        return kind;
    }
}
