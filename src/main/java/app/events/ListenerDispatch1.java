package app.events;

/**
 * Use this class to tell DispatchListenersManager to dispatch event to every listener's implement of T class, with 1 param.
 *
 * @param <T> listener class
 */
public abstract class ListenerDispatch1<T> {

    private Class<T> targetClass;

    /**
     * Creates a new instance of ListenerDispatch1.
     *
     * @param targetClass listener class.
     */
    public ListenerDispatch1(Class<T> targetClass) {
        // This is the lookup key in DispatchListenersManager.
        this.targetClass = targetClass;
    }

    /**
     * This method is called by DispatchListenersManager to dispatch the event.
     *
     * @param listener listener
     */
    public abstract void dispatch(T listener);

    /**
     * Class of listener's interface.
     *
     * @return target class.
     */
    public Class<T> getTargetClass() {
        return targetClass;
    }
}
