/*
 * Builds the app's dialogs and bottom sheets, and supplies the listener, observer and task objects
 * attached to their buttons, lists and text fields. Each public function builds a dialog and
 * attaches listeners that close over the activity and the caller's lambdas. It then either shows
 * the dialog or returns it unshown for the caller to show. A tap ends in one of three ways: a
 * caller's lambda runs, a network request is subscribed (usually registered with the activity
 * through addDisposable), or an EventTracker event is sent. The report flows are chained: an
 * action sheet's Runnable opens the reason sheet, and that sheet's Callback<String> sends the
 * report.
 */
package com.weltelor.app.utils

import android.content.DialogInterface
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import com.weltelor.x.login.account.login.oneclick.WelcomeAct
import com.weltelor.x.login.user.verity.idcard.alone.artificial.ArtificialVerityAct
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.weltelor.x.app.XApp
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.dating.data.TeamAccount
import com.weltelor.x.dating.repository.DatingRepository
import com.weltelor.x.network.error.ErrorType
import com.weltelor.x.network.model.NoBodyEntity
import com.weltelor.x.payment.repository.PayRepository
import com.weltelor.x.payment.data.ContactParam
import com.weltelor.x.payment.data.Product
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.ui.ToastUtil
import com.garvolia.common.android.animation.InputDialogBuilder
import com.garvolia.common.android.animation.MaterialDialog
import com.garvolia.foxstatistics.pageinfo.StatisticsPageHelper
import widget.VDraweeView
import kotlin.jvm.internal.Ref
import android.app.Activity
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.util.Pair
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.weltelor.x.base.XAct
import com.weltelor.x.group.data.CommentItem
import com.weltelor.x.group.data.Post
import com.weltelor.x.group.post.GroupPostRepository
import com.weltelor.x.profile.my.AvatarPicker
import com.weltelor.x.web.WebAct
import io.reactivex.functions.Consumer
import io.reactivex.functions.Action
import common.functions.Callback
import common.functions.Func1
import androidx.collection.arrayMapOf
import java.io.File
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.weltelor.x.network.api.ReportApi
import com.weltelor.x.network.api.body.ReportReq
import com.weltelor.x.network.interceptor.HeaderInterceptor
import com.weltelor.x.profile.my.MyProfileAct
import com.weltelor.x.repository.UserRepository
import rx.functions.Action1
import java.util.Calendar
import java.util.Date

object DialogHelper {

    /**
     * A shared listener that does nothing. Setting any OnClickListener makes a view clickable, so
     * attaching this one makes the view take taps without any effect.
     */
    object NoOpViewClickListener : View.OnClickListener {
        override fun onClick(v: View?) {

        }
    }

    /**
     * Starts payment for the selected product, if any, then dismisses the sheet.
     */
    private class ProductPurchaseClickListener(
        private val productRef: Ref.ObjectRef<Product?>,
        private val activity: BaseActivity,
        private val dialog: BottomSheetDialog
    ) : View.OnClickListener {

        /**
         * The product is read from the shared ref at tap time, not when the listener is built. A
         * later PriceSelectClickListener toggle therefore changes what is bought. If the element
         * is null, no payment starts, but the sheet still closes.
         */
        override fun onClick(v: View) {
            productRef.element?.let {
                PayRepository.instance.startPay(
                    1, it, activity, null
                )
            }
            dialog.dismiss()
        }
    }

