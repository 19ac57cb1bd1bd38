/*
 * Declares per-item sync callbacks keyed by local relative path, plus one for cancellation. The
 * finished callback also reports whether the item had to be unzipped.
 */
package app.http;

public interface SyncListener {

    public void onItemStarted(String localRelPath);

    public void onItemFinished(String localRelPath, boolean hadToUnzip);

    public void onItemFailed(String localRelPath);

    public void onItemSkipped(String localRelPath);

    public void onCancelled();
}
