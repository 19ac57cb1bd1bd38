package app.events;

/**
 * Use this class to tell DispatchListenersManager to dispatch event to every listener's implement of T class, with 2 param.
 *
 * @param <T>      listener class
 * @param <Param1> first argument required by event dispatch
 */
public abstract class ListenerDispatch2<T, Param1> {

    private Class<T> targetClass;

    /**
     * Creates a new instance of ListenerDispatch2.
     *
     * @param targetClass listener class.
     */
    public ListenerDispatch2(Class<T> targetClass) {
        // The class serves as the key under which DispatchListenersManager finds listeners, so it
        // must match the class given to register.
        this.targetClass = targetClass;
    }

    /**
     * This method is called by DispatchListenersManager to dispatch the event.
     *
     * @param listener listener
     * @param param1   First  parameter.
     */
    public abstract void dispatch(T listener, Param1 param1);

    /**
     * Class of listener's interface.
     *
     * @return targetClass.
     */
    public Class<T> getTargetClass() {
        return targetClass;
    }
}
