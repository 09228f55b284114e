/*
 * Binds a single row made of an optional tag label, a divider and a title EditText into a
 * multitype list. The caller's text, focus and click callbacks are attached once per view holder
 * when it is created, not on every bind. Each bind then shows or hides the tag and sets the title
 * text. On its first layout, the title field takes focus and opens the soft keyboard. A guide tip
 * helper, gated by the from value, can highlight a target view for three seconds.
 */
package com.weltelor.x.group.post.create.adapter

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.core.view.doOnLayout
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.base.XAct
import com.weltelor.x.group.data.GroupTag
import com.weltelor.app.utils.dpToPx
import com.garvolia.common.android.animation.AndroidUtils
import com.garvolia.common.android.animation.App
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.create_post_title_item.*
import me.drakeet.multitype.ItemViewBinder

/**
 * 【标签 + 标题】
 */
class TitleItemDelegate(
    private val onTextChange: (String) -> Unit,
    private val onFocusChange: (view: EditText, hasFocus: Boolean)->Unit,
    private val onClickListener: () -> Unit,
    private val from: Int = -1
) : ItemViewBinder<TitleItemDelegate.Model, TitleItemDelegate.TitleViewHolder>() {

    private val TAG = "TitleItem"

    /**
     * Inflates with attachToRoot false because the RecyclerView adds the row itself.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TitleViewHolder {
        return TitleViewHolder(inflater.inflate(R.layout.create_post_title_item, parent, false))
    }

    override fun onBindViewHolder(holder: TitleViewHolder, item: Model) {
        holder.bindModel(item)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    inner class TitleViewHolder(override val containerView: View?) : RecyclerView.ViewHolder(containerView!!), LayoutContainer {

        lateinit var model: Model

        /**
         * The listeners are wired once per holder, so a recycled holder keeps reporting to the
         * same delegate callbacks.
         */
        init {
            createPieceThemeTitleEdt.clearFocus()
            createPieceThemeTitleEdt.addTextChangedListener(object : TextWatcher {

                override fun afterTextChanged(s: Editable?) {
                    // This also fires for the programmatic setText in bindModel, so onTextChange
                    // receives each bound title as well as user edits.
                    onTextChange(s.toString())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })
            createPieceThemeTitleEdt.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                onFocusChange(v as EditText, hasFocus)
            }
            // doOnLayout runs the block once, at the holder's next layout or at once if it is
            // already laid out. After that first time, rebinding does not refocus the field.
            createPieceThemeTitleEdt.doOnLayout { v ->
                createPieceThemeTitleEdt.requestFocus()
                (itemView.context as XAct).showSoftKeyBoard(v)
                // This puts the cursor after the last character. For example, a bound title of
                // "Hello" sets the selection to 5.
                createPieceThemeTitleEdt.setSelection(createPieceThemeTitleEdt.text.length)
            }
            createPieceThemeTitleEdt.setOnClickListener{
                onClickListener()
            }
        }

        fun bindModel(model: Model) {
            this.model = model
            val tag = model.tag
            // When there is no tag, the label and divider are hidden and the title gets a 16dp
            // start margin. With a tag, the margin is 6dp so the title sits next to the divider.
            if (tag == null) {
                create_piece_theme_item_theme.visibility = View.GONE
                create_piece_theme_item_theme_split.visibility = View.GONE
                createPieceThemeTitleEdt.updateLayoutParams<RelativeLayout.LayoutParams> {
                    marginStart = 16.dpToPx()
                }
            } else {
                create_piece_theme_item_theme.visibility = View.VISIBLE
                create_piece_theme_item_theme_split.visibility = View.VISIBLE
                create_piece_theme_item_theme.text = tag.name
                createPieceThemeTitleEdt.updateLayoutParams<RelativeLayout.LayoutParams> {
                    marginStart = 6.dpToPx()
                }
            }
            // A null title is passed to setText as is.
            createPieceThemeTitleEdt.setText(model.title)
        }
    }

    /**
     * Shows the edit-title guide tip on [target] while [root] is still attached,
     * and hides it again after 3 seconds.
     */
    private fun showEditTitleTip(target: View, root: View) {
        // If root has been detached by the time the delayed call runs, nothing is shown.
        val showTip: () -> Unit = showTip@{
            if (root.parent == null) return@showTip
            val options = com.app.hubert.guide.model.HighlightOptions.Builder().build()
            options.relativeGuide = object : com.app.hubert.guide.model.RelativeGuide(R.layout.new_create_post_tips, Gravity.BOTTOM, 0) {
                override fun onLayoutInflated(view: View?, controller: com.app.hubert.guide.core.Controller?) {

                }
            }
            val page = com.app.hubert.guide.model.GuidePage.newInstance()
                .setEverywhereCancelable(true)
                .addHighLight(target, options)
                .setBackgroundColor(App.me.resources.getColor(R.color.transparent_vip_tip))
            // setShowCounts(1) with a fixed label limits this guide to one showing for that label.
            val controller = com.app.hubert.guide.NewbieGuide.with(target.context as Activity)
                .setLabel("NewCreatePostAct.showEditTitleTip")
                .setShowCounts(1)
                .addGuidePage(page)
                .setOnGuideChangedListener(object : com.app.hubert.guide.listener.OnGuideChangedListener {

                    override fun onShowed(controller: com.app.hubert.guide.core.Controller?) {

                    }

                    override fun onRemoved(controller: com.app.hubert.guide.core.Controller?) {

                    }

                })
                .show()
            // The guide is removed 3000 ms after it is shown, if show returned a controller.
            AndroidUtils.runOnMainThreadDelayed({
                controller?.remove()
            }, 3000)
        }
        // The tip is scheduled 300 ms later, and only when from is 0.
        if (isFromStart()) {
            AndroidUtils.runOnMainThreadDelayed(showTip, 300)
        }
    }

    private fun isFromStart(): Boolean {
        // The default from value of -1 makes this false.
        return from == 0
    }

    /**
     * Both fields are mutable vars, so the same Model instance can be changed after it is bound.
     */
    data class Model(var tag: GroupTag? = null, var title: String? = null)

    override fun onViewAttachedToWindow(holder: TitleViewHolder) {
        super.onViewAttachedToWindow(holder)
    }
}
