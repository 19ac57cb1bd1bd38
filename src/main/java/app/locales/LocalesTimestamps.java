package app.locales;

import java.io.Serializable;

/**
 * 
 *         Timestamps of the start free window of a language.
 * 
 */
public class LocalesTimestamps implements Serializable {

    /**
     * Field names must match the JSON keys Gson reads them from.
     */
    private String t0_timestamp;
    private String t1_timestamp;
    private String t2_timestamp;
    private String t3_timestamp;

    public LocalesTimestamps() {
    }
}
