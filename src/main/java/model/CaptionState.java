/*
 * Immutable holder: the constructor stores each value as given, with no checks, and the views read
 * the public fields, which nothing can change afterwards.
 */
package model;

/** What the caption and title views show for the loaded video. */
public class CaptionState {

    /** 2 for offline playback, 1 when streaming. */
    public final int mode;
    public final String contentId;
    public final String title;
    public final String description;
    /** Duration in ms. */
    public final int duration;

    public CaptionState(int mode, String contentId, String title, String description, int duration) {
        this.mode = mode;
        this.contentId = contentId;
        this.title = title;
        this.description = description;
        this.duration = duration;
    }
}
