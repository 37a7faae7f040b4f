/*
 * Holds only the renewable code list; the private constructor keeps the class from being
 * instantiated.
 */
package model;

/** Error codes the player answers with one retry for fresh licence keys. */
public final class SupportedFormats {

    /** Keys could not be restored (6186) or expired (6187). */
    public static final Integer[] RENEWABLE_ERROR_CODES = {6186, 6187};

    private SupportedFormats() {
    }
}
