package com.ralvavan.utils.service.error;

import android.content.Context;

import com.ralvavan.utils.service.error.ConnectionError.ConnectionErrorType;

/**
 * Makes connection errors and their user-facing messages; registered in the ServiceLocator.
 */
public interface ConnectionErrorFactoryInterface {
    ConnectionError getError(int errorCode);

    ConnectionError getError(ConnectionErrorType errorType);

    ConnectionError getError(ConnectionErrorType errorType, int httpResponseCode);

    String getStringByErrorType(Context context, ConnectionErrorType errorType);
}
