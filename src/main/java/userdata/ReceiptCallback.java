package userdata;

/**
 * A receiver of store receipt results. KioskKitController declares it among the server callbacks
 * it implements; no member of it is called.
 */
public interface ReceiptCallback {
}
