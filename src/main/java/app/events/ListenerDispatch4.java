package app.events;

/**
 * Use this class to tell DispatchListenersManager to dispatch event to every listener's implement of T class, with 4 params.
 *
 * @param <T>      listener class
 * @param <Param1> first argument required by event dispatch
 * @param <Param2> second argument required by event dispatch
 * @param <Param3> third argument required by event dispatch
 */
public abstract class ListenerDispatch4<T, Param1, Param2, Param3> {

    private Class<T> targetClass;

    /**
     * Creates a new instance of ListenerDispatch4.
     *
     * @param targetClass listener interface
     */
    public ListenerDispatch4(Class<T> targetClass) {
        // This is the lookup key in DispatchListenersManager.
        this.targetClass = targetClass;
    }

    /**
     * This method is called by DispatchListenersManager to dispatch the event.
     *
     * @param listener Listener.
     * @param param1   First  parameter.
     * @param param2   Second parameter.
     * @param param3   Third parameter.
     */
    public abstract void dispatch(T listener, Param1 param1, Param2 param2, Param3 param3);

    /**
     * Class of listener's interface.
     *
     * @return target class.
     */
    public Class<T> getTargetClass() {
        return targetClass;
    }
}
