// A stand-in for FloatWindow's PermissionListener (com.yhao.floatwindow), which no registry serves:
// told whether the overlay permission was there when the window was to be shown.
package com.yhao.floatwindow;

public interface PermissionListener {
    void onSuccess();

    void onFail();
}
