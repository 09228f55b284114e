/*
 * Lets the current user send a paid flower message with a note to another user, and shows both
 * avatars, the flower price and the coin balance. The init block binds the views, prefills the
 * note and starts both wallet requests, then subscribes to a send-success bus event, which is what
 * closes the dialog after a successful send. A send goes out only after both the price and the
 * balance have arrived, the profile is complete and face verification is not pending. A shortfall
 * and the recharge button only dismiss the dialog.
 */
package com.weltelor.x.wallet.dialog

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import rx.functions.Action1
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.base.BaseDialog
import com.weltelor.x.data.Text
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.age
import com.weltelor.x.db.user.profile.avatarUrl
import com.weltelor.x.db.user.profile.bio
import com.weltelor.x.db.user.profile.hometown
import com.weltelor.x.db.user.profile.isProfileComplete
import com.weltelor.x.db.user.profile.occupation
import com.weltelor.x.message.data.Message
import com.weltelor.x.message.repository.MessagesRepository
import com.weltelor.x.network.api.body.needsFaceVerifyPending
import com.weltelor.x.repository.FaceVerifyRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.ui.ToastUtil
import com.weltelor.app.utils.withSizeQuarter
import com.weltelor.x.view.AvatarView
import com.weltelor.x.wallet.repository.WalletRepository
import com.garvolia.common.android.rx.RxUtils
import com.garvolia.common.android.util2.NetworkUtils
import com.garvolia.common.android.util2.Strings
import widget.VButton
import app.ui.viewutil.ViewUtils

