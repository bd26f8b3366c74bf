/*
 * Mutable single-value holder whose contents can be read, replaced and checked for null; the
 * no-argument constructor starts it empty.
 */
package co.quarevio.hometv.utilities;

/**
 *
 * @param <T> Type of the stored value.
 */
public final class Value<T> {
    private T data;

    public Value() {
        this(null);
    }

    public Value(T data) {
        set(data);
    }

    public T get() {
        return data;
    }

    public void set(T data) {
        this.data = data;
    }

    public boolean isNull() {
        return data == null;
    }
}
