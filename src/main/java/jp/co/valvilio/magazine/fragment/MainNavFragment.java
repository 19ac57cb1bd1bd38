package jp.co.valvilio.magazine.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Toolbar settings a main navigation screen supplies to its host.
 */
public abstract class MainNavFragment extends Fragment {

    /**
     * Whether the host shows the line under the toolbar; shown unless the screen says otherwise.
     */
    public boolean showToolbarLine() {
        return true;
    }

    public boolean showToolbar() {
        return true;
    }

    public abstract Object getToolbarTitle();

    /**
     * The page name that the host's header and footer tracking reports for this screen.
     */
    public String getTrackingPage() {
        return getClass().getSimpleName();
    }

    /**
     * The screen that the host shows next, right after this one; this screen itself by default,
     * which ends the chain.
     */
    public Class<? extends MainNavFragment> getNavigationTarget() {
        return getClass();
    }

    /**
     * The arguments for {@link #getNavigationTarget()}; none by default.
     */
    public Bundle getNavigationArgs() {
        return null;
    }
}
