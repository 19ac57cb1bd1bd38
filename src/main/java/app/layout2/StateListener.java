/*
 * Callback interface that receives a new integer index and a boolean in-section state.
 */
package app.layout2;

public interface StateListener {
    void onIndexChanged(int newIndex);

    void onStateChanged(boolean isInSection);
}
