/*
 * Holds one int resource id constant, which is inlined wherever it is referenced.
 */
package resource.ids;

public final class ResourceIdGroupB {
    public final static int idOnly = 2131166394;
}
