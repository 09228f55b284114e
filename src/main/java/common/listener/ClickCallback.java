package common.listener;

/**
 * A click reported without its view, for callers that only need to know that a click happened.
 */
public interface ClickCallback {
    void onClick();
}
