package fresco.subscaleview.decoder;

import androidx.annotation.NonNull;

/**
 * Simple implementation of {@link Factory} that creates new instances using the default constructor.
 *
 * @param <T> The type of the created instances.
 */
public class ReflectiveFactory<T> implements Factory<T> {

    private Class<? extends T> clazz;

    public ReflectiveFactory(@NonNull Class<? extends T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T create() throws IllegalAccessException, InstantiationException {
        // Each call builds a fresh instance through the class's accessible no-argument
        // constructor. If there is none, IllegalAccessException or InstantiationException is
        // thrown.
        return clazz.newInstance();
    }

}
