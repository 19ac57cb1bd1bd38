package app.reader.stats;

import com.ralvavan.dp.reader.engine.EngineConfig;

/**
 * Engine logging flag, read once when the class is initialized.
 */
public class DebugFlags {

    public final static boolean ENGINE_LOG = EngineConfig.debugLogs;

    /** The reader's debug bar and the menu bar's debug item follow the engine's debug switch. */
    public final static boolean debugEnabled = EngineConfig.debugEnabled;
    public final static boolean debugItemEnabled = EngineConfig.debugEnabled;
}
