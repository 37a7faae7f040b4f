/*
 * Tests crash capture and crash log upload. The first test installs a recording default handler
 * and initializes the crash handler twice. It checks that the handler is installed once with a
 * single unique work item, that every exception is handed on to the earlier handler, and that only
 * the exception whose stack passes through this package is stored as a report. The second test
 * runs the upload worker against a local server. It succeeds with no reports or with stored ones,
 * which are then removed, and it asks for a retry, keeping the report, once the server is stopped.
 */
package com.ralronia.aegis

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.ListenableWorker.Result
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.ralronia.aegis.workers.CrashLogSyncer
import offline.OfflineManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import settings.SettingsStore
import standin.StandInServer
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class CrashlyticsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val offline get() = OfflineManager.getInstance(context)

    @Test
    fun sdkCrashesAreRecordedAndHandedOn() {
        // SynchronousExecutor runs WorkManager's internal work inline, so the enqueued unique work
        // can be queried at once.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        // The previous default handler is restored in finally, so later tests get back the handler
        // they had.
        val saved = Thread.getDefaultUncaughtExceptionHandler()
        val handedOn = ArrayList<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn.add(e) }
        try {
            // as in a new process: statics outlive a Robolectric test
            VdoCrashlytics::class.java.getDeclaredField("vdoCrashlytics").apply { isAccessible = true }.set(null, null)
            val before = offline.getExceptionReports().size
            VdoCrashlytics.initialize(context)
            val handler = Thread.getDefaultUncaughtExceptionHandler()!!
            VdoCrashlytics.initialize(context)
            // A second initialize keeps the same handler, so repeated calls do not wrap handlers
            // in layers.
            assertSame(handler, Thread.getDefaultUncaughtExceptionHandler())
            assertEquals(1, WorkManager.getInstance(context).getWorkInfosForUniqueWork("VdoCrashlytics").get().size)
            val sdk = IllegalStateException("in sdk") // its stack passes through this test's package
            // Its only stack frame is in org.app, outside the SDK, so it must be handed on but not
            // recorded.
            val app = IllegalStateException("in app").apply { stackTrace = arrayOf(StackTraceElement("org.app.Main", "run", "Main.kt", 1)) }
            handler.uncaughtException(Thread.currentThread(), sdk)
            handler.uncaughtException(Thread.currentThread(), app)
            // Both exceptions reach the earlier handler, in the order they were raised.
            assertEquals(listOf(sdk, app), handedOn)
            val reports = offline.getExceptionReports()
            // Only the SDK crash adds a report.
            assertEquals(before + 1, reports.size)
            assertTrue(reports.last().contains("in sdk"))
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(saved)
        }
    }

    @Test
    fun syncerUploadsRecordsOrRetries() {
        val server = StandInServer.start(Files.createTempDirectory("www").toFile())
        SettingsStore.setApiBaseUrl(context, server.baseUrl())
        // Removes reports left from earlier runs, so the counts below start from zero.
        offline.removeExceptionReports(offline.getExceptionReports().size)
        val syncer = { TestListenableWorkerBuilder.from(context, CrashLogSyncer::class.java).build().startWork().get() }
        // With nothing stored, the worker still succeeds.
        assertEquals(Result.success(), syncer())
        offline.reportException(IllegalStateException("first"), null, false)
        offline.reportException(IllegalStateException("second"), "info", true)
        assertEquals(Result.success(), syncer())
        // Both reports arrive in one request to /crash; single fails if more than one was sent.
        val sent = server.received("/crash").single()
        assertTrue(sent.contains("first") && sent.contains("second"))
        assertEquals(0, offline.getExceptionReports().size)
        offline.reportException(IllegalStateException("third"), null, false)
        // With the server stopped, the upload fails, the worker asks for a retry, and the stored
        // report stays.
        server.stop()
        assertEquals(Result.retry(), syncer())
        assertEquals(1, offline.getExceptionReports().size)
    }
}
