/*
 * Holds the editing state for AddDescAct and performs its exits. updateDesc drives the confirm
 * button, and the modified flag decides whether leaving asks first. uploadImages compresses the
 * picked files, reads the first file's dimensions on a background task and posts the new image
 * through imageLive. saveAndClose and finishEditing both hide the keyboard and then finish after
 * 400 ms, and only saveAndClose returns RESULT_OK with the image and text.
 */
package com.weltelor.x.profile.my.editmylife

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.MutableLiveData
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.data.Image
import com.weltelor.app.utils.DialogHelper
import com.weltelor.app.utils.MediaCompressor
import com.garvolia.common.android.concurrent.TaskRunner
import com.weltelor.app.utils.MediaCompressor.FileListCallback
import io.reactivex.functions.Action
import java.io.File

class AddDescViewModel(xVM: SharedViewModel) : BaseViewModel(xVM) {
    var desc: String? = null
    var tag: String? = null
    var image: Image? = null
    /**
     * When true, confirmDiscard shows a dialog before leaving.
     */
    var modified: Boolean = false
    val confirmEnabled = MutableLiveData<Boolean>()
    var imageLive = MutableLiveData<Image>()

    /**
     * desc is the current text from the field, not the desc property, which still holds the
     * starting text.
     */
    fun saveAndClose(act: BaseActivity, view: View, desc: String) {
        val data = Intent()
        // If uploadImages has finished, this is the replacement image, since it overwrites image.
        data.putExtra("image", image)
        data.putExtra("desc", desc)
        // It keeps the keyboard from reopening while the delayed
        // finish waits.
        act.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        val imm = act.getSystemService("input_method") as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
        // let the keyboard close before finishing
        act.runDelayed(Action { finishAct(Activity.RESULT_OK, data) }, 400L)
    }

    fun updateDesc(s: String, fromEditText: Boolean = false) {
        // The text is trimmed, so whitespace-only text such as "  " keeps confirm disabled.
        confirmEnabled.value = s.trim().isNotEmpty()
        if (fromEditText) {
            modified = true
        }
    }

    fun uploadImages(uris: List<Uri>) {
        // This is set before compression starts, so leaving during an upload still asks for
        // confirmation.
        modified = true
        MediaCompressor.create().load(uris).start(object : FileListCallback {
            override fun onFilesReady(list: List<File>) {
                // The decode runs off the main thread, which is why the result is sent with
                // postValue.
                TaskRunner.execute(Runnable {
                    // Only the first compressed file is used.
                    val uri = Uri.fromFile(list[0])
                    val image = Image(url = uri.toString())
                    // read only the bitmap size, without decoding pixels
                    val options = BitmapFactory.Options()
                    options.inJustDecodeBounds = true
                    // With a sample size of 1, outWidth and outHeight report the full image size.
                    options.inSampleSize = 1
                    BitmapFactory.decodeFile(File(list[0].path).absolutePath, options)
                    image.width = options.outWidth
                    image.height = options.outHeight
                    this@AddDescViewModel.image = image
                    imageLive.postValue(image)
                })
            }
        })
    }

    fun confirmDiscard(view: View, act: BaseActivity) {
        // The dialog asks whether to give up editing, and its callback runs finishEditing; with no
        // edits the screen closes directly.
        if (modified) {
            DialogHelper.showConfirmDialog(act, "是否放弃编辑", "继续", "放弃") {
                finishEditing(act, view)
            }
        } else {
            finishEditing(act, view)
        }
    }

    /**
     * Uses the same keyboard-hiding steps as saveAndClose, but calls finishAct with no result code
     * or data.
     */
    fun finishEditing(act: BaseActivity, view: View) {
        act.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        val imm = act.getSystemService("input_method") as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
        // let the keyboard close before finishing
        act.runDelayed(Action { finishAct() }, 400L)
    }
}
