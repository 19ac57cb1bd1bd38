package jp.co.valvilio.magazine.fragment.base;

/**
 * Base grid fragment class, derived from {@link AQFScreenFragment}.
 */
public abstract class BaseGridFragment extends AQFScreenFragment {

    /**
     * Grid subclasses get no layout manager from BaseScreenFragment, so the layout must supply
     * one.
     */
    @Override
    protected ViewType getViewType() {
        return ViewType.GRID;
    }
}
