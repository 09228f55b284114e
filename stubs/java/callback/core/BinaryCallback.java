package callback.core;

/**
 * A stand-in for the callback module's two-argument callback (an in-house library that no
 * registry serves): takes two values and answers one.
 */
public interface BinaryCallback<A, B, R> {
    R call(A a, B b);
}
