package app.info

import android.content.Context

/**
 * Access app specific information like name and version.
 */
abstract class AppInfo {

    companion object {

        /**
         * Must be set through init before first read, otherwise access throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: AppInfo

        /**
         * Initializes the singleton of an [AppInfo] with the real [RealAppInfo] implementation.
         */
        fun init(context: Context) {
            instance = RealAppInfo(context)
        }

    }

}
