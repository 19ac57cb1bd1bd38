/*
 * Runs the application's start-up steps in a fixed order once an Application is available: display
 * metrics to the pixel cache, the notification channel, bootstrap, then secure preferences.
 */
package appsupport;

import view.utils.Pixels;

import android.app.Application;

import com.ralvavan.tasks.TasksManagerService;

import app.bootstrap.AppBootstrap;
import app.crypto.SecurePrefs;

/**
 * Main Application init
 */
public class AppInitializer {
    public static void init(Application application) {
        prepare();
        Pixels.initCache(application.getResources().getDisplayMetrics());
        TasksManagerService.createNotificationChannel(application.getApplicationContext());
        AppBootstrap.initialize(application);
        SecurePrefs.init(application.getApplicationContext());
    }

    private static void prepare() {
    }
}
