/*
 * Builds the voice-call dialogs (exit confirmation, microphone permission prompt, post-call
 * questionnaire and an image-based operations popup) and holds a process-wide calling flag. Each
 * show method inflates a layout, wraps it in an AlertDialog, wires click handlers, shows it and
 * then starts an EventTracker page. The dialog's dismiss listener ends that page, so every way of
 * closing balances the start. The calling flag is written by setInCall and clearInCall and read
 * through getCallingState. Showing the feedback dialog also clears the flag.
 */
package com.weltelor.app.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import common.functions.Callback
import com.weltelor.x.utils.image.skipFirst
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.common.config.data.OperationsDialogData
import com.weltelor.x.permission.PermissionUtils
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.web.WebAct
import com.garvolia.common.android.animation.BaseApplication
import com.garvolia.common.android.util2.LogUtils
import widget.VDraweeView

/**
 * Voice call related dialogs, the operations dialog and the calling state.
 */
object VoiceCallDialogs {

    /**
     * Lives in an object, so one flag is shared across the whole process; it holds no value until
     * the first post.
     */
    private val callingState = MutableLiveData<Boolean>()

    /**
     * Callers get a read-only LiveData built by skipFirst over the flag rather than the mutable
     * one, so only setInCall and clearInCall can change it.
     */
    @JvmStatic
    fun getCallingState(): LiveData<Boolean> = callingState.skipFirst()

    @JvmStatic
    fun setInCall() {
        // postValue hands the write to the main thread, so this may be called from any thread; if
        // several posts land before the main thread runs, observers see only the last one.
        callingState.postValue(true)
    }

    @JvmStatic
    fun clearInCall() {
        callingState.postValue(false)
    }

    /**
     * Asks whether to leave the call; onExit runs only from the exit button, while the continue
     * button, back and outside taps just close the dialog.
     */
    @JvmStatic
    fun showExitDialog(
        activity: Activity,
        onExit: () -> Unit
    ) {
        val helper = EventTracker.createPageHelper(
            "p_calling_chatting_exit_confirm",
            "showVoiceCallExitDialogWhenChatting"
        )

        val context = activity
        val view = LayoutInflater.from(context)
            .inflate(R.layout.voice_calling_exit_dialog, null)
        val exitBtn = view.findViewById<TextView>(R.id.to_exit)
        val continueBtn = view.findViewById<TextView>(R.id.to_continue)

        val dialog = AlertDialog.Builder(context)
            .setView(view)
            .create()

        exitBtn.setOnClickListener {
            // Dismissing first ends the tracked page before onExit does its work.
            dialog.dismiss()
            onExit.invoke()
        }

        continueBtn.setOnClickListener {
            dialog.dismiss()
            EventTracker.sendModuleClick(
                "p_calling_chatting_exit_confirm",
                "e_calling_chatting_exit_confirm_stay"
            )
        }

        // Fires for every way the dialog closes, so the page started after show always gets its
        // end event.
        dialog.setOnDismissListener {
            EventTracker.endPage(helper)
        }

        dialog.show()
        EventTracker.startPage(helper)
    }

