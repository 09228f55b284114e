package kotlinx.a.a

import android.view.View

/**
 * Holds a view, if there is one.
 */
interface c_2 {
    fun K_(): View?
}
