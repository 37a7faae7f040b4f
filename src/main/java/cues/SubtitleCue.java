/*
 * Plain value holder: all three fields are public and final, and the constructor sets them once
 * without checks.
 */
package cues;

/** A timed text cue (start and end in ms) that comes with an offline session. */
public class SubtitleCue {

    public final long startTime;
    public final long endTime;
    public final String text;

    public SubtitleCue(long startTime, long endTime, String text) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.text = text;
    }
}
