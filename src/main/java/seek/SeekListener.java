/*
 * A single-method callback that gets the target position in milliseconds.
 */
package seek;

/** Asked to seek to a restored position (ms) when the host wants to confirm it first. */
public interface SeekListener {
    void onSeek(long position);
}
