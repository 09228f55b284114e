/*
 * Binds a single voice-introduction row for a profile, switching between an owner layout and a
 * visitor layout. onBindViewHolder reads the voice through UserUtils.getUserAbout and binds it to
 * MyVoiceLayout when one exists. It then sets the visibility of the add prompt, player, red dots,
 * delete button and rejection tip. On the owner's profile, the whole row calls onClickAddVoice and
 * the delete button hands the holder to onDeleteVoiceClick. For other users, the player is
 * clickable, and a tap hides the red dot before calling onClickPlayVoice.
 */
package com.weltelor.x.profile.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.network.api.body.AuditResp
import com.weltelor.x.network.api.body.isVoiceRejected
import com.weltelor.x.profile.view.MyVoiceLayout
import me.drakeet.multitype.ItemViewBinder

class MyVoiceAdapter(private val onClickAddVoice: (() -> Unit)? = null,
                     private val onDeleteVoiceClick: ((MyVoiceAdapter.MyVoiceHolder) -> Unit)? = null,
                     private val onClickPlayVoice: (() -> Unit)? = null,
) : ItemViewBinder<MyVoiceAdapter.MyVoiceModel, MyVoiceAdapter.MyVoiceHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): MyVoiceAdapter.MyVoiceHolder {
        val view = inflater.inflate(R.layout.my_voice_view_binder, parent, false)
        return MyVoiceHolder(view)
    }

    /**
     * Declared inner, so each holder keeps a reference to its adapter; its views are looked up
     * once for each inflated row.
     */
    inner class MyVoiceHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val addVoiceLayout = itemView.findViewById<RelativeLayout>(R.id.itemAddMyVoiceLayout)
        val voiceLayout = itemView.findViewById<LinearLayout>(R.id.itemMyVoiceLayout)
        val redDot = itemView.findViewById<ImageView>(R.id.myVoiceRedDot)
        val arrow = itemView.findViewById<ImageView>(R.id.profileMyVoiceArrow)
        val rootRedDot = itemView.findViewById<ImageView>(R.id.myVoiceRootRedDot)
        val deleteVoice = itemView.findViewById<RelativeLayout>(R.id.deleteVoice)
        val rejectTip = itemView.findViewById<View>(R.id.myVoiceRejectTip)

        val voiceView = itemView.findViewById<MyVoiceLayout>(R.id.myVoiceLayout)
    }

    override fun onBindViewHolder(holder: MyVoiceAdapter.MyVoiceHolder, item: MyVoiceAdapter.MyVoiceModel) {
        val user = item.user
        val audit = item.audit
        val audio = UserUtils.getUserAbout(user).voice
        val userAbout = UserUtils.getUserAbout(user)
        val voice = userAbout.voice
        // A voice with a null url counts as absent, the same as no voice, and shows the owner the
        // add prompt instead of the player.
        val isVoiceNull = voice?.url == null
        if (audio!=null) holder.voiceView.bindAudio(audio)

        if (UserUtils.isMe(user)) {
            holder.arrow.visibility = View.VISIBLE
            if(isVoiceNull){
                holder.addVoiceLayout.visibility = View.VISIBLE
                holder.voiceLayout.visibility = View.GONE
                holder.rootRedDot.visibility = View.VISIBLE
            }else{
                holder.addVoiceLayout.visibility = View.GONE
                holder.voiceLayout.visibility = View.VISIBLE
                holder.rootRedDot.visibility = View.GONE
                holder.deleteVoice.visibility = View.VISIBLE
                // audit may be null here; isVoiceRejected is an extension called on the nullable
                // value.
                if (audit.isVoiceRejected()) {
                    holder.rejectTip.visibility = View.VISIBLE
                } else {
                    holder.rejectTip.visibility = View.GONE
                }
            }
            // The whole row goes to onClickAddVoice whether or not a voice exists.
            holder.itemView.setOnClickListener { onClickAddVoice?.invoke() }
            // The owner branch sets voiceView non-clickable and the visitor branch sets it
            // clickable, so a recycled holder gets the right state for either case.
            holder.voiceView.isClickable = false
            // The holder is passed so the callback can reach this row's views.
            holder.deleteVoice.setOnClickListener{ onDeleteVoiceClick?.invoke(holder) }
        } else {
            // 他人信息页
            holder.arrow.visibility = View.GONE
            holder.addVoiceLayout.visibility = View.GONE
            holder.voiceLayout.visibility = View.VISIBLE
            // The red dot is made visible again on every bind, even after an earlier tap hid it.
            holder.redDot.visibility = View.VISIBLE
            holder.voiceView.isClickable = true
            holder.voiceView.setOnClickAction {
                holder.redDot.visibility = View.GONE
                onClickPlayVoice?.invoke()
            }
        }
    }

    /**
     * audit defaults to null, and only the owner branch reads it.
     */
    data class MyVoiceModel(
        var user: User,
        var audit: AuditResp? = null,
    )
}