    @JvmStatic
    fun showAudioPermissionDialog(
        activity: BaseActivity,
        onGranted: Callback<Boolean>
    ) {
        val helper = EventTracker.createPageHelper(
            "p_popup_voice_authority_notice",
            "showOpenAudioPermissionDialog"
        )

        val context = activity
        val view = LayoutInflater.from(context)
            .inflate(R.layout.open_audio_permission_dialog, null)
        val ivOk = view.findViewById<TextView>(R.id.iv_ok)
        // Not cancelable and, below, not closable by outside taps, so the confirm button is the
        // only way out and always leads to the permission request.
        val dialog = AlertDialog.Builder(context)
            .setView(view)
            .setCancelable(false)
            .create()
        dialog.setCanceledOnTouchOutside(false)

        ivOk.setOnClickListener {
            // The result arrives later through the listener, after this dialog has already been
            // dismissed a few lines below.
            PermissionUtils.requestPermissions(
                activity,
                arrayOf(Manifest.permission.RECORD_AUDIO),
                object : PermissionUtils.PermissionResultListener {
                    override fun onPermissionResult(hasPermission: Boolean) {
                        // onGranted is told both outcomes, and the same result is logged as
                        // is_success 1 or 0.
                        onGranted.call(hasPermission)
                        EventTracker.sendUserBehaviorComplement(
                            "p_popup_voice_authority_notice",
                            "e_chatlist_calling_voice_authorize",
                            mapOf("is_success" to if (hasPermission) 1 else 0)
                        )
                    }

                    override fun onRationaleShown() {}
                },
                false,
                false
            )
            EventTracker.sendModuleClick(
                "p_popup_voice_authority_notice",
                "e_voice_authority_notice_confirm"
            )
            dialog.dismiss()
        }

        dialog.setOnDismissListener {
            EventTracker.endPage(helper)
        }

        dialog.show()
        EventTracker.startPage(helper)
    }

    @JvmStatic
    fun showFeedbackDialog(activity: BaseActivity) {
        val helper = EventTracker.createPageHelper(
            "p_calling_qustionnaire",
            "showVoiceCallFeedbackDialog"
        )

        val context = activity
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.voicecall_feedback_dialog, null)

        val dialog = AlertDialog.Builder(context)
            .setView(view)
            .create()
        // Pinned to the bottom edge at full width and content height, with decor padding and
        // background cleared so only the layout's own drawing shows.
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.window?.decorView?.setPadding(0, 0, 0, 0)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val layoutParams = dialog.window?.attributes
        layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT

        // The attributes are assigned back so the window applies the changed width and height.
        dialog.window?.attributes = layoutParams

        val option1 = view.findViewById<TextView>(R.id.tv_option1)
        val option2 = view.findViewById<TextView>(R.id.tv_option2)
        val option3 = view.findViewById<TextView>(R.id.tv_option3)
        val option4 = view.findViewById<TextView>(R.id.tv_option4)
        val ivCancel = view.findViewById<ImageView>(R.id.iv_cancel)
        val tvConfirm = view.findViewById<TextView>(R.id.tv_confirm)

        // Confirm starts disabled because nothing is selected yet; updateConfirmEnabled keeps it
        // in step after each option tap.
        tvConfirm.isEnabled = false
        tvConfirm.background = activity.resources.getDrawable(R.drawable.rect_rounded_confirm_disable)

        val optionViews = arrayOf(option1, option2, option3, option4)
        optionViews.forEach { option ->
            option.setOnClickListener {
                toggleOptionStyle(option, activity)
                updateConfirmEnabled(tvConfirm, optionViews, activity)
            }
        }

        var questionnaireOption = ""
        tvConfirm.setOnClickListener {
            optionViews.forEachIndexed { index, tv ->
                if (tv.isSelected) {
                    // Options are numbered from one by position, so picking the first and third
                    // builds "1,3," here and "1,3" once the trailing comma is dropped.
                    questionnaireOption += "${index + 1},"
                }
            }
            // Drop the trailing comma
            if (questionnaireOption.isNotEmpty()) {
                // lastIndex of an empty string is -1, so the isNotEmpty check keeps this substring
                // range valid.
                questionnaireOption = questionnaireOption.substring(
                    0,
                    questionnaireOption.lastIndex
                )
            }
            LogUtils.debug("questionnaire_option", questionnaireOption)
            EventTracker.sendModuleClick(
                "p_calling_qustionnaire",
                "e_calling_questionnaire_confirm",
                mapOf("questionnaire_option" to questionnaireOption)
            )
            dialog.dismiss()
        }

        // Closing here sends no questionnaire event; only the page end is tracked by the dismiss
        // listener.
        ivCancel.setOnClickListener {
            dialog.dismiss()
        }

        dialog.setOnDismissListener {
            EventTracker.endPage(helper)
        }

