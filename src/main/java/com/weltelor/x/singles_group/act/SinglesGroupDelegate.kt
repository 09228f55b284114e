/*
 * Binds one list row per user. Each row shows the avatar, a summary and an editable recommendation
 * text. The row's listeners are set once in the holder's init and read the current model, which
 * bind assigns. Model.showBtn records whether the send button is visible: the focus listener and
 * the tips tap set it, and bind reads it back so a reused holder restores the button. Sending
 * passes the user id and typed text to onClickSend, hides the button, and then clears focus and
 * closes the keyboard.
 */
package com.weltelor.x.singles_group.act

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.weltelor.app.R
import com.weltelor.x.utils.image.setImageUrl
import com.weltelor.x.base.XAct
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.profile.other.ProfileAct
import com.weltelor.x.ui.ToastUtil
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder
import widget.VButton

/**
 * onClickUnLock receives the holder itself, so the caller can act on that row's views; onClickSend
 * receives the user's id and the typed text.
 */
class SinglesGroupDelegate(var onClickUnLock : (SinglesViewHolder) -> Unit, var onClickSend : (Long, String) -> Unit) : ItemViewBinder<SinglesGroupDelegate.Model, SinglesGroupDelegate.SinglesViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SinglesViewHolder {
        val itemView = inflater.inflate(R.layout.single_grouo_in_item, parent, false)
        return SinglesViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: SinglesViewHolder, item: Model) {
        holder.bind(item)
    }

    data class Model(val user: User, var showBtn : Boolean = false)

    inner class SinglesViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer  {

        /**
         * Assigned in bind; every listener in init reads it, so they rely on bind having run
         * before any tap or focus change.
         */
        lateinit var model : Model

        init {
            containerView.findViewById<RelativeLayout>(R.id.single_grouo_in_item_title_root).setOnClickListener {
                onClickUnLock.invoke(this)
            }

            containerView.findViewById<VButton>(R.id.single_grouo_in_item_send).setOnClickListener {
                val contentEdit = containerView.findViewById<EditText>(R.id.single_group_in_rec_content)
                val content = contentEdit.text.toString()
                // Whitespace-only text counts as empty and shows a short toast instead of sending;
                // otherwise the text goes out untrimmed, so " hi " is sent with its spaces.
                if(content.trim().isEmpty()){
                    ToastUtil.showShortToast("内容不能为空")
                }else{
                    onClickSend.invoke(model.user.id!!, content)
                    containerView.findViewById<VButton>(R.id.single_grouo_in_item_send).visibility = View.GONE
                    // After a 230 ms delay the field clears focus, which also fires the focus
                    // listener below and sets model.showBtn to false, then the keyboard is hidden.
                    containerView.findViewById<EditText>(R.id.single_group_in_rec_content).postDelayed({
                        containerView.findViewById<EditText>(R.id.single_group_in_rec_content).clearFocus()
                        val imm: InputMethodManager =
                            (itemView.context as XAct).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager;
                        imm.hideSoftInputFromWindow(
                            containerView.findViewById<EditText>(R.id.single_group_in_rec_content).windowToken,
                            0
                        )
                    },230L)
                }
            }

            // Keeps model.showBtn in step with focus, so bind can restore the send button's
            // visibility when the holder is reused.
            containerView.findViewById<EditText>(R.id.single_group_in_rec_content).setOnFocusChangeListener { v, hasFocus ->
                model.showBtn = hasFocus
                if(model.showBtn){
                    containerView.findViewById<VButton>(R.id.single_grouo_in_item_send).visibility = View.VISIBLE
                }else{
                    containerView.findViewById<VButton>(R.id.single_grouo_in_item_send).visibility = View.GONE
                }
            }

            containerView.findViewById<RelativeLayout>(R.id.single_grouo_in_item_avatar_root).setOnClickListener {
                val context = containerView.context
                val intent = ProfileAct.createIntent(context, model.user)
                context.startActivity(intent)
            }
        }

        /**
         * Fills the row from item and reapplies the visibility state held in the model; the hint
         * and the praise text choose him or her wording from UserUtils.isMale.
         */
        fun bind(item: Model) {
            model = item
            val user = item.user
            if(UserUtils.isMale(user)){
                containerView.findViewById<EditText>(R.id.single_group_in_rec_content).hint = "真诚的推荐语可以帮他收获喜欢"
            }else{
                containerView.findViewById<EditText>(R.id.single_group_in_rec_content).hint = "真诚的推荐语可以帮她收获喜欢"
            }
            containerView.findViewById<SimpleDraweeView>(R.id.single_grouo_in_item_avatar).setImageUrl(UserUtils.avatarUrl(user))
            // Prefills the saved evaluation, or a blank field when singles or its evaluation is
            // null.
            containerView.findViewById<EditText>(R.id.single_group_in_rec_content).setText(user.singles?.evaluation ?: "")
            //内容
            containerView.findViewById<TextView>(R.id.single_grouo_in_item_tv).text = UserUtils.summary(user)

            // The tips panel shows only when no evaluation exists. Tapping it hides the panel,
            // focuses the field and opens the keyboard; showSoftInput is posted so that it runs
            // after the focus request.
            if (user.singles?.evaluation.isNullOrEmpty()) {
                containerView.findViewById<LinearLayout>(R.id.single_grouo_in_item_tips).visibility = View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.single_grouo_in_item_tips).setOnClickListener {
                    containerView.findViewById<LinearLayout>(R.id.single_grouo_in_item_tips).visibility = View.GONE
                    containerView.findViewById<EditText>(R.id.single_group_in_rec_content).requestFocus()
                    containerView.findViewById<EditText>(R.id.single_group_in_rec_content).post {
                        val imm: InputMethodManager =
                            (itemView.context as XAct).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager;
                        imm.showSoftInput(containerView.findViewById<EditText>(R.id.single_group_in_rec_content), InputMethodManager.SHOW_IMPLICIT);
                    }
                    containerView.findViewById<VButton>(R.id.single_grouo_in_item_send).visibility = View.VISIBLE
                    item.showBtn = true
                }
            } else {
                containerView.findViewById<LinearLayout>(R.id.single_grouo_in_item_tips).visibility = View.GONE
            }

            // This runs after the tips branch, so a showBtn saved from earlier editing still
            // applies. For example, a row scrolled away while being edited comes back with its
            // send button visible.
            if(model.showBtn){
                containerView.findViewById<VButton>(R.id.single_grouo_in_item_send).visibility = View.VISIBLE
            }else{
                containerView.findViewById<VButton>(R.id.single_grouo_in_item_send).visibility = View.GONE
            }

            if(UserUtils.isMale(user)){
                containerView.findViewById<TextView>(R.id.single_grouo_in_item_praise).text = "可以从他的性格、长相、恋爱风格相处感觉等各方面夸他"
            }else{
                containerView.findViewById<TextView>(R.id.single_grouo_in_item_praise).text = "可以从她的性格、长相、恋爱风格相处感觉等各方面夸她"
            }
        }
    }

}
