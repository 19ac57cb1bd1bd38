package config;

/**
 * Debug settings of the remote zip streaming (RemoteZip): off unless a debug screen turns them on.
 */
public final class CellInfoRecord {

    /** When true, RemoteZip uses the timeouts and delay below and may simulate errors. */
    public static boolean DEBUG_MODE = false;

    public static long TIMEOUT_MS = 20000L;

    /** Pause after each ranged request, in debug mode. */
    public static long DELAY_MS = 0L;

    /** Share of ranged requests that fail on purpose in debug mode, 0 to 1. */
    public static double ERROR_RATE = 0d;

    private CellInfoRecord() {
    }

    public static boolean shouldSimulateError() {
        return Math.random() < ERROR_RATE;
    }
}
