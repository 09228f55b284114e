package fresco.subscaleview.decoder;

/**
 * Creates instances of a given type.
 *
 * @param <T> The type of the created instances.
 */
public interface Factory<T> {

    /**
     * Produce a new instance.
     *
     * @return the new instance.
     */
    T create() throws IllegalAccessException, InstantiationException;

}
