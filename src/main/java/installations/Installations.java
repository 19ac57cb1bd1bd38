/*
 * Declares asynchronous access to an installation token, with an optional forced refresh, and to
 * an installation ID.
 */
package installations;

import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.InstallationTokenResult;

public interface Installations {
      Task<InstallationTokenResult> getToken(boolean forceRefresh);
      Task<String> getId();
}
