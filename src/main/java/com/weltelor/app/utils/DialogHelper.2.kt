package com.weltelor.app.utils

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.d_2
import androidx.core.o.j
import com.google.android.material.bottomsheet.a_2
import com.weltelor.app.R
import com.weltelor.x.base.XAct
import com.weltelor.x.group.data.CommentItem
import com.weltelor.x.group.data.Post
import com.weltelor.x.group.post.GroupRepo
import com.weltelor.x.network.error.ErrorType
import com.weltelor.x.payment.data.Product
import com.weltelor.x.profile.my.AvatarPicker
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.ui.ToastUtil
import com.weltelor.x.web.WebAct
import com.garvolia.common.android.animation.MaterialDialog
import com.garvolia.foxstatistics.pageinfo.StatisticsPageHelper
import io.a.f.g
import java.io.File
import kotlin.jvm.internal.Ref

object DialogHelper {

    /**
     * Listeners that do nothing, for dialog buttons that need a listener but no action.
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

    class InvokeOnClickListener(private val action: () -> Unit) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            this.action()
        }
    }

    /**
     * Only the file in the pair's second slot is used. The string in the first slot is ignored.
     */
    class OpenFileDialogListener(private val activity: Activity, private val content: Pair<String, File>) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            ApkUpdater.installApk(activity, content.second, 0x3)
        }

    }


    /**
     * Ends page statistics for pageHelper on every dismiss, whatever caused it.
     */
    class StatisticsDismissListener2(private val pageHelper: StatisticsPageHelper) : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface) {
            EventTracker.endPage(pageHelper)
        }
    }

    /**
     * Every failure gives the same network error toast. The throwable is never inspected.
     */
    object DeletePostErrorHandler : g<Throwable> {
        override fun accept(thr: Throwable) {
            onError(thr)
        }

        private fun onError(throwable: Throwable) {
            ToastUtil.showNetError()
        }

    }

    /**
     * Deletes the post. onDone runs only on success, and before the success toast. On failure only
     * the network error toast is shown.
     */
    class DeletePostTask(private val activity: XAct, private val target: Post, private val onDone: () -> Unit) : Runnable {
        override fun run() {
            // The subscription is handed to the activity through addDisposable rather than kept
            // here.
            this.activity.addDisposable(GroupRepo
                    .deletePost(this.target.id)
                    .b({
                        this.onDone()
                        ToastUtil.showShortToast(activity.getString(R.string.tip_delete_success))
                    }, DeletePostErrorHandler))
        }

    }

    object DeleteCommentErrorHandler : g<Throwable> {
        override fun accept(thr: Throwable) {
            onError(thr)
        }

        private fun onError(throwable: Throwable) {
            ToastUtil.showNetError()
        }

    }

    /**
     * Same as DeletePostTask, but here the toast comes before onDone.
     */
    class DeleteCommentTask(private val activity: XAct, private val target: Post,
                            private val comment: CommentItem, private val onDone: () -> Unit) : Runnable {
        override fun run() {
            this.activity.addDisposable(GroupRepo
                    .deleteComment(this.target, this.comment)
                    .b({
                        ToastUtil.showShortToast(activity.getString(R.string.tip_delete_success))
                        this.onDone()
                    }, DeleteCommentErrorHandler))
        }

    }

    object ReportPostErrorHandler : g<Throwable> {
        override fun accept(thr: Throwable) {
            onError(thr)
        }

        private fun onError(throwable: Throwable) {
            ToastUtil.showNetError()
        }

    }

    /**
     * Receives the chosen report text and sends it for the post. The user only sees a toast, on
     * success or on failure.
     */
    class ReportPostTask(private val activity: XAct, private val target: Post) : b.a.c_2<String> {
        override fun call(reportText: String) {
            this.reportText(reportText)
        }

        private fun reportText(reportText: String) {
            this.activity.addDisposable(GroupRepo
                    .reportPost(this.target.id, reportText)
                    .b({
                        ToastUtil.showShortToast(activity.getString(R.string.tip_report))
                    }, ReportPostErrorHandler))
        }
    }

    object ReportCommentErrorHandler : g<Throwable> {
        override fun accept(thr: Throwable) {
            onError(thr)
        }

        private fun onError(throwable: Throwable) {
            ToastUtil.showNetError()
        }

    }

    class ReportCommentTask(private val activity: XAct, private val target: Post, private val comment: CommentItem) : b.a.c_2<String> {
        override fun call(reportText: String) {
            this.reportText(reportText)
        }

        private fun reportText(reportText: String) {
            this.activity.addDisposable(GroupRepo
                    .reportComment(this.target.id, this.comment.id, reportText)
                    .b({
                        ToastUtil.showShortToast(activity.getString(R.string.tip_report))
                    }, ReportCommentErrorHandler))
        }
    }

    class OpenPrivacyLambda(private val activity: XAct) : () -> Unit {
        override fun invoke() {
            this.openPrivacyPage()
        }

        private fun openPrivacyPage() {
            this.activity.startActivity(WebAct.privacyIntent(activity))
        }

    }

    class OpenWebLambda(private val activity: XAct) : () -> Unit {
        override fun invoke() {
            this.openWebPage()
        }

        private fun openWebPage() {
            this.activity.startActivity(WebAct.webIntent(activity))
        }
    }

    /**
     * Gives only the label of each label/action pair. Mapping the list with this keeps labels in
     * the same order as the actions that PopupMenuItemClickListener picks by index.
     */
    object PairFirstMapper : b.a.o<j<String, Runnable>, String> {
        override fun call(pair: j<String, Runnable>): String? {
            return this.getFirst(pair)
        }

        private fun getFirst(pair: j<String, Runnable>): String? {
            return pair.a
        }
    }

    /**
     * The error type and message are ignored. Every call gives the generic network error toast.
     */
    object ErrorMessageLambda : (ErrorType, String) -> Unit {
        override fun invoke(errorType: ErrorType, msg: String) {
            handleError(errorType, msg)
        }

        private fun handleError(errorType: ErrorType, msg: String) {
            ToastUtil.showNetError()
        }

    }

    /**
     * Opens the report sheet. The chosen text goes to callback.
     */
    class ShowDialogRunnable(private val activity: XAct, private val callback: b.a.c_2<String>) : Runnable {
        override fun run() {
            DialogHelper.showReportSheet(activity, callback)
        }
    }

    /**
     * The index is used directly on mReportList, so the shown labels must come from this same list
     * in the same order. An entry with a null runnable does nothing.
     */
    class PopupMenuItemClickListener(private val mReportList: ArrayList<j<String, Runnable>>) : MaterialDialog.ListCallback {
        override fun onSelection(dialog: MaterialDialog?, itemView: View?, index: Int, text: CharSequence?) {
            val selected = mReportList[index]
            val action: Runnable? = selected.b
            action?.run()
        }
    }

    /**
     * Dismisses the dialog first, so the action runs after the dialog is gone.
     */
    class DismissThenRunClickListener(private val dialog: d_2, private val action: () -> Unit) : View.OnClickListener {
        override fun onClick(dismissView: View) {
            this.dialog.dismiss()
            this.action()
        }

    }

    class AlbumAvatarClickListener(private val sheet: a_2, private val action: () -> Unit) : View.OnClickListener {
        override fun onClick(v: View) {
            this.sheet.dismiss()
            this.action()
            // Avatar method code 0 is the album choice. PhotoUploadClickListener sends 1 for the
            // camera choice.
            EventTracker.sendModuleClick("p_upload_profile_photo_popup", "e_upload_photo_method", androidx.b.b_2.a("qs_modify_avatar_types" to 0))
        }

    }

    class DismissClickListener(private val sheet: a_2) : View.OnClickListener {
        override fun onClick(v: View) {
            this.sheet.dismiss()
        }
    }

    class PhotoUploadClickListener(private val sheet: a_2, private val activity: Activity?) : View.OnClickListener {
        override fun onClick(v: View) {
            this.sheet.dismiss()
            // The activity must be an XAct, or this cast throws. Null also throws.
            AvatarPicker.requestCameraPermission(activity as XAct)
            EventTracker.sendModuleClick("p_upload_profile_photo_popup", "e_upload_photo_method", androidx.b.b_2.a("qs_modify_avatar_types" to 1))
        }
    }

    /**
     * Toggles between the auto-renew product and the normal product. selectedProduct is a shared
     * reference, so whoever holds it sees the current choice. With a normal currentPrice of 30,
     * the label reads "¥ 30".
     */
    class PriceSelectClickListener(private val wxRenewIV: ImageView, private val selectedProduct: Ref.ObjectRef<Product?>, private val normalProduct: Product,
                                   private val wxOriginalPrice: TextView, private val wxPrice: TextView, private val activity: XAct, private val renewProduct: Product?) : View.OnClickListener {
        override fun onClick(v: View) {
            // The icon's selected flag is the only state that decides which product is active.
            // Each click flips it.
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
}
