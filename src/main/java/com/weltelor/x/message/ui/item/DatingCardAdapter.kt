/*
 * Feeds a ViewPager with one card page per Dating, reusing page views through a queue.
 * instantiateItem takes a queued view, or inflates one and stores a DatingCardViewHolder in its
 * tag, then binds the item at that position; destroyItem detaches the view, queues it and unbinds
 * its holder. getItemPosition returns POSITION_NONE, so updateDatings makes the pager rebuild
 * every page. Creating pages needs the two-argument constructor, since the no-argument one leaves
 * the inflater and lifecycle owner unset.
 */
package com.weltelor.x.message.ui.item

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager.widget.PagerAdapter
import com.weltelor.app.R
import com.weltelor.x.dating.data.Dating
import com.weltelor.x.message.ui.item.viewbinder.DatingCardViewHolder
import app.ui.viewutil.DisplayUtil
import java.util.LinkedList

class DatingCardAdapter : PagerAdapter {
    /**
     * Detached page views waiting for reuse; each one carries its holder in its tag.
     */
    private val mViewCache = LinkedList<View>()
    private lateinit var mLifecycleOwner: LifecycleOwner
    private lateinit var mLayoutInflater: LayoutInflater

    constructor() : super() {}

    constructor(lifecycleOwner: LifecycleOwner, context: Context) {
        this.mLifecycleOwner = lifecycleOwner
        this.mLayoutInflater = LayoutInflater.from(context)
    }

    private var datings: List<Dating>? = null
    fun getDatings(): List<Dating>? {
        return datings
    }

    /**
     * Replaces the list without notifying the pager, unlike updateDatings.
     */
    fun setDatings(datings: List<Dating>?) {
        this.datings = datings
    }

    fun updateDatings(datings: List<Dating>) {
        this.datings = datings
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return if (datings == null) 0 else datings!!.size
    }

    override fun getPageWidth(position: Int): Float {
        // Fraction of the pager width one page takes, kept within 0.6 to 1: if dpToPx returns 966
        // and the screen width is 1080, the weight is about 0.89.
        var weight = DisplayUtil.dpToPx(CARD_WIDTH_DP).toFloat() / DisplayUtil.getScreenWidth()

        if (weight < 0.6f) {
            weight = 0.6f
        } else if (weight > 1) {
            weight = 1f
        }

        // A lone card fills the whole width.
        return if (datings?.size == 1) 1f else weight
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view: View
        val holder: DatingCardViewHolder
        if (mViewCache.isEmpty()) {
            view = mLayoutInflater.inflate(R.layout.dating_card_viewpage, container, false)
            holder = DatingCardViewHolder(view, mLifecycleOwner)
            view.tag = holder
        } else {
            view = mViewCache.removeFirst()
            holder = view.tag as DatingCardViewHolder
        }
        // datings is non-null here because a null list gives a count of zero and so no pages.
        holder.bind(datings!![position])
        container.addView(view)
        return view
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val view = obj as View
        container.removeView(view)
        mViewCache.add(view)
        val holder = view.tag as DatingCardViewHolder
        holder.unbind()
    }

    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }

    companion object {

        private const val CARD_WIDTH_DP = 322f
    }

}
