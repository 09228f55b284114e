/*
 * A list item binder shows a single editable text field and hands its text edits, focus changes
 * and clicks to the three callbacks given to the constructor. Each holder attaches its listeners
 * once, in init, so they outlive rebinding. bind only records the model and copies its content
 * into the field. The holder never writes edits back into Model.content, so a caller that wants
 * the text must keep it from the text callback.
 */
package com.weltelor.x.group.post.create.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.create_post_edit_item.*
import me.drakeet.multitype.ItemViewBinder

class CreatePostEditAdapter(onTextChange: (String) -> Unit, onFocusChange: (EditText, Boolean) -> Unit, onClickListener: () -> Unit) : ItemViewBinder<CreatePostEditAdapter.Model, CreatePostEditAdapter.EditViewHolder>() {
    private val textChangeCallback = onTextChange
    private val focusChangeCallback = onFocusChange
    private val clickCallback = onClickListener
    /**
     * containerView must be non-null, since it is unwrapped for the ViewHolder constructor.
     */
    inner class EditViewHolder(override val containerView: View?) : RecyclerView.ViewHolder(containerView!!), LayoutContainer {
        lateinit var model : Model
        init {
            create_post_edit_item_edt.clearFocus()
            create_post_edit_item_edt.addTextChangedListener(object : TextWatcher{
                override fun afterTextChanged(s: Editable?) {
                    // Receives the whole current text after every change, not the changed part.
                    // Because setText in bind also fires text watchers, this runs once each time
                    // an item is bound.
                    textChangeCallback.invoke(s.toString())
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
            // The listener is set on the EditText itself, so the view it receives can be cast to
            // EditText.
            create_post_edit_item_edt.setOnFocusChangeListener { view, hasFocus ->
                focusChangeCallback.invoke(view as EditText, hasFocus)
            }
            create_post_edit_item_edt.setOnClickListener {
                clickCallback.invoke()
            }
        }
        fun bind(model: Model) {
            this.model = model
            // Rebinding a recycled holder replaces whatever the field held with this model's
            // content.
            create_post_edit_item_edt.setText(model.content)
        }
    }
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): EditViewHolder {
        return EditViewHolder(inflater.inflate(R.layout.create_post_edit_item, parent, false))
    }
    override fun onBindViewHolder(holder: EditViewHolder, item: Model) {
        holder.bind(item)
    }

    data class Model(
            var content : String? = null
    )
}
