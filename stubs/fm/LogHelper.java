// Stand-in: fm.LogHelper, a shrunk logging library that no registry serves under this name.
// Written from its callers in com.ralvavan.utils.logger: a static facade that hands each message
// to the engine installed with install(); messages are dropped while none is installed.
package fm;

public final class LogHelper {

    private static volatile CellInfoRecord engine;

    private LogHelper() {
    }

    public static void install(CellInfoRecord logEngine) {
        engine = logEngine;
    }

    public static void trace(String message) {
        write(android.util.Log.VERBOSE, message, null);
    }

    public static void debug(String message) {
        write(android.util.Log.DEBUG, message, null);
    }

    public static void info(String message) {
        write(android.util.Log.INFO, message, null);
    }

    public static void warn(String message) {
        write(android.util.Log.WARN, message, null);
    }

    public static void error(String message) {
        write(android.util.Log.ERROR, message, null);
    }

    public static void error(Throwable throwable, String message) {
        write(android.util.Log.ERROR, message, throwable);
    }

    private static void write(int priority, String message, Throwable throwable) {
        CellInfoRecord current = engine;
        if (current != null) {
            current.write(priority, message, throwable);
        }
    }
}
