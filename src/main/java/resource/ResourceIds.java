package resource;

/**
 * Android resource id.
 */
public final class ResourceIds {
    /**
     * Generated resource id; the value must match the app's generated resources.
     */
    public static final int resourceId = 2131363098;

}
