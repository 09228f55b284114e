/*
 * Shows a screen that either files a report about a target user or sends general feedback, with a
 * free-text field and a three-column grid of attached images. The mode comes from an intent flag.
 * The intent extras are copied into ReportDetailViewModel, which holds the item list and the
 * remaining image slots; the activity observes both, re-rendering the grid or opening the media
 * picker. Picked URIs come back through onImagesSelected into addImages, and deleting an image
 * goes through a confirmation dialog before removeImage. The submit button passes the trimmed text
 * to submit.
 */
package com.weltelor.x.feedback.report.detail

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.mediapicker.gallery.view.GridSpacingItemDecoration
import kotlinx.android.synthetic.main.activity_report_detail.*
import me.drakeet.multitype.MultiTypeAdapter
import app.ui.viewutil.DisplayUtil

class ReportOrSuggestAct : BaseActivity() {
    companion object {
        const val EXTRA_USER_ID = "USER_ID"
        const val EXTRA_IS_REPORT = "IS_REPORT"
        const val EXTRA_SUB_TYPE = "SUB_TYPE"

        /**
         * isReport picks the mode. subType is only read in report mode, where 1 and 2 select the
         * preset texts.
         */
        fun createIntent(context: Context, userId: Long? = null, isReport: Boolean, subType: Int): Intent {
            val intent = Intent(context, ReportOrSuggestAct::class.java)
            intent.putExtra(EXTRA_USER_ID, userId)
            intent.putExtra(EXTRA_IS_REPORT, isReport)
            intent.putExtra(EXTRA_SUB_TYPE, subType)
            return intent
        }
    }

    private lateinit var viewModel: ReportDetailViewModel

    private lateinit var adapter: MultiTypeAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_report_detail)

        // The view model must receive the intent extras before initViews reads isUseTargetId
        // and reportType, and the observers must be attached before showAddButton adds the
        // first item, so the initial list gets rendered.
        initViewModel()
        initViews()
        observeViewModel()
        showAddButton()
    }


    private fun initViewModel() {
        viewModel = getViewModel(ReportDetailViewModel::class.java)

        // When the extra is absent, the view model receives Long.MIN_VALUE as the target id.
        viewModel.targetId = intent.getLongExtra(EXTRA_USER_ID, Long.MIN_VALUE)
        viewModel.useTargetId = intent.getBooleanExtra(EXTRA_IS_REPORT, false)
        viewModel.reportType = intent.getIntExtra(EXTRA_SUB_TYPE, 0)
    }

    private fun initViews() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Report mode enables submit at once because the text is optional there. Feedback mode
        // keeps submit disabled until refreshSubmitButton sees enough text. A reportType other
        // than 1 or 2 leaves both labels showing their layout text.
        if (viewModel.useTargetId) {
            reportDetailTitle.visibility = View.VISIBLE
            reportDetailContent.visibility = View.VISIBLE

            // 1: chat report, 2: video report
            when (viewModel.reportType) {
                1 -> {
                    reportDetailTitle.text = "聊天过程中发布色情、广告、违法等不良信息"
                    reportDetailContent.text = "上传聊天截图，提高举报准确度"
                }
                2 -> {
                    reportDetailTitle.text = "视频中行为不当，传播不良信息"
                    reportDetailContent.text = "上传视频截图，提高举报准确度"
                }
            }

            reportDetailEdt.hint = "其他举报理由或补充说明（选填）"
            title = "匿名举报"
            reportDetailNext.text = "提交举报"
            reportDetailNext.isEnabled = true
        } else {
            reportDetailTitle.visibility = View.GONE
            reportDetailContent.visibility = View.GONE

            reportDetailEdt.hint = "描述问题或者建议详情…"
            title = "反馈与建议"
            reportDetailNext.text = "提交"
            reportDetailNext.isEnabled = false
        }



        // Three columns with 14dp spacing; the false flag is passed to GridSpacingItemDecoration
        // unchanged.
        reportDetailRV.layoutManager = GridLayoutManager(this, 3)
        reportDetailRV.addItemDecoration(
            GridSpacingItemDecoration(
                3,
                DisplayUtil.dpToPx(14.0f),
                false
            )
        )

        adapter = MultiTypeAdapter()

        adapter.register(ImageItemDelegate.ImageItemModel::class.java,
            ImageItemDelegate(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The model is read from the view's R.id.view_model tag, so ImageItemDelegate
                    // must set that tag when binding or this cast fails.
                    showDeleteConfirm(v.getTag(R.id.view_model) as ImageItemDelegate.ImageItemModel)
                }
            })
        )

        adapter.register(AddItemDelegate.AddItemModel::class.java,
            AddItemDelegate(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // This does not open the picker itself; the remainingSlots observer does, once
                    // the view model publishes a count.
                    viewModel.updateRemainingSlots()
                }
            })
        )

        reportDetailRV.adapter = adapter

        reportDetailNext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val message = reportDetailEdt.text.toString()
                // The text is trimmed before submitting, while the enable check in
                // refreshSubmitButton counts the untrimmed length.
                viewModel.submit(message.trim())
            }
        })
        reportDetailEdt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {


            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Every character counts, spaces included: "ab " gives 3.
                val length = s.toString().length
                renderTextCount(length)
                refreshSubmitButton(length)
            }
        })
    }

    /**
     * Only feedback mode is gated here; in report mode the button stays enabled. With
     * minTextLength 10, 9 characters keep it disabled and 10 enable it.
     */
    private fun refreshSubmitButton(i: Int) {
        if (!viewModel.useTargetId) {
            reportDetailNext.isEnabled = i >= viewModel.minTextLength
        }
    }

    private fun observeViewModel() {
        viewModel.itemsLiveData.observe(this, Observer<List<Any>> { items ->
            submitItems(items)
        })
        viewModel.remainingSlots.observe(this, Observer { remaining ->
            startMediaPicker(remaining)
        })
    }

    private fun submitItems(items: List<Any>) {
        // The whole list is replaced and fully redrawn on every emission, with no diffing.
        adapter.items = items
        adapter.notifyDataSetChanged()
    }

    private fun showAddButton() {
        viewModel.addAddButton()
    }

    private fun showDeleteConfirm(model: ImageItemDelegate.ImageItemModel) {
        val dialog = AlertDialog.Builder(this)
            .setMessage("是否删除")
            .setCancelable(true)
            .setPositiveButton(R.string.OK, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    viewModel.removeImage(model)
                }
            })
            .setNegativeButton(R.string.CANCEL) { _, _ -> }
            .create()
        // A tap outside the dialog does not dismiss it, but the back key still does because the
        // dialog is cancelable.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

    }

    /**
     * Picked URIs are handed to addImages, and the grid updates only when itemsLiveData emits
     * again.
     */
    override fun onImagesSelected(uris: ArrayList<Uri>) {
        viewModel.addImages(uris)
    }

    private fun renderTextCount(count: Int) {
        reportDetailCount.text = getString(R.string.simple_input_indicator, count, viewModel.maxTextLength)
        // The counter switches to its disabled look only when count equals maxTextLength exactly,
        // for example 200 of 200.
        reportDetailCount.isEnabled = count != viewModel.maxTextLength
    }

}
