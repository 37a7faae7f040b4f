/*
 * Both values are final and set only by the constructor, so a ServerTime never changes after the
 * licence response is read.
 */
package playback;

/**
 * Resume point from the licence response: the position in ms, and how old (ms) a position stored
 * on the device may be before this one wins (0: any age).
 */
public class ServerTime {

    public final long position;
    public final long maxAgeMs;

    public ServerTime(long position, long maxAgeMs) {
        this.position = position;
        this.maxAgeMs = maxAgeMs;
    }
}
