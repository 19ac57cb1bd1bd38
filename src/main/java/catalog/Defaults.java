package catalog;

/**
 * Mutable shared defaults read by Element when it is constructed.
 */
public class Defaults {

    public static int MIN_SCALE = 1;
    public static int DEFAULT_WIDTH = 233;
    public static int DEFAULT_MARGIN = 100;

}
