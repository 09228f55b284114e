package func.callback;

/**
 * A callback that receives one result.
 */
public interface ResultCallback<T> {
    void call(T result);
}
