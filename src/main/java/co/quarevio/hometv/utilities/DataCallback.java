package co.quarevio.hometv.utilities;

/**
 * Receives the result of an asynchronous lookup (null when there is none).
 */
public interface DataCallback<T> {
    void onDataObtained(T data);
}
