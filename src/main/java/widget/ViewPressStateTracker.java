package widget;

import android.view.View;

/**
 * Tracks the pressed and enabled state of a view and notifies the subclass
 * when they change
 */
public abstract class ViewPressStateTracker {
    protected final View view;
    private boolean lastPressed = false;
    private boolean lastEnabled = true;

    public ViewPressStateTracker(View view) {
        this.view = view;
    }

    /**
     * Called when the pressed state of an enabled view changes.
     */
    public abstract void onPressedChanged(boolean pressed);

    /**
     * Called when the enabled state of the view changes
     * @param toState - false if the view was disabled while it stayed pressed, true otherwise
     * @param animated - Whether the change may be animated
     */
    public abstract void animateTransition(boolean toState, boolean animated);

    /** Checks for state changes; an enabled-state change may be animated */
    public void onPress() {
        updateState(true);
    }

    /**
     * Checks for state changes; an enabled-state change may be animated
     */
    public void onRelease() {
        updateState(true);
    }

    /**
     * Checks for state changes without animating an enabled-state change
     */
    public void onCancel() {
        updateState(false);
    }

    /**
     * Checks for state changes after the view's drawable state changed; an enabled-state change
     * may be animated.
     */
    public void updateState() {
        updateState(true);
    }

    /** A child's drawable state changed: the pressed state may come from it. */
    public void onChildDrawableStateChanged() {
        updateState(true);
    }

    /** Re-applies the color filter that the view's current pressed and enabled state call for. */
    public void updateColorFilter() {
        updateState(true);
    }

    /**
     * Updates the view state. Checks for state changes since the last call,
     * and calls onPressedChanged or animateTransition as needed
     *
     * @param animated whether an enabled-state transition may be animated; only applies
     *                 once the view has been laid out
     */
    private void updateState(boolean animated) {
        // A height of 0 means the view is not laid out yet, so nothing is animated.
        boolean hasLayout = view.getHeight() > 0;
        boolean animatedOK = hasLayout && animated;
        // Disabling while still pressed is checked first, so no pressed change is reported for it.
        // Each call reports at most one change.
        if (lastPressed && view.isPressed() && !view.isEnabled() && lastEnabled) {
            animateTransition(false, animatedOK);
        } else if (view.isPressed() != lastPressed) {
            // Press changes of a disabled view are not reported, though lastPressed still follows
            // them.
            if (view.isEnabled()) {
                onPressedChanged(view.isPressed());
            }
        } else if (lastEnabled != view.isEnabled()) {
            animateTransition(true, animatedOK);
        }
        // Recorded on every call so each change is reported only once.
        lastEnabled = view.isEnabled();
        lastPressed = view.isPressed();
    }
}
