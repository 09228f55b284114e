/*
 * Callback FloatMenu calls with the tapped item, just before dismissing.
 */
package widget

import android.view.MenuItem

interface MenuItemListener {
    fun onItemClick(item: MenuItem)
}
