package io;

/**
 * The switch that lets the app's background tasks run: MagazineApplication starts it once its
 * stores are set up, and a background.BackgroundTask2 executed before then waits for it.
 */
public final class BackgroundTasks {

    private static volatile boolean started;

    private BackgroundTasks() {
    }

    public static void start() {
        started = true;
    }

    public static boolean isStarted() {
        return started;
    }
}
