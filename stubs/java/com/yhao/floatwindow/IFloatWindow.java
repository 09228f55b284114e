// A stand-in for FloatWindow's IFloatWindow (com.yhao.floatwindow), which no registry serves: the
// handle of the built floating window.
package com.yhao.floatwindow;

public interface IFloatWindow {
    void show();

    void hide();

    boolean isShowing();
}
