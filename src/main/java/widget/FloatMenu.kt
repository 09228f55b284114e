/*
 * A popup window that lists the visible items of a MenuBuilder as rows in a RecyclerView. Callers
 * fill `menu`, usually through inflateMenu, and then call showAnchored or showAtOffset. Both go
 * through tryShow to showMenu, which copies the visible items into menuItems, refreshes the
 * adapter and picks the side and direction of the popup from the offsets and the screen size.
 * Tapping a row passes its item to listener and dismisses the popup, which empties menuItems until
 * the next show.
 */
package widget

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.annotation.MenuRes
import androidx.annotation.NonNull
import androidx.appcompat.view.menu.MenuBuilder
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garvolia.common.android.R

/**
 * Floating menu shown in a {@link PopupWindow}.
 */
@SuppressLint("RestrictedApi")
class FloatMenu(private val context: Context) : PopupWindow(context) {

    /**
     * Gets the tapped MenuItem. If it is null, a tap only dismisses the popup.
     */
    var listener : MenuItemListener? = null

    private val gravity = Gravity.TOP or Gravity.START
    /**
     * Row height in dp. It is used only to estimate the menu's height for placement, so it must
     * match the row layout.
     */
    private val itemHeight = 48
    private val widthDp = 150
    private val marginPx = 10 //horizontal distance from the anchor point
    val menu: Menu = MenuBuilder(context)
    private var inflater = LayoutInflater.from(context)

    /**
     * Snapshot of the visible items that the adapter reads. It is rebuilt on each show and cleared
     * on dismiss.
     */
    private val menuItems = ArrayList<MenuItem>()
    private val screenSize = ScreenSize.getSize(context)
    private val widthPx = ScreenSize.dpToPx(context, widthDp)

    private var recyclerView: RecyclerView? = null


    private val adapter = MenuAdapter()


    init {
        // The view is inflated with no parent. The popup's width and height set below size it
        // instead.
        contentView = inflater.inflate(R.layout.layout_float_menu, null)

        recyclerView = contentView.findViewById(R.id.recyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = adapter

        width = widthPx
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        this.setBackgroundDrawable(null)
        isOutsideTouchable = false
        // PopupWindow elevation only exists from Lollipop on, so older devices show no shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            elevation = 2f
    }

    /**
     * Menu popup anchored at the view,
     * anchor view must not be null, otherwise throw an exception
     */
    fun showAnchored(anchorView: View) {
        val location = IntArray(2)
        anchorView.getLocationInWindow(location)

        // The x offset is 0, so showMenu always takes its right-side branch. The y offset is the
        // anchor's top in its window.
        if (!tryShow(anchorView, 0, location[1]))
            throw IllegalStateException("FloatMenu cannot be used without an anchor")
    }

    fun showAtOffset(anchorView: View, xOffset: Int, yOffset: Int) {
        if (!tryShow(anchorView, xOffset, yOffset))
            throw IllegalStateException("FloatMenu cannot be used without an anchor")
    }

    private fun tryShow(anchorView: View?, xOffset: Int, yOffset: Int): Boolean {
        // A popup that is already showing is left in place and counts as success. Only a null
        // anchor returns false.
        if (isShowing) return true
        if (anchorView == null) return false
        showMenu(anchorView, xOffset, yOffset)
        return true
    }

    private fun showMenu(anchorView: View, xOffset: Int, yOffset: Int) {
        // With no visible items, nothing is shown and no error is raised.
        if (!menu.hasVisibleItems()) return
        //filter visible menuItems
        val size = menu.size()
        menuItems.clear()
        (0 until size)
            .map { menu.getItem(it) }
            .filter { it.isVisible }
            .forEach { menuItems.add(it) }
        adapter.notifyDataSetChanged()

        // Estimated height in px. For example, 3 visible items give 3 * 48 = 144 dp, converted
        // with ScreenSize.dpToPx.
        val menuHeight = ScreenSize.dpToPx(context, menuItems.size * itemHeight)
        // With screenSize.x = 1080 and xOffset = 900, 900 > 540, so the menu opens to the left at
        // x = 900 - widthPx - 10. If yOffset + menuHeight reaches screenSize.y, it opens upward at
        // yOffset - menuHeight.
        if (xOffset <= screenSize.x / 2) {//Menu is displayed to the right.
            if (yOffset + menuHeight < screenSize.y) {//displayed from top to bottom
                animationStyle = R.style.top_for_left
                showAtLocation(anchorView, gravity, xOffset + marginPx, yOffset)
            } else {//display form bottom to top
                animationStyle = R.style.bottom_for_left
                showAtLocation(anchorView, gravity, xOffset + marginPx, yOffset - menuHeight)
            }
        } else {//Menu is displayed to the left.
            if (yOffset + menuHeight < screenSize.y) {//displayed from top to bottom
                animationStyle = R.style.top_for_right
                showAtLocation(anchorView, gravity, xOffset - widthPx - marginPx, yOffset)
            } else {//displayed from bottom to top
                animationStyle = R.style.bottom_for_right
                showAtLocation(anchorView, gravity, xOffset - widthPx - marginPx, yOffset - menuHeight)
            }
        }
    }

    override fun dismiss() {
        // menuItems is cleared after the window closes. The next show rebuilds it from `menu`.
        super.dismiss()
        menuItems.clear()
    }

    private val menuInflater: MenuInflater
        /**
         * A new MenuInflater is built on each access.
         */
        @NonNull get() = MenuInflater(this.context)

    /**
     * Inflate a menu resource into this menu.
     *
     * @param menuRes Menu resource to inflate
     */
    fun inflateMenu(@MenuRes menuRes: Int) =
            menuInflater.inflate(menuRes, menu)

    inner class MenuAdapter : RecyclerView.Adapter<MenuItemHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuItemHolder {
            val view = inflater.inflate(R.layout.item_float_menu, parent, false)
            return MenuItemHolder(view)
        }

        override fun onBindViewHolder(holder: MenuItemHolder, position: Int) {
            holder.valueView.text = menuItems[position].title

            // The click handler keeps the position from bind time and looks the item up again when
            // tapped.
            holder.valueView.setOnClickListener {
                // The item is read before dismiss(), because dismiss() empties menuItems and a
                // later lookup would be out of range.
                listener?.onItemClick(menuItems[position])
                dismiss()
            }
        }

        override fun getItemCount(): Int {
            return menuItems.size
        }
    }
}
