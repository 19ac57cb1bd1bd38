/*
 * An activity base that hands out reader services by integer code. Each service is built on its
 * first request and cached in a SparseArray, so later requests return the same instance. Creation
 * requires that the activity actually be a ReaderActivity, because every service constructor
 * receives it. destroyServices releases every cached service and empties the cache, so a request
 * made afterwards builds a new instance.
 */
package com.ralvavan.dp.reader.sdk;

import android.util.Log;
import android.util.SparseArray;

import androidx.appcompat.app.AppCompatActivity;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.sdk.events.EventBusServiceImpl;

public class AVEReaderContext extends AppCompatActivity {

    // FIELDS
    final SparseArray<ReaderComponent> services = new SparseArray<>();

    // METHODS
    private ReaderComponent createService(int serviceType) {
        // This check sits outside the try, so its IllegalStateException reaches the caller of
        // getService instead of being logged.
        if (!(this instanceof ReaderActivity)) {
            throw new IllegalStateException("AVEReaderContext should be a ReaderActivity");
        }
        final ReaderActivity activity = (ReaderActivity) this;
        try {
            // Codes without a case, such as 4, 5 or 10, yield null.
            switch (serviceType) {
                case 0:
                    return new ReaderNavigator(activity);
                case 9:
                    return new UserInterfaceManager(activity);
                case 1:
                    return new DefaultLocationService(activity);
                case 2:
                    return new DefaultSearchService(activity);
                case 3:
                    return new DefaultDocumentService(activity);
                case 6:
                    return new EventBusServiceImpl(activity);
                case 7:
                    return new AnnotationManagerImpl(activity);
                case 8:
                    return new AnnotationSourceImpl(activity);
                case 11:
                    return new ProgressDispatcher(activity);
                default:
                    return null;
            }
        } catch (Exception e) {
            // A constructor that throws is logged with its code and then yields null, so the
            // caller cannot tell it apart from an unknown code.
            Log.e(AVEReaderContext.class.getSimpleName(),
                    "Couldn't initialize service code: " + serviceType + ", stack trace:");
            e.printStackTrace();
        }
        return null;
    }

    public ReaderComponent getService(int serviceType) {
        int i = services.indexOfKey(serviceType);
        if (i >= 0) {
            return services.valueAt(i);
        }
        // A null result is not cached, so an unknown or failing code is tried again on every call.
        ReaderComponent service = createService(serviceType);
        if (service != null) {
            services.append(serviceType, service);
        }
        return service;
    }

    protected void destroyServices() {
        int size = services.size();
        for (int i = 0; i < size; i++) {
            ReaderComponent service = services.valueAt(i);
            service.release();
        }
        services.clear();
    }

}
