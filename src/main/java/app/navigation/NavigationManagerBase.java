package app.navigation;

import com.ralvavan.dp.reader.readingmotion.INavigationManager;

/**
 * Base implementation of the {@link INavigationManager navigation manager} holding a single lock flag.
 */
public abstract class NavigationManagerBase implements INavigationManager {


    /**
     * Set by setLocked and read back by isSuspended; the two names refer to the same flag.
     */
    private boolean mLocked;

    /**
     * @param locked value later returned by {@link #isSuspended()}
     */
    @Override
    public void setLocked(boolean locked) {
        mLocked = locked;
    }

    /**
     * @return the value last passed to {@link #setLocked(boolean)}
     */
    @Override
    public boolean isSuspended() {
        return mLocked;
    }

}