        dialog.show()
        EventTracker.startPage(helper)
        // Showing the questionnaire also clears the calling flag, posting false to observers of
        // getCallingState.
        clearInCall()
    }

    /**
     * The view's isSelected flag is the only record of the choice; this flips it and swaps the
     * background and text colour to match, and the confirm handler later reads the same flag.
     */
    @JvmStatic
    private fun toggleOptionStyle(tv: TextView, context: Context) {
        if (tv.isSelected) {
            tv.isSelected = false
            tv.background = context.resources.getDrawable(R.drawable.rect_rounded_picktime)
            tv.setTextColor(context.resources.getColor(R.color.text_color_title))
        } else {
            tv.isSelected = true
            tv.background = context.resources.getDrawable(R.drawable.rect_rounded_picktime_selected)
            tv.setTextColor(context.resources.getColor(R.color.text_color_red))
        }
    }

    /**
     * Counts selected options and enables confirm when at least one is picked; with all four
     * cleared it returns to the disabled look set when the dialog was built.
     */
    @JvmStatic
    private fun updateConfirmEnabled(
        tvConfirm: View,
        optionViews: Array<TextView>,
        context: Context
    ) {
        var selectCount = 0
        optionViews.forEach { tv ->
            if (tv.isSelected) {
                selectCount++
            }
        }
        if (selectCount == 0) {
            tvConfirm.isEnabled = false
            tvConfirm.background = context.resources.getDrawable(R.drawable.rect_rounded_confirm_disable)
        } else {
            tvConfirm.isEnabled = true
            tvConfirm.background = context.resources.getDrawable(R.drawable.rect_rounded_confirm)
        }
    }

    /**
     * Shows an image popup that opens data.url in WebAct on tap; returns null without showing
     * anything when data has no image, otherwise the shown dialog.
     */
    @JvmStatic
    fun showOperationsDialog(activity: BaseActivity, data: OperationsDialogData): AlertDialog? {
        val image = data.image ?: return null

        val helper = EventTracker.createPageHelper(
            "p_ad",
            "showOperationsDialog"
        )

        val context = activity
        val view = LayoutInflater.from(context)
            .inflate(R.layout.operations_dialog, null)
        val ivClose = view.findViewById<ImageView>(R.id.ic_close)
        val ivImage = view.findViewById<VDraweeView>(R.id.image)

        val dialog = AlertDialog.Builder(context)
            .setView(view)
            .setCancelable(false)
            .create()
        dialog.window?.decorView?.setPadding(0, 0, 0, 0)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(false)

        // The image is sized to the screen width minus a 32dp margin, keeping its aspect ratio: on
        // a 1080px screen where 32.dpToPx() gives 96, width is 984, and a 600x800 image gets
        // height 984*800/600 = 1312.
        val screenWidth = getScreenWidth()
        // When the screen width cannot be read, the sizes from the layout file are kept.
        if (screenWidth > 0) {
            val width = screenWidth - 32.dpToPx()
            ivImage.layoutParams.width = width
            // Multiplying before dividing keeps integer precision in the height.
            ivImage.layoutParams.height = width * image.height / image.width
        }

        XApp.imageLoader.load(ivImage, image.url)

        ivClose.setOnClickListener {
            dialog.dismiss()
        }
        // Tapping the image opens the page, logs the click and closes the popup.
        ivImage.setOnClickListener {
            activity.startActivity(WebAct.createIntent(context, data.url))
            EventTracker.sendModuleClick(
                "p_ad",
                "e_ad_click_area"
            )
            dialog.dismiss()
        }

        dialog.setOnDismissListener {
            EventTracker.endPage(helper)
        }
        dialog.show()
        EventTracker.startPage(helper)
        return dialog
    }

    /**
     * Returns 0 when the window service is not a WindowManager, which makes showOperationsDialog
     * skip resizing the image.
     */
    private fun getScreenWidth(): Int {
        val displayMetrics = DisplayMetrics()
        val wm = BaseApplication.appContext.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            ?: return 0
        wm.defaultDisplay.getMetrics(displayMetrics)
        // Width in pixels of the default display.
        return displayMetrics.widthPixels
    }

}
