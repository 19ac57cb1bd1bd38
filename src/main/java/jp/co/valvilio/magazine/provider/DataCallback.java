package jp.co.valvilio.magazine.provider;

import jp.co.valvilio.magazine.exception.RemException;

/**
 * A load listener whose result method is named onResult: the screens pass it to the providers,
 * which call onLoaded, possibly more than once (see LoadStatus).
 */
public interface DataCallback<T> extends LoadListener<T> {

    void onResult(T data, LoadStatus status, RemException exception);

    @Override
    default void onLoaded(T data, LoadStatus status, RemException exception) {
        onResult(data, status, exception);
    }
}
