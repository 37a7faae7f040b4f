/*
 * Immutable error value; toString joins the three fields, so code 3, message "Timeout" and no
 * status print as "3: Timeout (-1)".
 */
package model;

/** An error as the host sees it: code, message and detail code (the HTTP status or -1). */
public class ErrorDescription {

    public final int errorCode;
    public final String errorMsg;
    public final int httpStatusCode;

    public ErrorDescription(int errorCode, String errorMsg, int httpStatusCode) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.httpStatusCode = httpStatusCode;
    }

    @Override
    public String toString() {
        return errorCode + ": " + errorMsg + " (" + httpStatusCode + ")";
    }
}
