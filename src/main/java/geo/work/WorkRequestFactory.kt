package geo.work

import androidx.work.OneTimeWorkRequest
import androidx.work.workDataOf

import com.valvilio.tech.mobile.analytics.geo.workers.StartLocationWorker
import com.valvilio.tech.mobile.analytics.geo.workers.StopLocationWorker

import app.time.TimeOfDay

import java.util.concurrent.TimeUnit

internal fun startLocationWork(
    dueTimeDiff: Long,
    accuracy: Int,
    timeInterval: Int,
    startTime: TimeOfDay
): OneTimeWorkRequest {

    // Initial delay is in minutes. Hour and minute go in as separate ints because work data holds
    // only primitives and strings. The tag lets all start requests be queried or cancelled
    // together.
    val startLocationWork = OneTimeWorkRequest
        .Builder(StartLocationWorker::class.java)
        .setInitialDelay(dueTimeDiff, TimeUnit.MINUTES)
        .setInputData(
            workDataOf(
                "key_accuracy" to accuracy,
                "key_timeInterval" to timeInterval,
                "key_work_at_hr" to startTime.hour,
                "key_work_at_min" to startTime.minute
            )
        )
        .addTag("rat_tracker_location_start")
        .build()
    return startLocationWork
}

internal fun stopLocationWork(dueTimeDiff: Long, stopTime: TimeOfDay): OneTimeWorkRequest {

    // Stop requests carry only the stop time, under the same hour and minute keys as start
    // requests.
    val stopLocationWork = OneTimeWorkRequest
        .Builder(StopLocationWorker::class.java)
        .setInitialDelay(dueTimeDiff, TimeUnit.MINUTES)
        .setInputData(
            workDataOf(
                "key_work_at_hr" to stopTime.hour,
                "key_work_at_min" to stopTime.minute
            )
        )
        .addTag("rat_tracker_location_stop")
        .build()
    return stopLocationWork
}
