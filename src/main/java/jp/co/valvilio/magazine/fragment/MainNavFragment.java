package jp.co.valvilio.magazine.fragment;

import androidx.fragment.app.Fragment;

/**
 * Toolbar settings a main navigation screen supplies to its host.
 */
public abstract class MainNavFragment extends Fragment {

    public abstract boolean showToolbarLine();
    public boolean showToolbar() {
        return true;
    }

    public abstract Object getToolbarTitle();
}
