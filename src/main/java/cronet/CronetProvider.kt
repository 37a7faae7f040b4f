/*
 * Keeps one process-wide CronetProvider through double-checked locking over a volatile field; only
 * the first caller's context is used.
 */
package cronet

import android.content.Context
import org.chromium.net.CronetEngine

/** One Cronet engine for the process, made when first asked for. */
class CronetProvider private constructor(context: Context) {
    /**
     * The engine is built on the first read of engine, not in getInstance.
     */
    val engine: CronetEngine by lazy { CronetEngine.Builder(context.applicationContext).build() }

    companion object {
        @Volatile
        private var instance: CronetProvider? = null

        fun getInstance(context: Context): CronetProvider =
            instance ?: synchronized(this) { instance ?: CronetProvider(context).also { instance = it } }
    }
}
