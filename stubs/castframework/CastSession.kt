// Stand-in for the Google Cast framework's CastSession, CastDevice and SessionManager: the connected stand-in device, its volume and media client.
package castframework

import volumizer.CastSessionListener

class CastDevice(val friendlyName: String?)

class CastSession(val castDevice: CastDevice?, val remoteMediaClient: RemoteMediaClient?) {
    fun interface Listener {
        fun onVolumeChanged()
    }

    private val listeners = ArrayList<Listener>()

    /** The device volume, 0.0 to 1.0. */
    var volume: Double = 0.5
        set(value) {
            // Clamps the level and notifies at once; in the Cast SDK, setVolume is a request to
            // the receiver, and onVolumeChanged follows only when the receiver reports the new
            // level.
            field = value.coerceIn(0.0, 1.0)
            listeners.toList().forEach { it.onVolumeChanged() }
        }

    fun addCastListener(listener: Listener) { listeners.add(listener) }

    fun removeCastListener(listener: Listener) { listeners.remove(listener) }
}

class CastSessionManager {
    private var session: CastSession? = null
    private val listeners = ArrayList<Pair<CastSessionListener<CastSession>, Class<*>>>()

    fun getCurrentSession(): CastSession? = session

    val currentCastSession: CastSession? get() = session

    @Suppress("UNCHECKED_CAST")
    fun <T : CastSession> addListener(listener: CastSessionListener<T>, sessionClass: Class<T>) {
        listeners.add(Pair(listener as CastSessionListener<CastSession>, sessionClass))
    }

    fun <T : CastSession> removeListener(listener: CastSessionListener<T>, sessionClass: Class<T>) {
        listeners.removeAll { it.first === listener && it.second == sessionClass }
    }

    /** The device side: a sender connects. */
    fun startSession(newSession: CastSession, sessionId: String) {
        session = newSession
        listeners.toList().filter { it.second.isInstance(newSession) }.forEach { it.first.onSessionStarted(newSession, sessionId) }
    }

    /** The device side: the session ends. */
    fun endCurrentSession() {
        val ended = session ?: return
        session = null
        listeners.toList().filter { it.second.isInstance(ended) }.forEach { it.first.onSessionEnded(ended, 0) }
    }
}
