/*
 * Keeps one shared registry that maps a listener type to its list of listeners, and calls each of
 * them when an event of that type is dispatched. Callers add and remove listeners with register
 * and unregister. To fire an event, a caller builds a ListenerDispatchN subclass that names the
 * target class and says how to call one listener, then passes it to the dispatchN method with the
 * same arity. The dispatch methods look up the list for that class and hand each non-null listener
 * to the dispatch object. reset drops every registration and replaces the shared instance.
 */
package app.events;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DispatchListenersManager {

    /**
     * Singleton Instance holder
     *
     */
    private static class InstanceHolder {
        /**
         * The JVM creates this instance when InstanceHolder is first touched, which is the first
         * getInstance or reset call. The field is not final so that reset can swap in a fresh
         * manager.
         */
        private static DispatchListenersManager instance = new DispatchListenersManager();
    }

    /**
     * Returns Singleton's Instance
     *
     * @return Singleton's Instance
     */
    public static DispatchListenersManager getInstance() {
        // Returns whatever instance the holder holds now. A reference taken before reset still
        // points to the old, emptied manager.
        return InstanceHolder.instance;
    }

    /**
     * Map of (class : listeners)
     */
    private Map<Class<?>, CopyOnWriteArrayList<?>> listenersByType = new HashMap<Class<?>, CopyOnWriteArrayList<?>>();

    /**
     * Constructor
     */
    private DispatchListenersManager() {
        // Nothing to do
    }

    /**
     * Reset Dispatch Listener Manager data
     */
    public static void reset() {

        // Clears the old map first, so code that still holds the old instance finds no listeners
        // instead of stale ones.
        if(InstanceHolder.instance != null){
            InstanceHolder.instance.listenersByType.clear();
        }

        // Every later getInstance call returns this empty manager.
        InstanceHolder.instance = new DispatchListenersManager();

    }

    /**
     * @param clazz    clazz
     * @param listener listener
     * @param <T>      clazz
     */
    public <T> void register(Class<T> clazz, T listener) {

        // A null listener is ignored, so the lists never receive null from this method.
        if (listener != null) {

            // The list for a type is created on the first registration, so a type nobody has
            // registered has no key in the map.
            if (!listenersByType.containsKey(clazz)) {
                listenersByType.put(clazz, new CopyOnWriteArrayList<T>());
            }

            // This unchecked cast holds because the only list put under clazz was created in this
            // method with the matching type parameter T.
            CopyOnWriteArrayList<T> listeners = (CopyOnWriteArrayList<T>) listenersByType
                    .get(clazz);

            // Duplicates are rejected using equals, so registering the same listener twice still
            // calls it only once per dispatch.
            if (!listeners.contains(listener)){
                listeners.add(listener);
            }
        }
    }

    /**
     * @param dispatch dispatch
     * @param param    param
     * @param <T>      clazz
     * @param <Param1> Param1
     */
    public <T, Param1> void dispatch2(ListenerDispatch2<T, Param1> dispatch, Param1 param) {
        // Any exception thrown while dispatching, including one from a listener, is logged and
        // ends the loop. Listeners after the one that threw are not called for this event.
        try {
            Class<T> clazz = dispatch.getTargetClass();
            // No registration for the target class means nothing happens. An empty list left
            // behind by unregister is skipped by the size check.
            if (listenersByType.containsKey(clazz)) {
                CopyOnWriteArrayList<?> listenersObject = listenersByType
                        .get(clazz);
                if (listenersObject != null && listenersObject.size() > 0) {
                    @SuppressWarnings("unchecked")
                    CopyOnWriteArrayList<T> listeners = (CopyOnWriteArrayList<T>) listenersObject;
                    // A CopyOnWriteArrayList iterator walks a snapshot, so a listener may register
                    // or unregister during dispatch. That change applies only from the next
                    // dispatch.
                    for (T t : listeners) {
                        if (t != null) {
                            dispatch.dispatch(t, param);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, "DispatchListenersManager", "Error : ", e);
        }
    }

    /**
     * @param dispatch dispatch
     * @param param1   param1
     * @param param2   param2
     * @param <T>      clazz
     * @param <Param1> Param1
     * @param <Param2> Param2
     */
    public <T, Param1, Param2> void dispatch3(ListenerDispatch3<T, Param1, Param2> dispatch,
                                              Param1 param1, Param2 param2) {
        // Same lookup and error handling as dispatch2, passing two arguments to each listener.
        try {
            Class<T> clazz = dispatch.getTargetClass();
            if (listenersByType.containsKey(clazz)) {
                CopyOnWriteArrayList<?> listenersObject = listenersByType
                        .get(clazz);
                if (listenersObject != null && listenersObject.size() > 0) {
                    @SuppressWarnings("unchecked")
                    CopyOnWriteArrayList<T> listeners = (CopyOnWriteArrayList<T>) listenersObject;
                    for (T t : listeners) {
                        if (t != null) {
                            dispatch.dispatch(t, param1, param2);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, "DispatchListenersManager", "Error", e);
        }
    }

    /**
     * @param dispatch dispatch
     * @param param1   param1
     * @param param2   param2
     * @param param3   param3
     * @param <T>      clazz
     * @param <Param1> Param1
     * @param <Param2> Param2
     * @param <Param3> Param3
     */
    public <T, Param1, Param2, Param3> void dispatch4(ListenerDispatch4<T, Param1, Param2, Param3> dispatch, Param1 param1, Param2 param2, Param3 param3) {
        // Same lookup and error handling as dispatch2, passing three arguments to each listener.
        try {
            Class<T> clazz = dispatch.getTargetClass();
            if (listenersByType.containsKey(clazz)) {
                CopyOnWriteArrayList<?> listenersObject = listenersByType
                        .get(clazz);
                if (listenersObject != null && listenersObject.size() > 0) {
                    @SuppressWarnings("unchecked")
                    CopyOnWriteArrayList<T> listeners = (CopyOnWriteArrayList<T>) listenersObject;
                    for (T t : listeners) {
                        if (t != null) {
                            dispatch.dispatch(t, param1, param2, param3);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, "DispatchListenersManager", "Error", e);
        }
    }

    /**
     * @param dispatch dispatch
     * @param param1   param1
     * @param param2   param2
     * @param param3   param3
     * @param param4   param4
     * @param <T>      clazz
     * @param <Param1> Param1
     * @param <Param2> Param2
     * @param <Param3> Param3
     * @param <Param4> Param4
     */
    public <T, Param1, Param2, Param3, Param4> void dispatch5(ListenerDispatch5<T, Param1, Param2, Param3, Param4> dispatch, Param1 param1, Param2 param2, Param3 param3, Param4 param4) {
        // Same lookup and error handling as dispatch2, passing four arguments to each listener.
        try {
            Class<T> clazz = dispatch.getTargetClass();
            if (listenersByType.containsKey(clazz)) {
                CopyOnWriteArrayList<?> listenersObject = listenersByType
                        .get(clazz);
                if (listenersObject != null && listenersObject.size() > 0) {
                    @SuppressWarnings("unchecked")
                    CopyOnWriteArrayList<T> listeners = (CopyOnWriteArrayList<T>) listenersObject;
                    for (T t : listeners) {
                        if (t != null) {
                            dispatch.dispatch(t, param1, param2, param3, param4);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, "DispatchListenersManager", "Error", e);
        }
    }

    /**
     * @param dispatch dispatch class
     * @param <T>      clazz
     */
    public <T> void dispatch1(ListenerDispatch1<T> dispatch) {
        // Same lookup and error handling as dispatch2, but each listener is called with no extra
        // argument.
        try {
            Class<T> clazz = dispatch.getTargetClass();
            if (listenersByType.containsKey(clazz)) {
                CopyOnWriteArrayList<?> listenersObject = listenersByType
                        .get(clazz);
                if (listenersObject != null && listenersObject.size() > 0) {
                    @SuppressWarnings("unchecked")
                    CopyOnWriteArrayList<T> listeners = (CopyOnWriteArrayList<T>) listenersObject;
                    for (T t : listeners) {
                        if (t != null) {
                            dispatch.dispatch(t);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, "DispatchListenersManager", "Error : ", e);
        }
    }

    /**
     * @param clazz    clazz
     * @param listener listener
     * @param <T>      clazz
     */
    public <T> void unregister(Class<?> clazz, T listener) {
        // Does nothing for a null listener or a type that was never registered.
        if (listener != null && listenersByType.containsKey(clazz)) {
            CopyOnWriteArrayList<?> listenersObject = listenersByType.get(clazz);

            @SuppressWarnings("unchecked")
            CopyOnWriteArrayList<T> listeners = (CopyOnWriteArrayList<T>) listenersObject;
            // Removes the first element equal to listener. The list stays in the map even when it
            // becomes empty.
            listeners.remove(listener);
        }
    }

}
