package com.ralvavan.utils;

import java.lang.reflect.Array;

/**
 * A list of listeners, each stored with the type it was added under: the array returned by
 * getListenerList holds pairs of (type, listener). Changes replace the array, so a caller may
 * walk the array it got while listeners are added or removed.
 */
public class EventListenerList
{
    private static final Object[] EMPTY = new Object[0];

    private volatile Object[] listenerList = EMPTY;

    public Object[] getListenerList()
    {
        return listenerList;
    }

    @SuppressWarnings("unchecked")
    public <T> T[] getListeners(Class<T> type)
    {
        Object[] list = listenerList;
        int count = 0;
        for (int i = 0; i < list.length; i += 2)
        {
            if (list[i] == type)
            {
                count++;
            }
        }
        T[] result = (T[]) Array.newInstance(type, count);
        int index = 0;
        for (int i = 0; i < list.length; i += 2)
        {
            if (list[i] == type)
            {
                result[index++] = (T) list[i + 1];
            }
        }
        return result;
    }

    public synchronized <T> void add(Class<T> type, T listener)
    {
        if (listener == null)
        {
            return;
        }
        Object[] list = new Object[listenerList.length + 2];
        System.arraycopy(listenerList, 0, list, 0, listenerList.length);
        list[list.length - 2] = type;
        list[list.length - 1] = listener;
        listenerList = list;
    }

    /**
     * Removes the last entry of this type that holds this very listener.
     */
    public synchronized <T> void remove(Class<T> type, T listener)
    {
        if (listener == null)
        {
            return;
        }
        Object[] current = listenerList;
        for (int i = current.length - 2; i >= 0; i -= 2)
        {
            if (current[i] == type && current[i + 1] == listener)
            {
                Object[] list = new Object[current.length - 2];
                System.arraycopy(current, 0, list, 0, i);
                System.arraycopy(current, i + 2, list, i, list.length - i);
                listenerList = list;
                return;
            }
        }
    }
}
