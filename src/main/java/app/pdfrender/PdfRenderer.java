/*
 * Defines a Binder interface with two calls, opening a document and rendering a page, plus the
 * stub a service extends and the proxy a client uses. asInterface returns the local object when
 * the binder lives in this process, and otherwise wraps the binder in a proxy. The proxy writes
 * the interface token and the arguments into a Parcel and transacts with a method code. onTransact
 * checks the token, reads the arguments back in the same order and calls the implementation, so
 * codes and argument order must match on both sides.
 */
package app.pdfrender;

/**
 * Binder interface of the PDF rendering service.
 * Use this as parameter type when binding to the service
 * to open documents and render pages.
 */
public interface PdfRenderer extends android.os.IInterface {
    abstract public static class PdfRendererStub extends android.os.Binder implements PdfRenderer {
        private static final java.lang.String DESCRIPTOR =
                "com.ralvavan.dp.reader.services.rendering.IPdfRenderer";
        public PdfRendererStub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // returns the object itself and no proxy is needed.
            this.attachInterface(this, DESCRIPTOR);
        }
        public static PdfRenderer asInterface(android.os.IBinder obj) {
            // A null binder yields null rather than a proxy.
            if ((obj==null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof PdfRenderer))) {
                return ((PdfRenderer)iin);
            }
            return new PdfRenderer.PdfRendererStub.PdfRendererProxy(obj);
        }
        @Override public android.os.IBinder asBinder() {
            return this;
        }
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers the descriptor query without a token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_openDocument: {
                    // enforceInterface throws SecurityException when the parcel's token is not
                    // DESCRIPTOR, so a parcel for another interface is rejected before any
                    // argument is read.
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    this.openDocument(_arg0, _arg1);
                    // Writes a success marker, so the proxy's readException returns normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_renderPage: {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    // Read as page, width, height, the same order in which the proxy's renderPage
                    // writes them.
                    int _arg2;
                    _arg2 = data.readInt();
                    int _arg3;
                    _arg3 = data.readInt();
                    int _arg4;
                    _arg4 = data.readInt();
                    this.renderPage(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes not known here go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        private static class PdfRendererProxy implements PdfRenderer {
            private android.os.IBinder remote;
            PdfRendererProxy(android.os.IBinder remote) {
                this.remote = remote;
            }
            @Override public android.os.IBinder asBinder() {
                return remote;
            }
            @Override public void openDocument(java.lang.String key, java.lang.String path) throws android.os.RemoteException {
                // Parcels come from a pool and are recycled in the finally block, even when the
                // call throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeString(path);
                    // Flag 0 makes this a blocking call that waits for the reply. A false status
                    // means the remote side did not handle the code; the default implementation
                    // then takes over if one is set, and otherwise the reply is still checked.
                    boolean _status = remote.transact(PdfRendererStub.TRANSACTION_openDocument, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().openDocument(key, path);
                        return;
                    }
                    // Rethrows any exception the remote side wrote into the reply.
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override public void renderPage(java.lang.String path, java.lang.String outputPath, int page, int width, int height) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    _data.writeString(outputPath);
                    _data.writeInt(page);
                    _data.writeInt(width);
                    _data.writeInt(height);
                    boolean _status = remote.transact(PdfRendererStub.TRANSACTION_renderPage, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().renderPage(path, outputPath, page, width, height);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * Fallback for calls whose transact returns false; it is read through getDefaultImpl.
             */
            public static PdfRenderer sDefaultImpl;
        }
        /**
         * Codes count up from FIRST_CALL_TRANSACTION in method order, and client and service must
         * agree on them.
         */
        static final int TRANSACTION_openDocument = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_renderPage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        public static PdfRenderer getDefaultImpl() {
            return PdfRendererStub.PdfRendererProxy.sDefaultImpl;
        }
    }
    public void openDocument(java.lang.String key, java.lang.String path) throws android.os.RemoteException;
    public void renderPage(java.lang.String path, java.lang.String outputPath, int page, int width, int height) throws android.os.RemoteException;
}
