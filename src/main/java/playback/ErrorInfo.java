/*
 * Immutable error detail; toString puts source, detail code and URL on one line separated by
 * spaces, and the details on the next, printing "null" for absent values.
 */
package playback;

/**
 * Details of an error: where it arose, the HTTP status (detailCode, -1 if none), the request URL
 * and a stack trace or message.
 */
public class ErrorInfo {

    public final String source;
    public final int detailCode;
    public final String url;
    public final String details;

    public ErrorInfo(String source, int detailCode, String url, String details) {
        this.source = source;
        this.detailCode = detailCode;
        this.url = url;
        this.details = details;
    }

    @Override
    public String toString() {
        return source + " " + detailCode + " " + url + "\n" + details;
    }
}
