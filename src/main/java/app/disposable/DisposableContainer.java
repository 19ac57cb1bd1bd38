package app.disposable;

/**
 * A container of disposables: add, remove and dispose, or delete without disposing.
 */
public interface DisposableContainer {
    boolean add(Disposable d);

    boolean remove(Disposable d);

    boolean delete(Disposable d);
}
