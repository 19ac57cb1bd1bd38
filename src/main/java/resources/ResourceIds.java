/*
 * Holds a single integer resource id constant.
 */
package resources;

public final class ResourceIds {
  public static final int resourceId = 0x7f0a0134;
}
