/*
 * Three string-based operations on search history, implemented by HistoryManager.
 */
package app.history;

public interface HistoryStore {
    void add(String str);

    void clear();

    void remove(String str);
}
