package app.disposable;

/**
 * The disposable that is disposed from the start: disposing it does nothing.
 */
enum EmptyDisposable implements Disposable {
    INSTANCE;

    @Override
    public void dispose() {
    }
}
