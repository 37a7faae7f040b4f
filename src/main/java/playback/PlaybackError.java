/*
 * Bundles one playback failure: a numeric code, its message and an ErrorInfo, all set once by the
 * constructor.
 */
package playback;

/** An error code with its message and details. */
public class PlaybackError {

    public final int code;
    public final String message;
    public final ErrorInfo info;

    public PlaybackError(int code, String message, ErrorInfo info) {
        this.code = code;
        this.message = message;
        this.info = info;
    }
}
