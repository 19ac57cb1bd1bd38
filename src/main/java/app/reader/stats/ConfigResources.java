package app.reader.stats;

/**
 * Fixed resource id for a config value.
 */
public final class ConfigResources {
    public static final int CONFIG_1 = 2131034137;
}
