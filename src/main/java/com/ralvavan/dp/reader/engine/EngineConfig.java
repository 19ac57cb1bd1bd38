package com.ralvavan.dp.reader.engine;

/**
 * Switches of the reader engine: debug aids (off in a release, turned on from the debug bar) and
 * the name of the folder that holds a document's shared resources.
 */
public class EngineConfig {

    public static final boolean DEBUG = false;

    public static boolean debug = false;
    public static boolean debugEnabled = false;
    public static boolean debugEvents = false;
    public static boolean debugLogs = false;
    public static boolean debugMode = false;
    public static boolean debugOverlay = false;
    public static boolean logActions = false;
    public static boolean logErrors = true;
    public static boolean trackLoadTime = false;
    public static boolean validatePaths = false;

    public static boolean enrichmentsInfo = false;
    public static boolean guidedReading = false;
    public static boolean mask = false;
    public static boolean forceToolbarsEnabled = false;

    public static final String resourcesDirectoryName = "resources";
    public static String resourcesDirectory = resourcesDirectoryName;

    private EngineConfig() {
    }
}
