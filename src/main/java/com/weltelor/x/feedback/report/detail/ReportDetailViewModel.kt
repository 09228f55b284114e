/*
 * Backs the report and feedback form. It keeps a list of image tiles followed by one add tile,
 * publishes that list through itemsLiveData, and sends the form. Submitting first uploads any
 * picked images through CloudRepo. It then posts either a report about targetId or general
 * feedback with the uploaded media, and on success it closes the screen with RESULT_OK.
 * addAddButton must run before images are added or removed, because both steps depend on
 * addButtonModel and on the add tile being last.
 */
package com.weltelor.x.feedback.report.detail

import android.annotation.SuppressLint
import android.app.Activity
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.jeremyliao.liveeventbus.LiveEventBus
import com.weltelor.app.R
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.feedback.report.detail.AddItemDelegate.AddItemModel
import com.weltelor.x.feedback.report.detail.ImageItemDelegate.ImageItemModel
import com.weltelor.x.network.api.FeedbackApi
import com.weltelor.x.network.api.ReportApi
import com.weltelor.x.network.api.body.FeedbackReq
import com.weltelor.x.network.api.body.ReportReq
import com.weltelor.x.network.api.body.UploadImageResp
import com.weltelor.x.network.api.body.UploadResp
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.repository.CloudRepo
import com.weltelor.app.utils.MediaCompressor
import com.garvolia.common.android.animation.App
import java.io.File

class ReportDetailViewModel(xvm: SharedViewModel) : BaseViewModel(xvm) {
    /**
     * submitAfterUpload uses this to choose a report about targetId (true) or plain feedback
     * (false).
     */
    var useTargetId = false
    var reportType = 0
    var content: String? = null
    /**
     * Stays Long.MIN_VALUE until set, and is read only when useTargetId is true.
     */
    var targetId: Long = Long.MIN_VALUE

    val remainingSlots = MutableLiveData<Int>()
    val maxTextLength: Int = 150
    val minTextLength: Int = 1
    val itemsLiveData = MutableLiveData<List<Any>>()
    /**
     * Mixes ImageItemModel entries with the AddItemModel. The same list object is posted to
     * itemsLiveData after each change.
     */
    var items: MutableList<Any> = mutableListOf()

    lateinit var addButtonModel: AddItemModel

    fun addImages(uriList: ArrayList<Uri>) {
        // Images are compressed first. The callback receives the compressed files, and their file
        // URIs become the new image models.
        MediaCompressor.create().load(uriList).start(object : MediaCompressor.FileListCallback {
            override fun onFilesReady(list: List<File>) {
                list.map {
                    Uri.fromFile(it)
                }.map {
                    ImageItemModel(it)
                }.let {
                    // new images go in front of the add button, which stays last
                    items.addAll(items.size - 1, it)
                }

                // The size counts the add tile too. With 5 images plus the tile, adding 1 image
                // gives 7, which is more than 6, so the tile is dropped and 6 images remain.
                if (items.size > ReportConfig.MAX_IMAGES) {
                    items.remove(addButtonModel)
                }
                itemsLiveData.postValue(items)
            }
        })
    }

    fun submit(content: String? = null) {
        this.content = content
        uploadImages()
    }

    @SuppressLint("CheckResult")
    fun uploadImages() {
        val imageModels = items.filterIsInstance<ImageItemModel>()
        val imageFiles = imageModels.map { File(it.uri.path) }

        if (imageFiles.isNotEmpty()) {
            showLoading()
            // On success the upload response goes to submitAfterUpload. On failure the loader is
            // hidden, a failure message is shown, and nothing is submitted.
            CloudRepo.uploadFiles(
                CloudRepo.ImageModule.report.name, CloudRepo.Alias.img.name, imageFiles
            ).subscribe({
                submitAfterUpload(it)
            }, {
                hideLoading()
                showMessage(App.me.getString(R.string.report_commit_fail))
            })
        } else {
            // With no images, the form is submitted at once without a media list.
            submitAfterUpload(null)
        }
    }

    /**
     * The response is null when no images were picked, so the media sent is null as well.
     */
    private fun submitAfterUpload(response: UploadResp? = null) {
        if (useTargetId) {
            submitReport(targetId, content, response?.data?.media)
        } else {
            submitFeedback(content, response?.data?.media)
        }
    }

    @SuppressLint("CheckResult")
    private fun submitFeedback(fReason: String?, images: List<UploadImageResp>?) {
        showLoading()

        FeedbackApi.api.postFeedback(
            AccountRepository.userId,
            FeedbackReq(AccountRepository.userId, images, fReason, reportType)
        ).subscribe({
            hideLoading()
            showMessage(App.me.getString(R.string.report_commit_success))
            finishAct(Activity.RESULT_OK, null)
        }, {
            hideLoading()
            showMessage(App.me.getString(R.string.report_commit_fail))
        })
    }

    @SuppressLint("CheckResult")
    fun submitReport(userId: Long, rReason: String? = null, images: List<UploadImageResp>? = null) {
        showLoading()

        ReportApi.api.postReport(
            userId,
            ReportReq(AccountRepository.userId, userId, images, rReason, reportType)
        ).subscribe({
            hideLoading()
            showMessage(App.me.getString(R.string.report_commit_success))
            // Posts the reported id on the REPORT_SUCCESS event channel before the screen closes,
            // for any subscribers.
            LiveEventBus.get("REPORT_SUCCESS", Long::class.java).post(userId)
            finishAct(Activity.RESULT_OK, null)
        }, {
            hideLoading()
            showMessage(App.me.getString(R.string.report_commit_fail))
        })
    }

    fun addAddButton() {
        addButtonModel = AddItemModel()
        items.add(addButtonModel)
        itemsLiveData.postValue(items)
    }

    fun removeImage(model: ImageItemModel) {
        items.remove(model)
        // Removing an image frees a slot, so if the add tile was dropped at the cap, it is put
        // back at the end.
        if (items.contains(addButtonModel).not()) {
            items.add(addButtonModel)
        }
        itemsLiveData.postValue(items)
    }

    /**
     * With 4 images this posts 6 - 4 = 2.
     */
    fun updateRemainingSlots() {
        // items may hold the add button as well, so only image models are counted
        remainingSlots.postValue(ReportConfig.MAX_IMAGES - items.filterIsInstance<ImageItemModel>().size)
    }
}
