/*
 * WorkManager job that posts every stored crash record in one JSON array and deletes the records
 * only after a 2xx reply. Any I/O failure or other status asks WorkManager to retry, and the
 * records are kept.
 */
package com.ralronia.aegis.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import offline.OfflineManager
import settings.SettingsStore
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** Sends the crash records that VdoCrashlytics stored to the crash-log endpoint. */
class CrashLogSyncer(context: Context, workerParameters: WorkerParameters) : Worker(context, workerParameters) {
    override fun doWork(): Result {
        val offlineManager = OfflineManager.getInstance(applicationContext)
        val reports = offlineManager.getExceptionReports()
        // With nothing stored, it succeeds without opening a connection.
        if (reports.isEmpty()) return Result.success()
        try {
            val url = URL(SettingsStore.getApiBaseUrl(applicationContext).trimEnd('/') + "/crash/logs")
            val connection = url.openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                // the records are JSON objects; they go as one array
                connection.outputStream.use { it.write(reports.joinToString(",", "[", "]").toByteArray()) }
                if (connection.responseCode !in 200..299) return Result.retry()
            } finally {
                // Also runs on the retry return, so the connection is closed on every path.
                connection.disconnect()
            }
        } catch (e: IOException) {
            return Result.retry()
        }
        // Passes the count taken before sending, which is the number of records in the body that
        // was sent.
        offlineManager.removeExceptionReports(reports.size)
        return Result.success()
    }
}
