/*
 * A callback pair: a start reports the session and its id, and an end reports the session and an
 * int state.
 */
package volumizer

/**
 * Told when a cast session of type [T] starts or ends.
 */
interface CastSessionListener<T> {
    fun onSessionStarted(session: T, sessionId: String)

    fun onSessionEnded(session: T, sessionState: Int)
}
