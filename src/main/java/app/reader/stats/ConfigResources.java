/*
 * One literal resource id plus the generated auto_start_enabled bool id.
 */
package app.reader.stats;

public final class ConfigResources {
    public static final int CONFIG_1 = 2131034137;
    public static final int AUTO_START_ENABLED = jp.co.valvilio.magazine.R.bool.auto_start_enabled;
}
