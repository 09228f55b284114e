/*
 * Draws a horizontally scrolling row of text tabs that follows a ViewPager. setViewPager builds
 * one inflated tab per adapter page and listens for page changes. During a user drag,
 * onPageScrolled blends scale and color between the current tab and the next one. A tab click
 * instead runs a 200 ms animator, and the tabChanging flag keeps both paths from styling tabs at
 * once until the pager goes idle. onPageSelected then sets the color, bold type and indicator on
 * every tab and centers the selected one.
 */
package com.weltelor.x.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.Dimension
import androidx.annotation.FloatRange
import androidx.viewpager.widget.ViewPager
import com.weltelor.app.R

class ScaleTabLayout @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        HorizontalScrollView(context, attrs, defStyleAttr) {
    /**
     * Fallback colors used when the layout leaves the selectedColor or unselectedColor attributes
     * unset.
     */
    companion object {
        @ColorInt
        private const val DEFAULT_UNSELECTED_COLOR = Color.GRAY

        @ColorInt
        private const val DEFAULT_SELECTED_COLOR = Color.BLACK
    }

    /**
     * 选择Tab的颜色
     */
    @ColorInt
    private var selectedColor: Int = 0

    /**
     * 没选择Tab的颜色
     */
    @ColorInt
    private var unselectedColor: Int = 0

    /**
     * Tab之间的间距
     */
    @Dimension
    private var tabSpacing: Float = 0f

    /**
     *左边第一个tab的左边距
     */
    @Dimension
    private var leftMargin: Float = 0f

    /**
     * 右边最后一个Tab的右边距
     */
    @Dimension
    private var rightMargin: Float = 0f

