package app.work

import android.os.Build
import androidx.work.Data
import androidx.work.impl.Scheduler
import androidx.work.impl.workers.ConstraintTrackingWorker
import workmodel.WorkSpec

/**
 * Hands a constrained work spec to [ConstraintTrackingWorker]. The original worker class name
 * goes into the input data.
 */
fun wrapWithConstraintTracking(workSpec: WorkSpec): WorkSpec {
    val originalConstraints = workSpec.constraints
    val originalWorkerClassName = workSpec.workerClassName
    // A spec already run by ConstraintTrackingWorker comes back unchanged, so wrapping twice never
    // nests.
    if (originalWorkerClassName == ConstraintTrackingWorker::class.java.name) return workSpec
    // Also returned unchanged when both f() and i() on the constraints are false.
    if (!originalConstraints.f() && !originalConstraints.i()) return workSpec

    // Existing input is kept, and the class name key overwrites any value already stored under it.
    val newInput = Data.Builder()
        .putAll(workSpec.input)
        .putString("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME", originalWorkerClassName)
        .build()

    return workSpec.copy(
        workerClassName = ConstraintTrackingWorker::class.java.name,
        input = newInput
    )
}

/**
 * Applies [wrapWithConstraintTracking] only on devices below API 26.
 */
fun wrapForLegacyDevices(
    schedulers: List<Scheduler>,
    workSpec: WorkSpec
): WorkSpec = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
    wrapWithConstraintTracking(workSpec)
} else {
    workSpec
}
