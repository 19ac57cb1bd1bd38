/*
 * Translates between several integer code spaces and readable names. toActionCode maps one set of
 * ids to action codes, which actionName names; toFeatureCode maps feature ids to feature codes,
 * which featureName names. Action and feature codes with the same name share values, such as 5 for
 * TOC in both. Unknown action input gives -1 and then "Unknown". Unknown feature input throws when
 * EngineConfig.DEBUG is set, and otherwise yields -2 or a fixed label.
 */
package com.ralvavan.dp.reader.sdk;

import com.ralvavan.dp.reader.engine.EngineConfig;

public class UserInterfaceCodes {

    // METHODS
    public static String actionName(final int id) {
        // The 1000-range codes come from toActionCode's Close, Summary, Bookmark and Screenshot
        // cases. The remaining codes equal the feature codes of the same name.
        switch (id) {
            case 1000:
                return "Close";
            case 1001:
                return "Summary";
            case 1002:
                return "Bookmark";
            case 1003:
                return "Screenshot";
            case 5:
                return "TOC";
            case 2:
                return "Browser";
            case 8:
                return "Reflow";
            case 4:
                return "Settings";
            case 6:
                return "Search";
            case 7:
                return "Annots";
            case 3:
                return "Help";
        }
        return "Unknown";
    }

    public static int toActionCode(final int actionId) {
        // Example: toActionCode(30) returns 8, which actionName names "Reflow". Ids without a
        // case, such as 5, return -1, which actionName reports as "Unknown".
        switch (actionId) {

            // Close
            case 1:
                return 1000;

            // Summary
            case 7:
                return 1001;

            // Bookmark
            case 11:
                return 1002;

            // Screenshot
            case 24:
                return 1003;

            // TOC
            case 20:
                return 5;
            // Browser
            case 4:
                return 2;
            // Reflow
            case 30:
                return 8;
            // Settings
            case 2:
                return 4;
            // Search
            case 16:
                return 6;
            // Annots
            case 12:
            // Ids 12 and 13 both map to 7, so this mapping cannot be reversed to a single id.
            case 13:
                return 7;
            // Help
            case 3:
                return 3;
        }
        return -1;
    }

    public static int toFeatureCode(final int featureId) {
        // None (0), All (-1), Menu (1), Comics Annotations (12) and Side Toolbar (20) pass through
        // unchanged. The others are remapped; for example 101 becomes 4, which featureName reports
        // as "Settings".
        switch (featureId) {

            // None
            case 0:
                return 0;
            // All
            case -1:
                return -1;

            // Menu
            case 1:
                return 1;

            // TOC
            case 3:
                return 5;
            // Browse
            case 2:
                return 2;
            // Reflow
            case 7:
                return 8;
            // Settings
            case 101:
                return 4;
            // Search
            case 4:
                return 6;
            // Annots
            case 6:
                return 7;
            // Help
            case 100:
                return 3;
            // Comics Annotations
            case 12:
                return 12;
            // Side Toolbar
            case 20:
                return 20;
        }
        // In debug builds an unknown id fails at once. Otherwise -2 is returned; featureName has
        // no case for it and falls back to its fixed label.
        if (EngineConfig.DEBUG) {
            throw new RuntimeException("Unknown feature code");
        } else {
            return -2;
        }
    }

    public static String featureName(int feature) {
        switch (feature) {
            case 1:
                return "Menu";
            case 2:
                return "Browse";
            case 5:
                return "TOC";
            case 3:
                return "Help";
            case 7:
                return "Annots";
            case 8:
                return "Reflow";
            case 6:
                return "Search";
            case -1:
                return "All";
            case 0:
                return "None";
            case 12:
                return "Comics Annotations";
            case 4:
                return "Settings";
            case 20:
                return "Side Toolbar";
            default:
                // Same debug split as toFeatureCode: throw when EngineConfig.DEBUG is set,
                // otherwise return a readable fallback.
                if (EngineConfig.DEBUG) {
                    throw new RuntimeException("Unknown feature code");
                } else {
                    return "Unknown feature code";
                }
        }
    }
}
