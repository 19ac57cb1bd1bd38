/*
 * Worker that stops the location service and reschedules itself for the next stop time of day. Its
 * time arithmetic mirrors the start worker. Enqueuing as unique work with REPLACE keeps a single
 * pending stop request.
 */
package com.valvilio.tech.mobile.analytics.geo.workers

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.Worker
import com.valvilio.tech.mobile.analytics.rat.RatLogger
import app.power.PowerSchedule
import app.time.TimeOfDay
import app.time.TimeUtils
import geo.work.stopLocationWork
import java.util.Date
import unnamed.stopLocationService

internal class StopLocationWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    override fun doWork(): Result {
        return try {
            stopLocationService(this.applicationContext)

            val currentTime = Date()
            val timeOfDay = TimeUtils.timeOfDay(currentTime)

            val newTimeHour = inputData.getInt("key_work_at_hr", PowerSchedule.endOfDay.hour)
            val newTimeMin = inputData.getInt("key_work_at_min", PowerSchedule.midnight.minute)
            val newStopTime = TimeOfDay(newTimeHour, newTimeMin)

            // A diff of exactly zero also counts as passed, so a run at the stop time schedules
            // the next one a full day later rather than immediately.
            val diff = TimeUtils.minutesBetween(timeOfDay, newStopTime)
            // When the stop time has already passed today, move it one day (1440 minutes) ahead
            val nextDayDiff = if (diff <= 0L) diff + 1440 else diff

            val workRequestStop = stopLocationWork(
                nextDayDiff,
                newStopTime
            )

            WorkManager.getInstance(applicationContext)
                .enqueueUniqueWork("rat_tracker_location_stop", ExistingWorkPolicy.REPLACE, workRequestStop)
            Result.success()
        } catch (e: Exception) {
            // On failure the next stop is never enqueued, so the stop cycle ends until something
            // schedules it again.
            RatLogger().logError(e.cause, e.message)
            Result.failure()
        }
    }
}
