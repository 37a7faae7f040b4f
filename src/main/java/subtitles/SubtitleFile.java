/*
 * Keeps the list it is given without copying it; getCaptions returns that same list object.
 */
package subtitles;

import java.util.List;

import caption.Caption;

/** The captions of one subtitle file, in file order. */
public class SubtitleFile {

    private final List<Caption> captions;

    public SubtitleFile(List<Caption> captions) {
        this.captions = captions;
    }

    public List<Caption> getCaptions() {
        return captions;
    }
}
