/*
 * One eagerly created singleton holds a volatile debug tag, so a write on one thread is seen by
 * readers on others; reset sets it back to null.
 */
package sdk;

/** State the SDK keeps for the process: the debug tag the licence server sets. */
public class SdkManager {

    private static final SdkManager INSTANCE = new SdkManager();

    private volatile String debugTag;

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    public void setDebugTag(String tag) {
        debugTag = tag;
    }

    /** Forgets what the SDK has kept, as after a fresh start. */
    public void reset() {
        debugTag = null;
    }
}
