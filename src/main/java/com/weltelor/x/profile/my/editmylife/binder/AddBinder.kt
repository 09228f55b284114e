/*
 * Renders an editable media row in a MultiType list. Each bound UserMedia description fills an
 * EditText, and clicks and text edits are passed to the caller's callbacks together with the row
 * view. Listeners can recover the row's holder and model from view tags set during binding, and
 * edits also store the current text as the view's plain tag.
 */
package com.weltelor.x.profile.my.editmylife.binder

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.db.user.UserMedia
import me.drakeet.multitype.ItemViewBinder

class AddBinder(
        private val onClickImage: (View) -> Unit,
        private val onClickEdt: (View) -> Unit,
        val onChange: (View) -> Unit
) : ItemViewBinder<AddBinder.MediaModel, AddBinder.AddViewHolder>() {

    /**
     * One field is shared by all holders of this binder and overwritten on every bind, so it holds
     * the last item bound. The text watcher reads it when tagging an edited row.
     */
    private var currentItem: MediaModel? = null

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): AddViewHolder {
        return AddViewHolder(inflater.inflate(R.layout.rv_item_edit_my_life_add, parent, false))
    }

    override fun onBindViewHolder(holder: AddViewHolder, item: MediaModel) {
        currentItem = item
        holder.itemView.setTag(R.id.view_holder, holder)
        holder.itemView.setTag(R.id.view_model, item)
        holder.itemView.setOnClickListener { v -> onClickImage.invoke(v) }
        // setText also fires the watcher added in the holder's init, so onChange runs during
        // binding as well as on user edits.
        holder.editText.setText(item.media.description)
        holder.editText.setOnClickListener{ v-> onClickEdt.invoke(v) }
    }

    data class MediaModel(
            val media: UserMedia
    )

    inner class AddViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val editText: EditText = itemView.findViewById(R.id.addEditMyLifeEdit)

        init {
            editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    //修改 update
                    itemView.tag = s.toString()
                    itemView.setTag(R.id.view_model, currentItem)
                    onChange.invoke(itemView)
                }
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }
            })
        }

    }

}
