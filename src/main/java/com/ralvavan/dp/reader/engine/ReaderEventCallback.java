/*
 * Receives reader events by integer code, with optional data and treatment flags.
 */
package com.ralvavan.dp.reader.engine;

public interface ReaderEventCallback {

    void onEventFlags(final int event, boolean beforeTreatment, boolean intercept, final Object data);

    void onEvent(final int event, final Object data);
}
