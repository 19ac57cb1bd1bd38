/*
 * A lifecycle owner that also hands out its saved-state registry.
 */
package app.ui;

import androidx.lifecycle.LifecycleOwner;

/** Host with a `SavedStateRegistry` */
public interface SavedStateHost extends LifecycleOwner {
   androidx.savedstate.SavedStateRegistry getSavedStateRegistry();
}
