/*
 * Single-method callback that receives each batch of cues as an array.
 */
package playback;

import cues.SubtitleCue;

/** Gets the subtitle cues that come with an offline session. */
public interface CueListener {
    void onCues(SubtitleCue[] cues);
}