    /**
     * Buys a product fixed when the listener is built, then closes the sheet. Unlike
     * ProductPurchaseClickListener it holds no ref, so it cannot follow a later selection. It
     * passes 2 as startPay's first argument where that class passes 1.
     */
    private class ProductBuyClickListener(
        private val product: Product,
        private val activity: BaseActivity,
        private val dialog: BottomSheetDialog
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            PayRepository.instance.startPay(
                2, product, activity, null
            )
            // Payment is started before the sheet is dismissed, so startPay gets the activity
            // while the sheet is still showing.
            dialog.dismiss()
        }
    }

    /**
     * Used as an onError handler so a failed subscription is dropped quietly instead of being sent
     * to RxJava's global error handler.
     */
    object IgnoreErrorConsumer : Consumer<Throwable?> {
        override fun accept(t: Throwable?) {
        }
    }

    /**
     * Adapts a Kotlin lambda to a dialog button listener. The button index `which` is ignored, so
     * the lambda runs the same way whichever button it is attached to. AlertDialog closes itself
     * after a button's listener returns.
     */
    private class ConfirmActionClickListener(private val action: () -> Unit) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            action()
        }
    }

    /**
     * Sends the reject event under the page name it is given, then closes the dialog.
     */
    private class MatchmakerRejectClickListener(
        private val pageName: String,
        private val dialog: AlertDialog
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            EventTracker.sendModuleClick(pageName, "e_matchmaker_freetry_popup_reject")
            dialog.dismiss()
        }
    }

    /**
     * Forwards the tapped item's index. In showPhotoSourceDialog the index is 0 for the album and
     * 1 for the camera, following that items array.
     */
    private class SelectIndexClickListener(private val action: (Int) -> Unit) : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            action(which)
        }
    }

    /** Runs the action paired with the selected item. */
    class PopupItemClickListener(
        private val list: ArrayList<Pair<String, Runnable>>
    ) : MaterialDialog.ListCallback {
        override fun onSelection(dialog: MaterialDialog?, itemView: View?, which: Int, text: CharSequence?) {
            // `which` indexes the same list the labels were built from, so the list order must
            // match the displayed order. A null Runnable means the tap only closes the list.
            val runnable = list[which].second
            runnable?.run()
        }
    }

    /**
     * A list listener where the last entry opens a free-text input instead of returning its own
     * label. For example, with seven entries, index 6 opens the input and indices 0 to 5 pass
     * their text straight to the callback.
     */
    class EditTextItemClickListener(
        private val list: List<String>,
        private val callback: Callback<String>,
        private val activity: BaseActivity
    ) : MaterialDialog.ListCallback {
        override fun onSelection(dialog: MaterialDialog?, itemView: View, which: Int, text: CharSequence?) {
            if (which == list.size - 1) {
                // last item: show input dialog
                val inputDialog = InputDialogBuilder(itemView.context)
                    .setRequireInput(true)
                    .setMaxLines(10)
                    .setMaxLength(100)
                    .setInputCallback(callback)
                    .build()

                // When the input closes by any route, the keyboard is hidden after a 100 ms delay
                // through the activity's runDelayed, not inside the dismiss callback itself.
                inputDialog.setOnDismissListener {
                    activity.runDelayed(object : Action {
                        override fun run() {
                            activity.hideKeyboard()
                        }
                    }, 100L)
                }
                inputDialog.show()
            } else {
                // A null label becomes the empty string, so the callback always receives a
                // non-null String.
                callback.call(text?.toString() ?: "")
            }
        }
    }

    /**
     * Ends the statistics page held by the helper whenever the dialog is dismissed, whether by a
     * button, the back key or code.
     */
    class StatisticsDismissListener(
        private val helper: StatisticsPageHelper
    ) : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface) {
            EventTracker.endPage(helper)
        }
    }

    /**
     * A button that only closes the dialog: the listener does nothing, and AlertDialog dismisses
     * after it returns. NoOpDialogClickListener2 to 6 below behave the same.
     */
    object NoOpDialogClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
        }
    }

    object NoOpDialogClickListener2 : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
        }
    }

    object NoOpDialogClickListener3 : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
        }
    }

    object NoOpDialogClickListener4 : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
        }
    }

    object NoOpDialogClickListener5 : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
        }
    }

    object NoOpDialogClickListener6 : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
        }
    }

    /**
     * A dismiss listener with no effect, for callers that must pass one.
     */
    object NoOpDismissListener : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface?) {
        }
    }

    /**
     * Behaves like ConfirmActionClickListener: it runs its lambda and ignores which button was
     * pressed.
     */
    private class ConfirmActionClickListener2(private val action: () -> Unit) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            action()
        }
    }

    private class ConfirmActionClickListener3(private val action: () -> Unit) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            action()
        }
    }

    /**
     * Maps an action pair to its label, the text shown for that action.
     */
    object ExtractKeyFunction : Func1<Pair<String, Runnable>, String?> {
        override fun call(pair: Pair<String, Runnable>): String? {
            return pair.first
        }
    }

    private class HideAccountConfirmListener(private val action: () -> Unit) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            // The action runs before the hide-account event is sent, so if the action throws, no
            // event is sent.
            action()
            EventTracker.sendModuleClick("p_safe_view", "e_hide_account_button")
        }
    }

    /**
     * Builds a new report reason list every time it runs. The last reason asks for typed text,
     * which then goes to the same callback as a picked reason.
     */
    private class ReportReasonDialogRunnable(
        private val activity: BaseActivity,
        private val callback: Callback<String>
    ) : Runnable {
        override fun run() {
            // The free-text reason must stay the last entry, because the check below compares
            // against reasons.size - 1.
            val reasons = arrayListOf("广告营销", "色情低俗", "诈骗托儿", "恶意骚扰、不文明语言", "刷屏", "内容与小组主题无关", "其他")
            activity.dialogBuilder().title(activity.getString(R.string.title_report)).items(reasons)
                .itemsCallback(object : MaterialDialog.ListCallback {
                    override fun onSelection(dialog: MaterialDialog?, itemView: View, which: Int, text: CharSequence?) {
                        // With these seven reasons, index 6 opens the input. Any other index sends
                        // that reason's label, or "" if the label is null.
                        if (which == reasons.size - 1) {
                            val inputDialog = InputDialogBuilder(itemView.context)
                                .setRequireInput(true)
                                .setMaxLines(10)
                                .setMaxLength(100)
                                .setInputCallback(callback)
                                .build()
                            inputDialog.setOnDismissListener {
                                activity.runDelayed(object : Action {
                                    override fun run() {
                                        activity.hideKeyboard()
                                    }
                                }, 100L)
                            }
                            inputDialog.show()
                        } else {
                            callback.call(text?.toString() ?: "")
                        }
                    }
                }).show()
        }
    }

    object ErrorMessageToastHandler : Function2<Int, String, Unit> {
        /**
         * The code argument is ignored; the message is shown as a long toast.
         */
        override fun invoke(code: Int, message: String) {
            ToastUtil.showLongToast(message)
        }
    }

    private class NetworkErrorMessageHandler(private val err: Throwable) : Function2<ErrorType, String, Unit> {
        /**
         * The toast text is fixed. The error type and the message passed in are not shown.
         */
        override fun invoke(type: ErrorType, message: String) {
            val message = "网络出错了～"
            ToastUtil.showShortToast(message)
        }
    }

    private class CancelAccountConfirmListener(private val action: () -> Unit) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            action()
            EventTracker.sendModuleClick("p_safe_view", "e_cancel_account_buttom")
        }
    }

    object SuccessToastConsumer : Consumer<NoBodyEntity> {
        override fun accept(t: NoBodyEntity?) {
            // Shows a fixed long toast on success; the response body is not read.
            ToastUtil.showLongToast("稍后红娘会给您致电")
        }
    }

    private class MatchmakerMoreClickListener(
        private val pageName: String,
        private val targetName: String,
        private val dialog: AlertDialog
    ) : View.OnClickListener {
        /**
         * The "more" event is logged before the contact request starts. The request is subscribed
         * here, not through addDisposable, so the activity does not track it.
         */
        override fun onClick(v: View) {
            EventTracker.sendModuleClick(pageName, "e_matchmaker_freetry_popup_more")
            // The request is only started here, and the dialog closes without waiting for it. A
            // failure shows the network error toast; a success shows the toast naming the target.
            DatingRepository.getInstance().submitContact(
                ContactParam(AccountRepository.getUserId(), "matchMakerFreeExperience")
            ).subscribe(object : Consumer<NoBodyEntity> {
                override fun accept(t: NoBodyEntity?) {
                    ToastUtil.showLongToast("稍后红娘会给您致电介绍" + targetName)
                }
            }, object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    ToastUtil.showNetError()
                }
            })
            dialog.dismiss()
        }
    }

    private class WechatNumberConfirmClickListener(
        private val wxNumEt: EditText,
        private val dialog: AlertDialog,
        private val wxTip: TextView,
        private val pageName: String
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            // Sends 1 under matchmaker_wechat when the id passes isValidWeChatId and 0 when it
            // fails. The event at the end is sent on both paths.
            val hashMap: HashMap<String, Int>
            val text = wxNumEt.text?.toString()
            // For example, "abc12" (5 characters) fails and "abc123" passes. On failure the field
            // is cleared and the tip is shown, and the dialog stays open so the user can retry.
            if (isValidWeChatId(text)) {
                hashMap = hashMapOf<String, Int>().apply {
                    this["matchmaker_wechat"] = 1
                }
                // The text has already passed validation, so it is non-null here; the fallback `?:
                // ""` only satisfies the type.
                sendWeChatMessage(text ?: "", null)
                dialog.dismiss()
            } else {
                hashMap = hashMapOf<String, Int>().apply {
                    this["matchmaker_wechat"] = 0
                }
                wxTip.visibility = View.VISIBLE
                // Clearing the field fires WechatNumberTextWatcher. Its empty branch disables and
                // greys the confirm button but leaves the tip visible.
                wxNumEt.setText("")
            }
            EventTracker.sendModuleClick(pageName, "e_matchmaker_freetry_popup_confirm", hashMap)
        }
    }

    class WechatNumberTextWatcher(
        private val wxNumEt: EditText,
        private val confirm: TextView,
        private val activity: BaseActivity,
        private val wxTip: TextView
    ) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // Reads the EditText directly rather than the Editable passed in. Any non-empty text
            // enables the confirm button and hides the tip. INVISIBLE keeps the tip's space in the
            // layout, so the dialog does not shift.
            wxNumEt.text?.toString()?.let { str ->
                if (str.isNotEmpty()) {
                    confirm.isEnabled = true
                    confirm.setTextColor(activity.resources.getColor(R.color.white))
                    wxTip.visibility = View.INVISIBLE
                } else {
                    // The empty case does not touch the tip, so a tip shown after a failed confirm
                    // stays on screen until the user types again.
                    confirm.isEnabled = false
                    confirm.setTextColor(activity.resources.getColor(R.color.text_color_grey))
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    }

    object IgnoreErrorConsumer2 : Consumer<Throwable?> {
        override fun accept(t: Throwable?) {
        }
    }

    class AvatarObserverFromUser(
        private val view: VDraweeView
    ) : Observer<User> {
        override fun onChanged(t: User?) {
            // A null user leaves the current image unchanged. Otherwise the avatar URL from
            // UserUtils is passed through withSizeQuarter before loading.
            loadAvatar(t)
        }

        private fun loadAvatar(user: User?) {
            user?.let {
                val imageUrl = UserUtils.avatarUrl(it)
                XApp.imageLoader.load(view, imageUrl?.withSizeQuarter())
            }
        }
    }

    /**
     * Same as AvatarObserverFromUser, but the URL comes from the team account's image. A null
     * image passes a null URL to the loader.
     */
    class TeamAccountAvatarObserver(
        private val view: VDraweeView
    ) : Observer<TeamAccount?> {
        override fun onChanged(t: TeamAccount?) {
            loadAvatar(t)
        }

        private fun loadAvatar(account: TeamAccount?) {
            account?.let {
                val imageUrl = it.image?.url
                XApp.imageLoader.load(view, imageUrl?.withSizeQuarter())
            }
        }
    }

    /**
     * Same as AvatarObserverFromUser, but for LiveData declared with a nullable User.
     */
    class AvatarObserverFromUserNullable(
        private val view: VDraweeView
    ) : Observer<User?> {
        override fun onChanged(t: User?) {
            loadAvatar(t)
        }

        private fun loadAvatar(user: User?) {
            user?.let {
                val imageUrl = UserUtils.avatarUrl(it)
                XApp.imageLoader.load(view, imageUrl?.withSizeQuarter())
            }
        }
    }

    /** Exposes the activity's lifecycle as a separate owner. */
    class ActivityLifecycleOwnerAdapter(
        private val activity: BaseActivity
    ) : LifecycleOwner {
        override fun getLifecycle(): Lifecycle {
            // Returns the activity's own Lifecycle object. LiveData observers registered with this
            // owner are therefore removed when the activity is destroyed.
            return activity.lifecycle
        }
    }


    /**
     * Another no-op button listener. AlertDialog still closes itself after the tap. The three
     * objects below do the same.
     */
    object ConfirmNoOpListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            //no op.
        }
    }

    object CancelNoOpListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            //no op.
        }
    }

    object NoOpDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            //no op.
        }
    }

    object NoOpDismissListener2 : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            //no op.
        }
    }

    /**
     * Runs the lambda on a button tap and ignores the button index.
     */
    class InvokeOnClickListener(private val action: () -> Unit) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            this.action()
        }
    }

    class OpenFileDialogListener(private val activity: Activity, private val content: Pair<String, File>) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            // Installs the file held in the pair's second element. The pair's first element is not
            // used here.
            ApkUpdater.installApk(activity, content.second, 0x3)
        }

    }


    class StatisticsDismissListener2(private val pageHelper: StatisticsPageHelper) : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface) {
            // Ends the helper's statistics page on any dismissal, the same as
            // StatisticsDismissListener.
            EventTracker.endPage(pageHelper)
        }
    }

    object DeletePostErrorHandler : Consumer<Throwable> {
        /**
         * Every failure, whatever its cause, shows the generic network error toast. The throwable
         * is not inspected.
         */
        override fun accept(thr: Throwable) {
            onError(thr)
        }

        private fun onError(throwable: Throwable) {
            ToastUtil.showNetError()
        }

    }

    class DeletePostTask(private val activity: XAct, private val target: Post, private val onDone: () -> Unit) : Runnable {
        override fun run() {
            // The subscription is added to the activity's disposables so the activity tracks it.
            // The post is identified by its id.
            this.activity.addDisposable(GroupPostRepository
                    .deletePost(this.target.id)
                    .subscribe({
                        // onDone runs before the success toast. DeleteCommentTask uses the
                        // opposite order.
                        this.onDone()
                        ToastUtil.showShortToast(activity.getString(R.string.tip_delete_success))
                    }, DeletePostErrorHandler))
        }

    }

    object DeleteCommentErrorHandler : Consumer<Throwable> {
        override fun accept(thr: Throwable) {
            onError(thr)
        }

        private fun onError(throwable: Throwable) {
            ToastUtil.showNetError()
        }

    }

    class DeleteCommentTask(private val activity: XAct, private val target: Post,
                            private val comment: CommentItem, private val onDone: () -> Unit) : Runnable {
        override fun run() {
            // Unlike post deletion, the repository receives the whole post and comment objects,
            // not ids.
            this.activity.addDisposable(GroupPostRepository
                    .deleteComment(this.target, this.comment)
                    .subscribe({
                        ToastUtil.showShortToast(activity.getString(R.string.tip_delete_success))
                        this.onDone()
                    }, DeleteCommentErrorHandler))
        }

    }

    object ReportPostErrorHandler : Consumer<Throwable> {
        override fun accept(thr: Throwable) {
            onError(thr)
        }

        private fun onError(throwable: Throwable) {
            ToastUtil.showNetError()
        }

    }

    /**
     * The Callback handed to the report sheet. The chosen or typed reason arrives in call() and is
     * sent with the post id.
     */
    class ReportPostTask(private val activity: XAct, private val target: Post) : Callback<String> {
        override fun call(reportText: String) {
            this.reportText(reportText)
        }

        private fun reportText(reportText: String) {
            this.activity.addDisposable(GroupPostRepository
                    .reportPost(this.target.id, reportText)
                    .subscribe({
                        ToastUtil.showShortToast(activity.getString(R.string.tip_report))
                    }, ReportPostErrorHandler))
        }
    }

    object ReportCommentErrorHandler : Consumer<Throwable> {
        override fun accept(thr: Throwable) {
            onError(thr)
        }

        private fun onError(throwable: Throwable) {
            ToastUtil.showNetError()
        }

    }

    class ReportCommentTask(private val activity: XAct, private val target: Post, private val comment: CommentItem) : Callback<String> {
        override fun call(reportText: String) {
            this.reportText(reportText)
        }

        private fun reportText(reportText: String) {
            // Sends the post id, the comment id and the reason text. On success it shows the
            // report tip; any failure shows the network error toast.
            this.activity.addDisposable(GroupPostRepository
                    .reportComment(this.target.id, this.comment.id, reportText)
                    .subscribe({
                        ToastUtil.showShortToast(activity.getString(R.string.tip_report))
                    }, ReportCommentErrorHandler))
        }
    }

    /**
     * A function object used as a ClickableSpan action in showPrivacyConfirmDialog; tapping the
     * link opens the privacy page.
     */
    class OpenPrivacyLambda(private val activity: BaseActivity) : () -> Unit {
        override fun invoke() {
            this.openPrivacyPage()
        }

        private fun openPrivacyPage() {
            this.activity.startActivity(WebAct.createPrivacyIntent(activity))
        }

    }

    /**
     * Opens the agreement page when its link in the privacy dialog is tapped.
     */
    class OpenWebLambda(private val activity: BaseActivity) : () -> Unit {
        override fun invoke() {
            this.openWebPage()
        }

        private fun openWebPage() {
            this.activity.startActivity(WebAct.createAgreementIntent(activity))
        }
    }

    /**
     * Used by showActionSheet to turn each action pair into its label. A null label becomes ""
     * there.
     */
    object PairFirstMapper : Func1<Pair<String, Runnable>, String?> {
        override fun call(pair: Pair<String, Runnable>): String? {
            return this.getFirst(pair)
        }

        private fun getFirst(pair: Pair<String, Runnable>): String? {
            return pair.first
        }
    }

    object ErrorMessageLambda : (ErrorType, String) -> Unit {
        /**
         * Both arguments are ignored; every error shows the generic network error toast.
         */
        override fun invoke(errorType: ErrorType, msg: String) {
            handleError(errorType, msg)
        }

        private fun handleError(errorType: ErrorType, msg: String) {
            ToastUtil.showNetError()
        }

    }

    /**
     * Delays showing the report sheet until the user picks "report" in an action sheet. The
     * callback then sends the report.
     */
    class ShowDialogRunnable(private val activity: XAct, private val callback: Callback<String>) : Runnable {
        override fun run() {
            DialogHelper.showReportSheet(activity, callback)
        }
    }

    class PopupMenuItemClickListener(private val mReportList: ArrayList<Pair<String, Runnable>>) : MaterialDialog.ListCallback {
        override fun onSelection(dialog: MaterialDialog?, itemView: View?, index: Int, text: CharSequence?) {
            // The index is looked up in the list that supplied the labels, and a null Runnable
            // does nothing.
            val selected = mReportList[index]
            val action: Runnable? = selected.second
            action?.run()
        }
    }

    class DismissThenRunClickListener(private val dialog: AlertDialog, private val action: () -> Unit) : View.OnClickListener {
        override fun onClick(dismissView: View) {
            // The dialog is dismissed before the action runs, so anything the action opens is not
            // stacked on this dialog.
            this.dialog.dismiss()
            this.action()
        }

    }

    class AlbumAvatarClickListener(private val sheet: BottomSheetDialog, private val action: () -> Unit) : View.OnClickListener {
        /**
         * Closes the sheet, runs the album action, then logs qs_modify_avatar_types 0.
         * PhotoUploadClickListener logs 1 for the camera.
         */
        override fun onClick(v: View) {
            this.sheet.dismiss()
            this.action()
            EventTracker.sendModuleClick("p_upload_profile_photo_popup", "e_upload_photo_method", arrayMapOf("qs_modify_avatar_types" to 0))
        }

    }

    class DismissClickListener(private val sheet: BottomSheetDialog) : View.OnClickListener {
        override fun onClick(v: View) {
            this.sheet.dismiss()
        }
    }

    class PhotoUploadClickListener(private val sheet: BottomSheetDialog, private val activity: Activity?) : View.OnClickListener {
        override fun onClick(v: View) {
            this.sheet.dismiss()
            // The camera is not opened directly: AvatarPicker is asked for the camera permission
            // first.
            AvatarPicker.requestCameraPermission(activity as XAct)
            EventTracker.sendModuleClick("p_upload_profile_photo_popup", "e_upload_photo_method", arrayMapOf("qs_modify_avatar_types" to 1))
        }
    }

    class PriceSelectClickListener(private val wxRenewIV: ImageView, private val selectedProduct: Ref.ObjectRef<Product?>, private val normalProduct: Product,
                                   private val wxOriginalPrice: TextView, private val wxPrice: TextView, private val activity: XAct, private val renewProduct: Product?) : View.OnClickListener {
        /**
         * The selected state of wxRenewIV is the toggle. Each tap flips it and swaps the shared
         * ref between normalProduct and renewProduct, and ProductPurchaseClickListener reads that
         * ref at pay time. For example, from unselected, a tap selects renewProduct, shows the
         * original price and turns the price text red.
         */
        override fun onClick(v: View) {
            if (this.wxRenewIV.isSelected) {
                this.wxRenewIV.isSelected = false
                this.wxRenewIV.setImageResource(R.drawable.img_auto_buy_unselected)
                this.selectedProduct.element = this.normalProduct
                this.wxOriginalPrice.visibility = View.INVISIBLE
                this.wxPrice.text = "¥ ${this.normalProduct.currentPrice}"
                this.wxPrice.setTextColor(this.activity.resources.getColor(R.color.text_color_title))
            } else {
                this.wxRenewIV.isSelected = true
                this.wxRenewIV.setImageResource(R.drawable.img_auto_buy_selected)
                this.selectedProduct.element = this.renewProduct
                this.wxOriginalPrice.visibility = View.VISIBLE
                this.wxPrice.text = "¥ ${this.renewProduct?.currentPrice}"
                this.wxPrice.setTextColor(this.activity.resources.getColor(R.color.text_color_red))
            }
        }
    }

    /**
     * The privacy consent of the first launch: accepting runs [onAccept], declining closes
     * [activity]. The two links open the privacy policy and the user agreement.
     */
    fun showPrivacyConfirmDialog(activity: BaseActivity, onAccept: () -> Unit): AlertDialog {
        // The link texts are located inside this message, so each link string must appear in it
        // word for word, or it stays plain text.
        val message = SpannableString(activity.getString(R.string.privacy_confirm_message))
        linkText(message, activity.getString(R.string.privacy_confirm_policy_link), OpenPrivacyLambda(activity))
        linkText(message, activity.getString(R.string.privacy_confirm_agreement_link), OpenWebLambda(activity))
        // setCancelable(false) blocks the back key and outside taps, so the user must either
        // accept or decline. Declining finishes the activity.
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.privacy_confirm_title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.privacy_confirm_accept, ConfirmActionClickListener(onAccept))
            .setNegativeButton(R.string.privacy_confirm_decline, ConfirmActionClickListener2 { activity.finish() })
            .create()
        dialog.show()
        // The message view can only be found after show(), and without LinkMovementMethod the
        // spans would not react to taps.
        dialog.findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance()
        return dialog
    }

    private fun linkText(text: SpannableString, link: String, action: () -> Unit) {
        // Only the first occurrence is linked, and a missing link returns without adding a span.
        // For example, with "Read Policy" and link "Policy", the start is 5 and the span covers 5
        // to 11.
        val start = text.indexOf(link)
        if (start < 0) return
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                action()
            }
        }, start, start + link.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * The notice of a banned account: it can't be dismissed; its button logs out and returns to
     * the landing page.
     */
    fun createBannedDialog(activity: BaseActivity): AlertDialog {
        // Returned unshown. Because it cannot be cancelled, its one button is the only way out:
        // log out, open the landing page, finish this activity.
        return AlertDialog.Builder(activity)
            .setTitle(R.string.banned_dialog_title)
            .setMessage(R.string.banned_dialog_message)
            .setCancelable(false)
            .setPositiveButton(R.string.banned_dialog_logout, ConfirmActionClickListener3 {
                AccountRepository.logout()
                activity.startActivity(WelcomeAct.createIntent(activity, true))
                activity.finish()
            })
            .create()
    }

    /**
     * A failed face check: [title] and [content] explain it; OK opens the manual review (from
     * [from], one of ArtificialVerityAct's FROM_ values) and runs [onOk], cancel runs [onCancel].
     */
    fun showOkCancelDialog(
        activity: BaseActivity,
        title: String,
        from: String,
        content: String,
        onOk: () -> Unit,
        onCancel: () -> Unit
    ): AlertDialog {
        // Returned unshown. OK starts the manual review screen before running onOk. Cancel only
        // runs onCancel.
        return AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(content)
            .setPositiveButton(R.string.artificial_verity_entry, ConfirmActionClickListener {
                activity.startActivity(ArtificialVerityAct.createIntent(activity, from))
                onOk()
            })
            .setNegativeButton(R.string.CANCEL, ConfirmActionClickListener2(onCancel))
            .create()
    }

    /**
     * Where a photo comes from: 0 the album, 1 the camera ([forAvatar] words it for the avatar).
     * [onSelect] receives the index chosen.
     */
    fun showPhotoSourceDialog(activity: BaseActivity, forAvatar: Boolean = false, onSelect: (Int) -> Unit): AlertDialog {
        // The array order fixes the indices: 0 is the album and 1 the camera. forAvatar changes
        // only the second label.
        val items = arrayOf(
            activity.getString(R.string.photo_source_album),
            activity.getString(if (forAvatar) R.string.photo_source_camera_avatar else R.string.photo_source_camera)
        )
        return AlertDialog.Builder(activity)
            .setItems(items, SelectIndexClickListener(onSelect))
            .show()
    }

    /**
     * Confirms ending a conversation: a match ([matchInfo].first 0) is unmatched, any other
     * conversation deleted. [onConfirm] does it.
     */
    fun showUnmatchDialog(activity: BaseActivity, matchInfo: kotlin.Pair<Int?, Int?>, id: Long, onConfirm: () -> Unit): AlertDialog {
        // Only a first value of exactly 0 gives the unmatch message. A null or any other value
        // gives the delete-conversation message.
        val unmatch = matchInfo.first == 0
        return AlertDialog.Builder(activity)
            .setMessage(if (unmatch) R.string.unmatch_confirm_message else R.string.delete_conversation_confirm_message)
            .setPositiveButton(R.string.OK, ConfirmActionClickListener(onConfirm))
            .setNegativeButton(R.string.CANCEL, NoOpDialogClickListener)
            .show()
    }

    /** The report reasons; the last one asks for the reason's text. [callback] gets the reason. */
    fun showReportSheet(activity: BaseActivity, callback: Callback<String>) {
        // Builds and shows the sheet right away on the calling thread.
        ReportReasonDialogRunnable(activity, callback).run()
    }

    /** The actions on a post: delete one's own (then [onDone]), or report another's. */
    fun showPostActionSheet(activity: XAct, post: Post, onDone: () -> Unit) {
        val actions = ArrayList<Pair<String, Runnable>>()
        // Offers exactly one action: delete for the current user's post, report for anyone else's.
        // With no userInfo the left side is null, so report is offered unless the current id is
        // also null.
        if (post.userInfo?.id == AccountRepository.getUserId()) {
            actions.add(Pair(activity.getString(R.string.action_delete), DeletePostTask(activity, post, onDone)))
        } else {
            actions.add(Pair(activity.getString(R.string.title_report), ShowDialogRunnable(activity, ReportPostTask(activity, post))))
        }
        showActionSheet(activity, actions)
    }

    /** The actions on a comment: delete one's own (then [onDone]), or report another's. */
    fun showCommentActionSheet(activity: XAct, post: Post, comment: CommentItem, onDone: () -> Unit) {
        val actions = ArrayList<Pair<String, Runnable>>()
        // The same ownership rule as for posts, but using the comment author's id.
        if (comment.commentUserInfo.id == AccountRepository.getUserId()) {
            actions.add(Pair(activity.getString(R.string.action_delete), DeleteCommentTask(activity, post, comment, onDone)))
        } else {
            actions.add(Pair(activity.getString(R.string.title_report), ShowDialogRunnable(activity, ReportCommentTask(activity, post, comment))))
        }
        showActionSheet(activity, actions)
    }

    private fun showActionSheet(activity: BaseActivity, actions: ArrayList<Pair<String, Runnable>>) {
        // Labels and callback come from one list, so a tapped index always maps to the matching
        // Runnable.
        activity.dialogBuilder()
            .items(actions.map { PairFirstMapper.call(it) ?: "" })
            .itemsCallback(PopupMenuItemClickListener(actions))
            .show()
    }

    /**
     * The avatar's source: the album runs [onAlbum], the camera asks for its permission first.
     */
    fun showAvatarSelectDialog(activity: BaseActivity, onAlbum: () -> Unit): BottomSheetDialog {
        val sheet = BottomSheetDialog(activity)
        // Inflated with no parent; the sheet supplies the container when setContentView is called.
        val view = LayoutInflater.from(activity).inflate(R.layout.avatar_select_sheet, null)
        view.findViewById<View>(R.id.avatar_select_album).setOnClickListener(AlbumAvatarClickListener(sheet, onAlbum))
        view.findViewById<View>(R.id.avatar_select_camera).setOnClickListener(PhotoUploadClickListener(sheet, activity))
        view.findViewById<View>(R.id.avatar_select_cancel).setOnClickListener(DismissClickListener(sheet))
        sheet.setContentView(view)
        sheet.show()
        // The view event is sent after show(), once per time the sheet is opened.
        EventTracker.sendModuleView("p_upload_profile_photo_popup", "e_upload_photo_method")
        return sheet
    }

    /** A question with two answers: [positive] closes it, [negative] runs [onNegative]. */
    fun showConfirmDialog(activity: BaseActivity, title: String, positive: String, negative: String, onNegative: () -> Unit): AlertDialog {
        // The positive button only closes the dialog, while the negative one runs onNegative.
        return AlertDialog.Builder(activity)
            .setMessage(title)
            .setPositiveButton(positive, NoOpDialogClickListener2)
            .setNegativeButton(negative, ConfirmActionClickListener3(onNegative))
            .show()
    }

    /**
     * The account is being cancelled: revoking runs [onRevoke]; declining or dismissing runs
     * [onDismiss].
     */
    fun showRevokeCancelDialog(activity: BaseActivity, onRevoke: () -> Unit, onDismiss: () -> Unit): AlertDialog {
        // The negative button and cancelling (back key or outside tap) both run onDismiss.
        // Revoking runs only onRevoke. Each route triggers one callback.
        return AlertDialog.Builder(activity)
            .setTitle(R.string.revoke_cancel_title)
            .setMessage(R.string.revoke_cancel_message)
            .setPositiveButton(R.string.revoke_cancel_revoke, ConfirmActionClickListener(onRevoke))
            .setNegativeButton(R.string.CANCEL, ConfirmActionClickListener2(onDismiss))
            .setOnCancelListener { onDismiss() }
            .show()
    }

    /** Asks before logging out; confirming runs [onConfirm]. */
    fun showLogoutDialog(activity: BaseActivity, onConfirm: () -> Unit): AlertDialog {
        return AlertDialog.Builder(activity)
            .setMessage(R.string.logout_confirm_message)
            .setPositiveButton(R.string.OK, ConfirmActionClickListener(onConfirm))
            .setNegativeButton(R.string.CANCEL, NoOpDialogClickListener3)
            .show()
    }

    /** Tells the logout is done; its only button runs [onDone]. */
    fun showLogoutSuccessDialog(activity: BaseActivity, onDone: () -> Unit): AlertDialog {
        // Not cancellable, so the one button is the only way to close it and onDone runs every
        // time it closes.
        return AlertDialog.Builder(activity)
            .setMessage(R.string.logout_success_message)
            .setCancelable(false)
            .setPositiveButton(R.string.OK, ConfirmActionClickListener3(onDone))
            .show()
    }

    /**
     * These values, not list positions, are what onSelect receives.
     */
    const val PAY_TYPE_WECHAT = 1
    const val PAY_TYPE_ALIPAY = 2

    /**
     * The payment method: WeChat ([PAY_TYPE_WECHAT]) or Alipay ([PAY_TYPE_ALIPAY]), starting on
     * [payType]. With [selectOnly] a tap picks the method and closes; otherwise the pick is
     * confirmed with the pay button. [onSelect] gets the method.
     */
    @JvmStatic
    @JvmOverloads
    fun showPayWayDialog(activity: Activity, payType: Int, selectOnly: Boolean = true, onSelect: (Int) -> Unit): AlertDialog {
        // types and labels are parallel arrays: index i pairs a type with its label.
        val types = intArrayOf(PAY_TYPE_WECHAT, PAY_TYPE_ALIPAY)
        val labels = arrayOf("微信支付", "支付宝支付")
        // An unknown payType gives indexOf -1, which is raised to 0, so WeChat is preselected.
        // payType 2 gives index 1.
        var chosen = types.indexOf(payType).coerceAtLeast(0)
        val builder = AlertDialog.Builder(activity).setTitle("选择支付方式")
        if (selectOnly) {
            // Select-only mode: a tap closes the dialog and reports at once, with no confirm
            // button.
            builder.setSingleChoiceItems(labels, chosen) { dialog, which ->
                dialog.dismiss()
                onSelect(types[which])
            }
        } else {
            // `chosen` is a captured local shared by both lambdas. Each tap updates it, and the
            // pay button reads the latest value. For example, starting on index 1 and then tapping
            // 0 pays with type 1.
            builder.setSingleChoiceItems(labels, chosen) { _, which -> chosen = which }
                .setPositiveButton("确认支付") { _, _ -> onSelect(types[chosen]) }
                .setNegativeButton(R.string.CANCEL, NoOpDialogClickListener)
        }
        return builder.show()
    }

    /** Asks before hanging up a call not yet answered; confirming runs [onExit]. */
    @JvmStatic
    fun showVoiceCallExitDialog(activity: Activity, onExit: () -> Unit): AlertDialog {
        // Hanging up runs onExit; continuing to wait only closes the dialog.
        return AlertDialog.Builder(activity)
            .setMessage("对方还未接听，确定要挂断吗？")
            .setPositiveButton("挂断", ConfirmActionClickListener(onExit))
            .setNegativeButton("继续等待", NoOpDialogClickListener)
            .show()
    }

    /** Reports [userId] for a reason picked from the report sheet; a sent report runs [onReported]. */
    @JvmStatic
    fun showReportDialog(activity: BaseActivity, userId: Long, onReported: Runnable) {
        showReportSheet(activity, Callback<String> { reason ->
            activity.addDisposable(ReportApi.api.postReport(userId, ReportReq(AccountRepository.getUserId(), userId, null, reason, 0))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({
                    ToastUtil.showShortToast(activity.getString(R.string.report_commit_success))
                    onReported.run()
                }, {
                    // A failure only shows the failure toast; onReported does not run.
                    ToastUtil.showShortToast(activity.getString(R.string.report_commit_fail))
                }))
        })
    }

    /** How the dating [datingId] went: the picked comment is sent, then [onDone] runs. */
    @JvmStatic
    @JvmOverloads
    fun showDatingFeedbackDialog(datingId: Long, activity: BaseActivity, onDone: (() -> Unit)? = null): AlertDialog {
        val comments = arrayOf("非常满意", "满意", "一般", "不满意")
        return AlertDialog.Builder(activity)
            .setTitle(R.string.p1a_dating_feedback)
            .setItems(comments) { _, which ->
                activity.addDisposable(DatingRepository.getInstance().commentDating(datingId, comments[which])
                    .subscribe({
                        ToastUtil.showShortToast("感谢你的评价")
                        onDone?.invoke()
                    }, { ToastUtil.showNetError() }))
            }
            .setNegativeButton(R.string.CANCEL, NoOpDialogClickListener)
            .show()
    }

    /** The residence may change once a month: confirming runs [onConfirm]. */
    @JvmStatic
    fun showWorkAddressDialog(activity: BaseActivity, onConfirm: () -> Unit): AlertDialog {
        // Confirming runs onConfirm; cancelling only closes the dialog.
        return AlertDialog.Builder(activity)
            .setTitle("修改工作居住地")
            .setMessage("工作居住地每月只能修改一次，确定要修改吗？")
            .setPositiveButton(R.string.OK, ConfirmActionClickListener(onConfirm))
            .setNegativeButton(R.string.CANCEL, NoOpDialogClickListener)
            .show()
    }

    /** What the "my life" pictures are for; the caller shows it, its button runs [onClose]. */
    @JvmStatic
    fun showMyLifeGuideDialog(activity: BaseActivity, onClose: () -> Unit): AlertDialog {
        // Returned unshown through create(), so the caller decides when to show it.
        return AlertDialog.Builder(activity)
            .setTitle("我的生活")
            .setMessage("上传能展示你生活的照片，选一个标签并写下背后的故事，让别人更了解你，也更容易获得喜欢。")
            .setPositiveButton("我知道了", ConfirmActionClickListener(onClose))
            .create()
    }

    /**
     * Before a like or message that needs a matchmaker's introduction: asks the current user to
     * let a matchmaker introduce them to [toUser]; confirming sends the contact request.
     */
    @JvmStatic
    @JvmOverloads
    fun showPullWireDialog(activity: BaseActivity, fromUser: User? = null, toUser: User? = null, type: Int = 0): AlertDialog {
        val name = UserUtils.getDisplayName(toUser)
        return AlertDialog.Builder(activity)
            .setTitle("红娘牵线")
            .setMessage("让红娘为你和${name}牵线，认识更有保障")
            .setPositiveButton("请红娘牵线", ConfirmActionClickListener {
                activity.addDisposable(DatingRepository.getInstance().submitContact(
                    ContactParam(toUser?.id ?: fromUser?.id, ContactParam.FROM_CONNECTED)
                ).subscribe({ ToastUtil.showLongToast("稍后红娘会联系你") }, { ToastUtil.showNetError() }))
            })
            .setNegativeButton(R.string.CANCEL, NoOpDialogClickListener)
            .show()
    }

    /**
     * The start time of a dating ([datingId] or the user it is with): within the next seven
     * days, on the hour or half hour. [onPicked] gets the time; the caller dismisses the picker.
     */
    @JvmStatic
    fun showDatingTimePicker(activity: BaseActivity, datingId: Long, onPicked: (Date) -> Unit): TimePickerView {
        // The start time comes from HeaderInterceptor.now() rather than the device clock.
        val start = Calendar.getInstance().apply { time = HeaderInterceptor.now() }
        // A clone is needed because add() mutates its Calendar. For example, a start on the 10th
        // at 14:00 gives an end on the 17th at 14:00.
        val end = (start.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 7) }
        val picker = TimePickerBuilder(activity, OnTimeSelectListener { date, _ -> onPicked(date) })
            .setType(booleanArrayOf(true, true, true, true, true, false))
            .setRangDate(start, end)
            .setDate(start)
            .build()
        picker.show()
        return picker
    }

    /** A text input (the report's content or a WeChat id); the text goes to [callback]. */
    @JvmStatic
    fun showWeChatInputDialog(activity: BaseActivity, callback: Action1<String>) {
        // Adapts the RxJava Action1 to a Callback. Input is required, up to 10 lines and 100
        // characters.
        InputDialogBuilder(activity)
            .setRequireInput(true)
            .setMaxLines(10)
            .setMaxLength(100)
            .setInputCallback(Callback<String> { callback.call(it) })
            .build()
            .show()
    }

    /**
     * Asks for a photo of oneself in the groups: its button opens the own profile to add one, and
     * [onDismiss] runs once it is tapped. Not shown: the caller keeps and shows it.
     */
    @JvmStatic
    fun createUploadPhotoDialog(activity: Activity, onDismiss: () -> Unit): AlertDialog {
        return AlertDialog.Builder(activity)
            .setTitle("晒出你的照片")
            .setMessage("上传一张本人照片，让大家更好地认识你")
            .setPositiveButton("去上传", ConfirmActionClickListener {
                // Both buttons run onDismiss, and the positive one opens the profile first.
                // Closing with the back key or an outside tap does not run onDismiss.
                activity.startActivity(MyProfileAct.IntentBuilder.createIntent(activity))
                onDismiss()
            })
            .setNegativeButton(R.string.CANCEL, ConfirmActionClickListener(onDismiss))
            .create()
    }

    /** The picks a VIP [user] has left today, with a way to ask a matchmaker for more. */
    @JvmStatic
    fun show(activity: Activity?, user: User): AlertDialog? {
        // A null activity returns null and shows nothing.
        val act = activity ?: return null
        return AlertDialog.Builder(act)
            .setTitle("甄选推荐")
            .setMessage("${UserUtils.getDisplayName(user)}，你是尊贵的会员，红娘将为你甄选更合适的人")
            .setPositiveButton("联系红娘", ConfirmActionClickListener {
                // The request is subscribed directly, without addDisposable, because this function
                // takes a plain Activity.
                DatingRepository.getInstance().submitContact(ContactParam(user.id, ContactParam.FROM_SELECTION))
                    .subscribe({ ToastUtil.showLongToast("稍后红娘会联系你") }, { ToastUtil.showNetError() })
            })
            .setNegativeButton(R.string.CANCEL, NoOpDialogClickListener)
            .show()
    }

    /**
     * A WeChat id: 6 to 20 letters, digits, '_' or '-', starting with a letter; or the 11-digit
     * mobile number it is bound to.
     */
    @JvmStatic
    fun isValidWeChatId(id: String?): Boolean {
        // Null or empty returns false. The first pattern is a letter followed by 5 to 19
        // characters from letters, digits, '-' and '_', so 6 to 20 in total. The second is "1"
        // followed by ten digits. For example, "a_b-c1" passes; "1abcdef" fails both.
        if (id.isNullOrEmpty()) return false
        return Regex("^[a-zA-Z][-_a-zA-Z0-9]{5,19}$").matches(id) || Regex("^1\\d{10}$").matches(id)
    }

    /** Saves [wechatId] as the account's WeChat id, for the matchmaker; [onSent] runs after. */
    @JvmStatic
    fun sendWeChatMessage(wechatId: String, onSent: (() -> Unit)?) {
        // The toast and onSent follow this call at once. Nothing here waits on or checks a result
        // from bindWechatNum.
        UserRepository.bindWechatNum(wechatId)
        ToastUtil.showLongToast("已提交，红娘会通过微信联系你")
        onSent?.invoke()
    }
}
