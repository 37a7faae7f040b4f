// Stand-in for the Google Cast framework's CastContext and its Task: one shared context whose session manager holds the stand-in device's session.
package castframework

import android.content.Context
import java.util.concurrent.Executor

class CastContext private constructor() {
    val sessionManager = CastSessionManager()

    companion object {
        private val shared = CastContext()

        /** The task completes when [executor] runs the load it is handed. */
        fun getSharedInstance(context: Context, executor: Executor): CastTask<CastContext> {
            val task = CastTask<CastContext>()
            executor.execute { task.complete(shared) }
            return task
        }

        fun getSharedInstance(): CastContext = shared
    }
}

class CastTask<T> {
    private var result: T? = null
    private var done = false
    private val listeners = ArrayList<(T) -> Unit>()

    fun addOnSuccessListener(listener: (T) -> Unit): CastTask<T> {
        // Runs the listener at once on the calling thread, unlike a Play services Task, which
        // calls it on the main thread.
        if (done) listener(result as T) else listeners.add(listener)
        return this
    }

    internal fun complete(value: T) {
        result = value
        done = true
        listeners.forEach { it(value) }
        listeners.clear()
    }
}
