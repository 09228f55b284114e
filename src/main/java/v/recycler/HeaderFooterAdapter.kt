/*
 * Positions run headers, then the inner adapter's rows, then footers, and inner positions are
 * shifted by headers.size both ways. Headers and footers get negative view types counted down from
 * two bases, which onCreateViewHolder maps back to the stored view. The inner adapter's change
 * notices are forwarded with the same shift.
 */
package v.recycler

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Wraps an adapter with header views above and footer views below its rows. In a grid the headers
 * and footers take a whole row each.
 */
@Suppress("UNCHECKED_CAST")
class HeaderFooterAdapter(private val inner: RecyclerView.Adapter<out RecyclerView.ViewHolder>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val headers = mutableListOf<View>()
    private val footers = mutableListOf<View>()

    private class FixedViewHolder(view: View) : RecyclerView.ViewHolder(view)

    init {
        inner.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
            // With 2 headers, inner rows 0 to 3 changing are reported as positions 2 to 5.
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) =
                notifyItemRangeChanged(positionStart + headers.size, itemCount)
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) =
                notifyItemRangeInserted(positionStart + headers.size, itemCount)
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) =
                notifyItemRangeRemoved(positionStart + headers.size, itemCount)
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) =
                notifyDataSetChanged()
        })
    }

    fun addHeaderView(view: View) {
        headers.add(view)
        // A full refresh is needed, since every later position moves by one.
        notifyDataSetChanged()
    }

    fun addFooterView(view: View) {
        footers.add(view)
        notifyDataSetChanged()
    }

    /**
     * With 2 headers and 5 inner rows, positions 0, 1 and 7 onward are fixed.
     */
    private fun isFixed(position: Int) = position < headers.size || position >= headers.size + inner.itemCount

    /** Sets this adapter on [recyclerView]; in a grid, headers and footers span the full width. */
    fun attachToRecyclerView(recyclerView: RecyclerView) {
        val manager = recyclerView.layoutManager
        if (manager is GridLayoutManager) {
            // The earlier lookup is kept and asked with inner positions, so the grid's own span
            // rules still hold for its rows.
            val lookup = manager.spanSizeLookup
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int =
                    if (isFixed(position)) manager.spanCount else lookup.getSpanSize(position - headers.size)
            }
        }
        recyclerView.adapter = this
    }

    override fun getItemCount(): Int = headers.size + inner.itemCount + footers.size

    override fun getItemViewType(position: Int): Int = when {
        // Header i gets -1000 - i and footer i gets -2000 - i, so the two ranges stay apart while
        // there are at most 1000 headers.
        position < headers.size -> HEADER_TYPE_BASE - position
        position >= headers.size + inner.itemCount -> FOOTER_TYPE_BASE - (position - headers.size - inner.itemCount)
        else -> inner.getItemViewType(position - headers.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val fixed = when {
            // Inverts the type: with two footers, -2001 gives footer index 1.
            viewType <= FOOTER_TYPE_BASE && viewType > FOOTER_TYPE_BASE - footers.size -> footers[FOOTER_TYPE_BASE - viewType]
            viewType <= HEADER_TYPE_BASE && viewType > HEADER_TYPE_BASE - headers.size -> headers[HEADER_TYPE_BASE - viewType]
            else -> null
        }
        // The view is first detached from any earlier parent, since addView throws when a view
        // already has one.
        if (fixed != null) {
            (fixed.parent as? ViewGroup)?.removeView(fixed)
            val frame = FrameLayout(parent.context)
            // The frame gets full-width RecyclerView layout params, so each header or footer fills
            // its row.
            frame.layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT
            )
            frame.addView(fixed)
            return FixedViewHolder(frame)
        }
        return inner.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Fixed rows hold their view already; inner rows are bound at their shifted position.
        if (holder is FixedViewHolder) return
        (inner as RecyclerView.Adapter<RecyclerView.ViewHolder>).onBindViewHolder(holder, position - headers.size)
    }

    companion object {
        private const val HEADER_TYPE_BASE = -1000
        private const val FOOTER_TYPE_BASE = -2000
    }
}
