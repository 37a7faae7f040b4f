/*
 * Installs a process-wide uncaught-exception hook that records SDK-related crashes through
 * OfflineManager, and schedules a periodic CrashLogSyncer job on WorkManager. The companion's
 * initialize creates the single instance only once. The instance's init block wraps whatever
 * default handler was set before it, so crash handling already in place still runs after the crash
 * is recorded.
 */
package com.ralronia.aegis

import android.content.Context
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.ralronia.aegis.workers.CrashLogSyncer
import offline.OfflineManager
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess

class VdoCrashlytics private constructor(context: Context) {
    init {
        val defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            val stackTrace = Log.getStackTraceString(e)
            // only crashes passing through the SDK are recorded
            if (stackTrace.contains("com.ralronia.aegis")) {
                OfflineManager.getInstance(context)
                    .reportException(e,null,false)
            }
            // Passes the crash on to the earlier handler; if none was set, the process ends with
            // exit code 2.
            defaultUncaughtExceptionHandler?.uncaughtException(t, e) ?: exitProcess(2)
        }
    }

    companion object {
        private const val TAG = "VdoCrashlytics"
        /**
         * Only set by initialize; once it is non-null, later calls install no second handler and
         * enqueue no second job.
         */
        private var vdoCrashlytics: VdoCrashlytics? = null
        /**
         * In minutes. PERIODIC_FLEX works out to 120 * 1 / 8 = 15, so each run may happen in the
         * last 15 minutes of its 120-minute period.
         */
        private const val PERIODIC_INTERVAL: Long = 120

        // flex interval is set to 1/8th of the periodic interval
        private const val PERIODIC_FLEX: Long = PERIODIC_INTERVAL * 1 / 8

        /**
         * Initialize the crashlytics infra for the SDK
         * @param context the context object from the app(preferably application context to avoid leaks)
         */
        @JvmStatic
        fun initialize(context: Context) {
            // initialize VdoCrashlytics if this hasn't been set before
            if (vdoCrashlytics == null) {
                vdoCrashlytics =
                    VdoCrashlytics(context)
                val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
                val request: PeriodicWorkRequest =
                    PeriodicWorkRequest.Builder(
                        CrashLogSyncer::class.java,
                        PERIODIC_INTERVAL,
                        TimeUnit.MINUTES,
                        PERIODIC_FLEX,
                        TimeUnit.MINUTES
                    )
                        .setConstraints(constraints)
                        .setInitialDelay(15, TimeUnit.MINUTES)
                        .setBackoffCriteria(BackoffPolicy.LINEAR, PERIODIC_INTERVAL, TimeUnit.MINUTES)
                        .build()
                // KEEP leaves an already enqueued job with this name untouched, so calling
                // initialize again in a new process does not restart the schedule.
                WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                    TAG,
                    ExistingPeriodicWorkPolicy.KEEP,request
                )
            }
        }
    }
}