class SendFlowerDialog(val act: BaseActivity, val user: User?, private val initialText: String? = null) :
    BaseDialog() {
    /**
     * Both stay null until their request emits a value, and sendFlower and the recharge button
     * return early while they are null.
     */
    private var flowerCost: Long? = null
    private var coinBalance: Long? = null
    private var sendSuccessObserver: Observer<Long>? = null

    init {
        setTouchOutsideCancelable(false)
        // The bus observer is registered with observeForever and has no lifecycle owner, so it
        // stays attached until it is removed here; it is assigned later in init than this
        // listener.
        setOnDismissListener {
            LiveEventBus.get("EVENT_NAME_SEND_FLOWER_MSG_SUCCESS", Long::class.java).removeObserver(sendSuccessObserver!!)
        }

        setupViews()

        sendSuccessObserver = Observer {
            // The event carries a recipient id, and only an event for this dialog's user counts,
            // so sends to other users do not close this dialog.
            if (it == user?.id) {
                ToastUtil.showShortToast("送花成功")
                dismiss()
            }
        }
        LiveEventBus.get("EVENT_NAME_SEND_FLOWER_MSG_SUCCESS", Long::class.java).observeForever(sendSuccessObserver!!)
    }

    override fun getLayoutRes(): Int = R.layout.send_flower_dialog

    override fun getPageName(): String = "p_send_message"

    private fun <T : View> findViewById(id: Int): T = containerView!!.findViewById(id)

    override fun createDialog(): AppCompatDialog {
        return AlertDialog.Builder(act).create()
    }

    fun setupViews() {
        findViewById<AvatarView>(R.id.avatarViewOther).bindAvatar((user.avatarUrl())?.withSizeQuarter())
        findViewById<AvatarView>(R.id.avatarViewMe).bindAvatar(UserRepository.currentUser.avatarUrl()?.withSizeQuarter())
        prefillIntroText()
        findViewById<EditText>(R.id.editText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Enabled only when something is left after removing newlines and trimming; e.g.
                // "\n  \n" becomes empty and disables the button. Disabled buttons are dimmed to
                // 0.26 alpha.
                findViewById<VButton>(R.id.confirmBtn).isEnabled = s?.toString()?.replace("\n", "")?.trim()?.length?:0 > 0
                if (findViewById<VButton>(R.id.confirmBtn).isEnabled) {
                    findViewById<VButton>(R.id.confirmBtn).alpha = 1f
                } else {
                    findViewById<VButton>(R.id.confirmBtn).alpha = 0.26f
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        findViewById<ImageView>(R.id.closeButton).setOnClickListener {
            dismiss()
        }
        // Throttled so that quick repeated taps do not start several sends; each tap that gets
        // through is tracked before sendFlower runs.
        ViewUtils.setThrottledClickListener(findViewById(R.id.confirmBtn), Action1<View> {
            EventTracker.sendModuleClick(getPageName(), "e_send_message_send_button")
            sendFlower()
        })
        findViewById<LinearLayout>(R.id.rechargeCoin).setOnClickListener {
            EventTracker.sendModuleClick(getPageName(), "e_send_message_intermediate_button")
            // Does nothing until the price has loaded; after that it only dismisses the dialog.
            if (flowerCost == null) return@setOnClickListener
            dismiss()
        }
        loadBalances()
    }

    private fun sendFlower() {
        // Users with an incomplete profile or a pending face verification get the verification
        // toast instead of a send.
        if (UserRepository.currentUser.isProfileComplete() && !FaceVerifyRepository.getVerifyResultLiveData().value.needsFaceVerifyPending()) {
            val cost = flowerCost
            val balance = coinBalance
            if (cost == null || balance == null) return
            // Not enough coins to pay for the flower
            if (balance < cost) {
                // E.g. with a balance of 5 and a cost of 10, the dialog closes without sending
                // anything.
                dismiss()
                return
            }

            if (!NetworkUtils.isNetworkAvailable(act)) {
                ToastUtil.showShortResToast(R.string.net_error)
                return
            }
            val text = findViewById<EditText>(R.id.editText).text.toString().trim()
            // The trimmed note goes out as a flower-type message, and the dialog stays open until
            // the success event for this user arrives.
            val message: Message = Message(msgType = "flower", receiverID = user?.id, text = Text(text), source = Message.MESSAGE_SOURCE_SEND_FLOWER)
            MessagesRepository.getInstance().sendMessage(message, null)
        } else {
            ToastUtil.showShortToast(Strings.getString(R.string.verity_padding))
        }
    }

    private fun prefillIntroText() {
        // A non-empty caller text wins; otherwise a self-introduction is built from the current
        // user's profile.
        if (initialText?.isNotEmpty() == true) {
            findViewById<EditText>(R.id.editText).setText(initialText)
            return
        }
        val stringBuilder = StringBuilder()
        val me = UserRepository.currentUser
        // The hometown has its " · " separators stripped, so "A · B" becomes "AB".
        stringBuilder.append("我今年${me?.age()}岁，家乡是${me?.hometown()?.replace(" · ", "")}")
        if (me.occupation()?.isNotEmpty() == true) {
            stringBuilder.append("，目前从事${me.occupation()}")
        }
        stringBuilder.append("。")
        if (me.bio()?.isNotEmpty() == true) {
            stringBuilder.append("\n")
            // Only the first line of a multi-line bio is used, e.g. "hi\nthere" adds "hi".
            stringBuilder.append(if (me.bio()!!.contains("\n")) me.bio()!!.substring(0, me.bio()?.indexOf("\n")!!) else me.bio())
        }
        stringBuilder.append("\n希望我们可以有机会更好地了解彼此，期待你的回应，祝你度过美好的一天！")

        findViewById<EditText>(R.id.editText).setText(stringBuilder)
    }

    private fun loadBalances() {
        // The balance and price requests run independently. materialize turns an error into a
        // notification that the isOnNext checks skip, so a failed request leaves its field null
        // instead of reaching an error handler.
        addDisposable(
            WalletRepository.fetchUserBalance().compose(RxUtils.ioMainTransformer())
                .materialize().subscribe {
                    // coinBalance is only set on a value; otherwise it stays null and sends
                    // are ignored.
                    if (it.isOnNext) {
                        coinBalance = it.value?.coinBalance
                        findViewById<TextView>(R.id.balance).text = coinBalance?.toString()
                    }
                })
        addDisposable(
            WalletRepository.fetchChargingStandard()
                .compose(RxUtils.ioMainTransformer()).materialize().subscribe {
                    if (it.isOnNext) {
                        // Once set, the price is shown through the qianshou_coin format string and
                        // lets the recharge button go on to dismiss.
                        flowerCost = it.value?.flowerPerCost
                        findViewById<TextView>(R.id.flowerPrice).text =
                            Strings.getFormattedString(R.string.qianshou_coin, flowerCost)
                    }
                })
    }
}
