package app.events;

/**
 * Use this class to tell DispatchListenersManager to dispatch event to every listener's implement of T class, with 3 params.
 *
 * @param <T>      listener class
 * @param <Param1> first argument required by event dispatch
 * @param <Param2> second argument required by event dispatch
 */
public abstract class ListenerDispatch3<T, Param1, Param2> {

    private Class<T> targetClass;

    /**
     * Creates a new instance of ListenerDispatch3.
     *
     * @param targetClass listener interface
     */
    public ListenerDispatch3(Class<T> targetClass) {
        // This is the lookup key in DispatchListenersManager.
        this.targetClass = targetClass;
    }

    /**
     * This method is called by DispatchListenersManager to dispatch the event.
     *
     * @param listener listener
     * @param param1   First  parameter.
     * @param param2   Second parameter.
     */
    public abstract void dispatch(T listener, Param1 param1, Param2 param2);

    /**
     * Class of listener's interface.
     *
     * @return target class.
     */
    public Class<T> getTargetClass() {
        return targetClass;
    }
}
