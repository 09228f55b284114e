// A stand-in for FloatWindow's ViewStateListener (com.yhao.floatwindow), which no registry serves:
// told of the floating view's moves, showing, hiding and removal.
package com.yhao.floatwindow;

public interface ViewStateListener {
    void onPositionUpdate(int x, int y);

    void onShow();

    void onHide();

    void onDismiss();

    void onMoveAnimStart();

    void onMoveAnimEnd();

    void onBackToDesktop();
}
