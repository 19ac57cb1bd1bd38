/*
 * Builds crash-report process details for the app's own processes. getRunningProcesses reads
 * ActivityManager's running list, keeps the entries with the app's uid and marks the one named
 * like the app's default process. getCurrentProcess finds this pid in that list, or otherwise
 * builds details through buildProcessInfo with a name read from the platform. The object keeps no
 * state, so its calls need no set order.
 */
package app.core

import report.CrashReport
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

object ProcessInfoHelper {

    /**
     * Gives an empty string below API 28, and also when Application.getProcessName returns null.
     */
    private fun getCurrentProcessName(): String {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                Process.myProcessName()
            }

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
                Application.getProcessName() ?: ""
            }

            else -> ""
        }
    }

    @JvmOverloads
    fun buildProcessInfo(
        processName: String,
        pid: Int = 0,
        importance: Int = 0,
        isDefaultProcess: Boolean = false,
    ): CrashReport.Session.Event.Application.ProcessDetails {
        return CrashReport.Session.Event.Application.ProcessDetails.builder()
            .setProcessName(processName)
            .setPid(pid)
            .setImportance(importance)
            .setDefaultProcess(isDefaultProcess)
            .build()
    }

    fun getRunningProcesses(context: Context): List<CrashReport.Session.Event.Application.ProcessDetails> {
        val uid = context.applicationInfo.uid
        val currentProcessName = context.applicationInfo.processName
        val activityManager = context
            .getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager

        // A missing ActivityManager or a null list yields an empty result, and the uid filter
        // drops other apps' processes.
        return activityManager
            ?.runningAppProcesses
            .orEmpty()
            .filterNotNull()
            .filter { it.uid == uid }
            .map { processInfo ->
                CrashReport.Session.Event.Application.ProcessDetails.builder()
                    .setProcessName(processInfo.processName)
                    .setPid(processInfo.pid)
                    .setImportance(processInfo.importance)
                    .setDefaultProcess(processInfo.processName == currentProcessName)
                    .build()
            }
    }

    /**
     * If this pid is missing, for example when the list is empty, the fallback has importance 0
     * and is never marked as the default process.
     */
    fun getCurrentProcess(context: Context): CrashReport.Session.Event.Application.ProcessDetails {
        val myPid = Process.myPid()
        return getRunningProcesses(context)
            .firstOrNull { it.pid == myPid }
            ?: buildProcessInfo(processName = getCurrentProcessName(), pid = myPid)
    }

    /**
     * Same as buildProcessInfo, but the process is always marked as not default.
     */
    fun createProcessInfo(
        processName: String,
        pid: Int = 0,
        importance: Int = 0,
    ): CrashReport.Session.Event.Application.ProcessDetails {
        return buildProcessInfo(
            processName = processName,
            pid = pid,
            importance = importance,
        )
    }
}