    /**
     * Reads colors and dimensions from the ScaleTabLayout styleable, falling back to the companion
     * colors and to dimen resources; leftMargin and rightMargin share one default, and the
     * TypedArray is recycled once every value is copied out.
     */
    private fun readAttributes(attrs: AttributeSet?) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.ScaleTabLayout)
        unselectedColor = a.getColor(R.styleable.ScaleTabLayout_unselectedColor, DEFAULT_UNSELECTED_COLOR)
        selectedColor = a.getColor(R.styleable.ScaleTabLayout_selectedColor, DEFAULT_SELECTED_COLOR)

        tabSpacing = a.getDimension(R.styleable.ScaleTabLayout_tabSpacing, resources.getDimension(R.dimen.stl_tab_spacing))
        val margin = resources.getDimension(R.dimen.stl_left_right_margin)
        leftMargin = a.getDimension(R.styleable.ScaleTabLayout_leftMargin, margin)
        rightMargin = a.getDimension(R.styleable.ScaleTabLayout_rightMargin, margin)

        a.recycle()
    }

    private var viewPager: ViewPager? = null

    /**
     * Sole child of this scroll view, holding one tab per pager page in page order, so a child
     * index equals a page index.
     */
    private val container: LinearLayout by lazy { LinearLayout(context) }
    /**
     * Scale applied to the selected tab's title, while unselected titles stay at 1.
     */
    private var selectedScale = 1.0f
    private var scrollState: Int = -1

    /**
     * This block must stay below the properties it fills, because Kotlin runs initializers and
     * init blocks top to bottom and a later initializer would overwrite the values read here;
     * readAttributes must also run before initViews, which turns the margins into padding.
     */
    init {
        readAttributes(attrs)
        initViews()
    }

    private fun initViews() {
        container.gravity = Gravity.CENTER_VERTICAL
        // The outer margins are padding on the container, so only the first and last tabs get
        // them, and the gaps between tabs come from tabSpacing in setViewPager.
        container.setPadding(leftMargin.toInt(), 0, rightMargin.toInt(), 0)
        addView(container)
    }


    private var selectedIndex = 0

    /**
     * Tab是否正在切换,如果切换为true
     */
    private var tabChanging = false

    fun selectTab(index: Int) {
        val previousIndex = selectedIndex
        // tabChanging is set before the pager moves, so the scroll callbacks caused by that move
        // leave the styling to the animator.
        tabChanging = previousIndex != index
        viewPager?.currentItem = index
        if (tabChanging) {
            // The animator runs offset from 1 to 0, so the target tab goes from scale 1 in
            // unselectedColor to selectedScale in selectedColor, and the previous tab does the
            // reverse.
            val scaleValue = ValueAnimator.ofFloat(1f, 0f).setDuration(200)
            scaleValue.addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                enlargeTabAt(index, value)
                shrinkTabAt(previousIndex, value)
            }
            scaleValue.start()
        }
    }

    /**
     * Scale goes linearly from selectedScale at offset 0 to 1 at offset 1, and the color from
     * selectedColor to unselectedColor, so offset 0 means fully selected.
     */
    private fun enlargeTabAt(index: Int, offset: Float) {
        val tabView = container.getChildAt(index) as RelativeLayout
        val newScale = selectedScale + (1 - selectedScale) * offset
        tabView.findViewById<TextView>(R.id.tag_tv).scaleX = newScale
        tabView.findViewById<TextView>(R.id.tag_tv).scaleY = newScale
        tabView.findViewById<TextView>(R.id.tag_tv).setTextColor(blendColor(offset, selectedColor, unselectedColor))
    }

    /**
     * Mirror of enlargeTabAt: offset 0 gives scale 1 in unselectedColor, and offset 1 gives
     * selectedScale in selectedColor.
     */
    private fun shrinkTabAt(index: Int, offset: Float) {
        val tabView = this.container.getChildAt(index) as RelativeLayout
        val newShrinkScale = 1 + (selectedScale - 1) * offset
        tabView.findViewById<TextView>(R.id.tag_tv).scaleX = newShrinkScale
        tabView.findViewById<TextView>(R.id.tag_tv).scaleY = newShrinkScale
        tabView.findViewById<TextView>(R.id.tag_tv).setTextColor(blendColor(offset, unselectedColor, selectedColor));
    }

    /**
     * The pager needs an adapter, or an IllegalArgumentException is thrown, and the tab row is
     * built from the adapter's count and titles at the time of this call.
     */
    fun setViewPager(viewpager: ViewPager) {
        if (viewpager.adapter == null) {
            throw IllegalArgumentException("adapter is null")
        }
        viewPager = viewpager
        selectedIndex = viewpager.currentItem
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // True only from the start of a user drag until the pager goes idle, so programmatic
            // page moves do not drive per-frame styling.
            private var scrolling = false
            fun setScrolling(value: Boolean) {
                scrolling = value
            }

            fun isScrolling(): Boolean {
                return scrolling
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // 滚动
                if (scrolling) {
                    if (!tabChanging) {
                        enlargeTabAt(position, positionOffset)
                        // While dragging, position is the page on the left and positionOffset is
                        // how far the next page has come in; the bound check covers the last page,
                        // which has no right neighbor.
                        if (position + 1 < container.childCount) {
                            shrinkTabAt(position + 1, positionOffset)
                        }
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                scrollState = state
                when (state) {
                    ViewPager.SCROLL_STATE_IDLE -> {
                        // Idle ends both a drag and a click animation's guard, so the next drag
                        // can style tabs again.
                        tabChanging = false
                        scrolling = false
                    }
                    ViewPager.SCROLL_STATE_DRAGGING -> {
                        scrolling = true
                    }
                }
            }

            override fun onPageSelected(position: Int) {
                // 选择
                selectedIndex = position
                updateSelection(position)
            }
        })
        for (i in 0 until viewpager.adapter!!.count) {
            val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            // Every tab but the first gets the spacing as a left margin, giving count minus one
            // gaps.
            if (i > 0) lp.leftMargin = tabSpacing.toInt()
            container.addView(createTabView(i, "${viewpager.adapter!!.getPageTitle(i)}", i == selectedIndex), lp)
        }
    }

    /**
     * Passing false leaves the scales alone, since the drag or the animator sets them; this pass
     * sets only color, bold type and the indicator.
     */
    private fun updateSelection(position: Int) {
        for (i in 0 until container.childCount) {
            val itemView = container.getChildAt(i)
            if (i == position) {
                highlightTab(itemView, false)
            } else {
                deselectTab(itemView, false)
            }
        }
        (container.getChildAt(position) as RelativeLayout).let {
            // This is the scroll x that puts the tab's center under this view's center: a tab at
            // left 300 with width 100 in a 400-wide view gives 300 + 50 - 200 = 150.
            val center = (it.left + it.width / 2 - width * 0.5).toInt()
            this.smoothScrollTo(center, 0)
        }
    }

    /**
     * With reset true, as at creation, the title scale returns to 1; the title always loses its
     * indicator and bold type and takes unselectedColor.
     */
    private fun deselectTab(view: View, reset: Boolean = true) {
        view.findViewById<View>(R.id.tag_ind).visibility = View.GONE
        if (reset) {
            view.findViewById<TextView>(R.id.tag_tv).scaleX = 1f
            view.findViewById<TextView>(R.id.tag_tv).scaleY = 1f
        }
        view.findViewById<TextView>(R.id.tag_tv).setTextColor(unselectedColor)
        view.findViewById<TextView>(R.id.tag_tv).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
    }

    /**
     * With update true the title scale is set to selectedScale; the title always gets
     * selectedColor, bold type and a visible indicator.
     */
    private fun highlightTab(view: View, update: Boolean = true) {
        if (update) {
            view.findViewById<TextView>(R.id.tag_tv).scaleX = selectedScale
            view.findViewById<TextView>(R.id.tag_tv).scaleY = selectedScale
        }
        view.findViewById<TextView>(R.id.tag_tv).setTextColor(selectedColor)
        view.findViewById<View>(R.id.tag_ind).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.tag_tv).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
    }

    /**
     * The view is inflated without a parent, and setViewPager gives it its layout params. pos
     * is not used. The click looks up the tab's current index instead.
     */
    private fun createTabView(pos: Int, title: String, selected: Boolean): View {
        val tabView = LayoutInflater.from(context).inflate(R.layout.tab_layout_item, null, false)
        // The title is drawn into a hardware layer, so per-frame scale changes can reuse it
        // instead of redrawing the text.
        tabView.findViewById<TextView>(R.id.tag_tv).setLayerType(View.LAYER_TYPE_HARDWARE, null)
        tabView.findViewById<TextView>(R.id.tag_tv).text = title
        if (selected) {
            highlightTab(tabView)
        } else {
            deselectTab(tabView)
        }

        tabView.setOnClickListener { _ ->
            val idx = container.indexOfChild(tabView)
            selectTab(idx)
        }

        return tabView
    }

    /**
     * 在线性空间(gamma 2.2)中从颜色a过渡到颜色b,ratio为0时是a,为1时是b
     */
    private fun blendColor(@FloatRange(from = 0.0, to = 1.0) ratio: Float, @ColorInt a: Int, @ColorInt b: Int): Int {
        // Red, green and blue are decoded with gamma 2.2, mixed linearly by ratio and re-encoded
        // with 1/2.2, while alpha is mixed directly. For example, black to white at ratio 0.5
        // gives 0.5 to the power 1/2.2, about 0.73, times 255, which is 186 per channel rather
        // than 128.
        val startAlpha = (a shr 24 and 0xff) / 255.0f
        val startRed = Math.pow(((a shr 16 and 0xff) / 255.0f).toDouble(), 2.2).toFloat()
        val startGreen = Math.pow(((a shr 8 and 0xff) / 255.0f).toDouble(), 2.2).toFloat()
        val startBlue = Math.pow(((a and 0xff) / 255.0f).toDouble(), 2.2).toFloat()
        val endRed = Math.pow(((b shr 16 and 0xff) / 255.0f).toDouble(), 2.2).toFloat()
        val endGreen = Math.pow(((b shr 8 and 0xff) / 255.0f).toDouble(), 2.2).toFloat()
        val endBlue = Math.pow(((b and 0xff) / 255.0f).toDouble(), 2.2).toFloat()
        val r = Math.pow((startRed + (endRed - startRed) * ratio).toDouble(), 1.0 / 2.2).toFloat() * 255.0f
        val g = Math.pow((startGreen + (endGreen - startGreen) * ratio).toDouble(), 1.0 / 2.2).toFloat() * 255.0f
        val bl = Math.pow((startBlue + ratio * (endBlue - startBlue)).toDouble(), 1.0 / 2.2).toFloat() * 255.0f
        // Alpha is rounded and shifted into the top byte, then combined with the rounded channels
        // by bitwise or into one ARGB int.
        val alpha = Math.round((startAlpha + ((b shr 24 and 0xff) / 255.0f - startAlpha) * ratio) * 255.0f) shl 24
        return (Math.round(r) shl 16) or alpha or (Math.round(g) shl 8) or Math.round(bl)
    }
}
