/*
 * Posts events to the context's event bus service, fetched with id 6, and does nothing when that
 * service is absent.
 */
package com.ralvavan.dp.reader.sdk;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.sdk.events.EventBusServiceImpl;

public class EventBusHelper {

    /**
     * Puts the layout element description first in the payload, so objects (a, b) post as
     * [description, a, b]. With no extra objects, the payload holds only the description.
     */
    public static void postEvent(AVEReaderContext aveReaderContext, int typeEvent, LayoutElementDescription layoutElementDescription, final Object... objects) {
        Object[] args = new Object[objects.length + 1];
        args[0] = layoutElementDescription;
        System.arraycopy(objects, 0, args, 1, objects.length);
        EventBusServiceImpl eventBus = (EventBusServiceImpl) aveReaderContext.getService(6);
        if (eventBus != null) {
            eventBus.postEvent(typeEvent, args);
        }
    }

    public static void postSimpleEvent(AVEReaderContext aveReaderContext, int typeEvent, final Object... objects) {
        EventBusServiceImpl eventBus = (EventBusServiceImpl) aveReaderContext.getService(6);
        if (eventBus != null) {
            eventBus.postEvent(typeEvent, objects);
        }
    }
}
