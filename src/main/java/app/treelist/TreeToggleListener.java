/*
 * Callbacks for a row collapsing or expanding, given its flat position.
 */
package app.treelist;

public interface TreeToggleListener {

    void onCollapse(int position);

    void onExpand(int position);

}
