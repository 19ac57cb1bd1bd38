package com.ralvavan.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Class to send extra objects between Activity where Intent are impossible becose object not serializable and others.
 */
public class ActivityExtraReference
{

    /**
     * Entries are keyed by class, so each class holds at most one set of values and a later put
     * replaces the earlier one.
     */
    private Map<Class<?>, Object[]> _references = new HashMap<Class<?>, Object[]>();

    private ActivityExtraReference()
    {
    }

    /**
     * Provide instance of this Classe.
     *
     * @return shared instance of this Classe
     */
    public static ActivityExtraReference getInstance()
    {
        return ActivityExtraReferenceHolder._sInstance;
    }

    /**
     * remove key and value from storage.
     *
     * @param Key key to remove.
     */
    public void deleteExtra(Class<?> Key)
    {
        _references.remove(Key);
    }

    /**
     * Register an object with a key.
     *
     * @param key   the key where the object is register.
     * @param value is the object to store.
     */
    public void putExtra(Class<?> key, Object value)
    {
        _references.put(key, new Object[] { value });
    }

    /**
     * Register new object with a key.
     *
     * @param key        the key where the object is register.
     * @param paramValue are the object to store.
     */
    public void putExtras(Class<?> key, Object... paramValue)
    {
        _references.put(key, paramValue);
    }

    /**
     * Return an array of object associated with the key given.
     *
     * @param key used to get object.
     * @return an array of Object.
     */
    public Object[] getExtras(Class<?> key)
    {
        // Reading removes the entry, so a second call for the same key returns null.
        Object[] ret = _references.remove(key);

        return ret;
    }

    /**
     * Return the object associated with the key given.
     *
     * @param key used to get object.
     * @return object attached to key.
     */
    public Object getExtra(Class<?> key)
    {
        Object ret = null;

        // Only the first stored value is returned; any others passed to putExtras are dropped with
        // the entry.
        Object[] array = _references.remove(key);
        if (array != null)
            ret = array[0];

        return ret;
    }

    /**
     * Return the object associated with the key given.
     *
     * @param key used to get object.
     * @return object attached to key.
     */
    public Object getExtraWithoutDelete(Class<?> key)
    {
        Object ret = null;

        // Unlike getExtra the entry stays stored until it is read with removal or deleted.
        Object[] array = _references.get(key);
        if (array != null)
            ret = array[0];

        return ret;
    }

    /**
     * The holder class defers creating the shared instance until getInstance is first called, and
     * class initialization makes that creation happen once.
     */
    private static class ActivityExtraReferenceHolder
    {
        private static ActivityExtraReference _sInstance = new ActivityExtraReference();
    }

}
