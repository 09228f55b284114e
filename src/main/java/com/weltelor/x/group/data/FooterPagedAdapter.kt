/*
 * Shows a diffed list with one extra footer row after its items, displaying the view passed in.
 * The row count adds the footer only when the list holds items, and getRow maps the last position
 * to the Footer marker, which the registered binder turns into a holder around footView.
 */
package com.weltelor.x.group.data

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.utils.DiffListAdapter
import me.drakeet.multitype.ItemViewBinder

/*+
 * ListAdapter + 底部 Footer View 的填充（比如用于显示“正在加载中”此类的信息）
 */
class FooterPagedAdapter<T>(val footView: View, diffCallback: DiffUtil.ItemCallback<T>) :
        DiffListAdapter<T>(diffCallback) {

    companion object {
        const val FOOTER_VIEW_TYPE = -1000
    }

    /** The row after the list's items: the footer. */
    object Footer

    init {
        // MultiTypeAdapter's row callbacks are final: the footer is a row of its own type.
        register(Footer::class.java, object : ItemViewBinder<Footer, RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder =
                    createFooterHolder()

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Footer) {
            }
        })
    }

    override fun getRowCount(): Int {
        // Three items give 4 rows; a null or empty list gives 0, so the footer never shows alone.
        return if (currentList.isNullOrEmpty()) 0 else super.getRowCount() + 1
    }

    override fun getRow(position: Int): Any? {
        return if (position >= getRowCount() - 1) Footer else super.getRow(position)
    }

    private fun createFooterHolder(): RecyclerView.ViewHolder {
        return object : RecyclerView.ViewHolder(footView) {

        }
    }
}
