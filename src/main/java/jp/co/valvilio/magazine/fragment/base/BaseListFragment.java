package jp.co.valvilio.magazine.fragment.base;

/**
 * An {@link AQFScreenFragment} laid out as a list unless grid mode is requested.
 */
public abstract class BaseListFragment extends AQFScreenFragment {

    /**
     * Indicate to present as grid layout or linear layout.
     *
     * @return Return true if the collection view is as grid layout; return false as linear layout.
     */
    public boolean isGridMode() {
        return false;
    }

    @Override
    protected ViewType getViewType() {
        // Subclasses switch to grid by overriding isGridMode(); the default is a vertical list.
        return isGridMode() ? ViewType.GRID : ViewType.LIST;
    }
}
