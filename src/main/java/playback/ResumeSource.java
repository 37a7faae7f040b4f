/*
 * Names where a start position came from; getCode returns each constant's fixed int for reporting.
 */
package playback;

/** Where the start position came from, as reported to analytics. */
public enum ResumeSource {
    NONE(0), CLIENT(1), SERVER(2), SDK(3);

    private final int code;

    ResumeSource(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
