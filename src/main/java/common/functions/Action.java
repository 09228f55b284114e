package common.functions;

/**
 * An action with no argument and no result.
 */
public interface Action {
    void run();
}
