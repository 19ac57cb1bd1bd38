/*
 * Keeps one bound connection per service class to the PDF rendering service and forwards page
 * render requests through its Binder interface. On connecting, it stores the renderer, sends the
 * current document key and path with openDocument, and runs any request that arrived while unbound
 * on the connection's executor. renderPage calls the renderer at once when connected; otherwise it
 * binds again and parks a single callback until the service connects or disconnects. releaseAll
 * unbinds every connection and clears the shared state.
 */
package app.pdfrender;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ralvavan.dp.reader.services.rendering.PdfRendererService;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;

import java.util.HashMap;

/**
 * Holds a connection to PdfRendering service. Used to fetch
 * PDF pages previews when required.
 */
public class PdfRendererConnection {
    /**
     * Static cache from service class to its connection, filled lazily by getInstance and emptied
     * by releaseAll.
     */
    static private HashMap<Class<?>, PdfRendererConnection> sInstances;
    static private String sKey;
    static private String sDocumentPath;
    /**
     * Shared by all connections, so bind always uses the class given to the most recently
     * constructed connection.
     */
    static private Class<?> sServiceClass;
    static {
        sInstances = new HashMap<>();
    }

    Context context;
    PdfRenderer renderer = null;
    SingleThreadExecutor executor = new SingleThreadExecutor();

    /**
     * Creates a new connection to the PdfRenderer service.
     */
    private PdfRendererConnection(Context context, Class<?> serviceClazz) {
        // Keeps the application context, so a connection does not hold on to the caller's
        // activity.
        this.context = context.getApplicationContext();
        sServiceClass = serviceClazz;
        bind();
    }

    private void bind() {
        Intent intent = new Intent(context, sServiceClass);
        // BIND_AUTO_CREATE starts the service if needed. The ServiceConnection callbacks arrive
        // later, so renderer stays null until onServiceConnected runs.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public static PdfRendererConnection getDefault(Context context) {
        return getInstance(context, PdfRendererService.class);
    }

    public static PdfRendererConnection getInstance(Context context, Class serviceClazz) {
        PdfRendererConnection instance = null;
        if (sInstances !=null) {
            instance = sInstances.get(serviceClazz);
            if (instance == null) {
                instance = new PdfRendererConnection(context, serviceClazz);
                sInstances.put(serviceClazz, instance);
            }
        }
        return instance;
    }

    private void unbind() {
        context.unbindService(connection);
    }

    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            renderer = PdfRenderer.PdfRendererStub.asInterface(service);
            if (InputStreamFactory.getInstance()!=null) {
                sKey = InputStreamFactory.getInstance().getKey();
                sDocumentPath = InputStreamFactory.getInstance().getDocumentPath();
                // openDocument is sent only when both key and path are non-empty. A
                // RemoteException is only logged, and the connection still counts as connected.
                if (!TextUtils.isEmpty(sKey) && !TextUtils.isEmpty(sDocumentPath)) {
                    try {
                        renderer.openDocument(sKey, sDocumentPath);
                    } catch (RemoteException rex) {
                        rex.printStackTrace();
                    }
                }
            }

            // The parked request runs through the executor rather than in this callback, so its
            // blocking binder call happens outside the callback.
            if (pendingCallback != null) {
                new Task<RendererCallback, Object>(pendingCallback) {
                    @Override
                    public Object doInBackground() {
                        // Copied to a local because onServiceDisconnected may set the field to
                        // null in the meantime.
                        PdfRenderer r = renderer;
                        if (r != null)
                            _data.onConnected(r);
                        return null;
                    }

                    @Override
                    public void postExecute(Object result) {

                    }
                }.executeOnExecutor(executor);
                pendingCallback = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Setting renderer to null makes the next renderPage bind again. A parked request is
            // answered with null, which reaches the caller as onSuccess(null).
            renderer = null;
            if (pendingCallback != null)
            {
                pendingCallback.onConnected(null);
                pendingCallback = null;
            }
        }
    };

    /**
     * Holds at most one parked request. Each renderPage call clears it first, so only the latest
     * request made while unbound is kept.
     */
    RendererCallback pendingCallback;

    interface RendererCallback {
        void onConnected(PdfRenderer connected);
    }

    public static  void releaseAll() {
        if (sInstances !=null)
        {
            for(PdfRendererConnection conn: sInstances.values())
            {
                conn.unbind();
            }
            sInstances.clear();
        }
        sKey = null;
        sDocumentPath = null;
    }

    /**
     * Reports through callback: onSuccess(outputPath) once the remote call has returned, onError
     * on a RemoteException, and onSuccess(null) if the service disconnects before a parked request
     * has run.
     */
    public synchronized void renderPage(final String documentPath,
                                        String documentTmpPath, int pageIndex, final int width, final int height,
                                        final RenderCallback callback) {
        pendingCallback = null;
        final String outputPath = documentTmpPath;
        final String filePath = documentPath;
        final int pageIndexF = pageIndex;
        if (renderer == null) {
            bind();

            pendingCallback = new RendererCallback() {
                @Override
                public void onConnected(PdfRenderer connected) {
                    if (connected != null) {
                        try {
                            renderer.renderPage(filePath, outputPath, pageIndexF, width, height);
                            callback.onSuccess(outputPath);
                        } catch (RemoteException rex) {
                            rex.printStackTrace();
                            callback.onError(rex);
                        }
                    } else {
                        callback.onSuccess(null);
                    }
                }
            };
        } else {
            try {
                renderer.renderPage(filePath, outputPath, pageIndexF, width, height);
                callback.onSuccess(outputPath);
            } catch (RemoteException rex) {
                rex.printStackTrace();
                callback.onError(rex);
            }
        }
    }

}
