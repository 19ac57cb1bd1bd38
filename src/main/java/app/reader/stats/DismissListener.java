/*
 * Callback contract with one no-argument method, onDismiss, returning nothing.
 */
package app.reader.stats;

public interface DismissListener {

    void onDismiss();
}
