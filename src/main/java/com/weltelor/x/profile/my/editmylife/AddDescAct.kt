/*
 * Lets the user write or edit a description for an image under a tag, and optionally swap in a
 * different image. The launching intent supplies the image, tag and starting text.
 * AddDescViewModel holds that state and a modified flag. Typing marks the text modified and
 * toggles the confirm button through confirmEnabled, and a newly picked image comes back through
 * imageLive to refresh the preview. Confirm returns the result, while close or back first checks
 * whether edits would be lost.
 */
package com.weltelor.x.profile.my.editmylife

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.WindowManager
import androidx.core.view.doOnLayout
import androidx.lifecycle.Observer
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.data.Image
import com.weltelor.x.statistics.EventTracker
import com.weltelor.app.utils.StatusBarUtils
import kotlinx.android.synthetic.main.add_desc_act.*

class AddDescAct : BaseActivity() {
    private lateinit var viewModel: AddDescViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setupStatusBar(this)
        setContentView(R.layout.add_desc_act)
        // initViewModel has to run before initViews and observeViewModel, because both read
        // viewModel and the fields it copies from the intent.
        initViewModel()
        initViews()
        observeViewModel()
        EventTracker.sendModuleView("p_life_portrayal_view", "e_mylifepage_edit_popup")
    }

    private fun initViewModel() {
        viewModel = getViewModel(AddDescViewModel::class.java)
        // These keys match the ones createIntent writes.
        viewModel.image = intent.getParcelableExtra("image")
        viewModel.tag = intent.getStringExtra("tag")
        viewModel.desc = intent.getStringExtra("desc")
        // a new description starts out as modified
        if (viewModel.desc.isNullOrEmpty()) {
            viewModel.modified = true
        }
    }

    private fun initViews() {
        addDescTag.text = viewModel.tag
        addDescEdt.setText(viewModel.desc)
        addDescEdt.setSelection(addDescEdt.text.toString().length)
        // This call leaves fromEditText false, so the confirm button's first state follows the
        // prefilled text without counting as an edit; a prefilled "  " starts with confirm
        // disabled.
        viewModel.updateDesc(addDescEdt.text.toString())
        XApp.imageLoader.load(addDescImage, viewModel.image!!.url.toString())
        addDescModifyImage.setOnClickListener { startMediaPicker() }
        addDescClose.setOnClickListener { viewModel.confirmDiscard(addDescEdt, this) }
        addDescEdt.doOnLayout {
            addDescEdt.requestFocus()
            // It runs after layout so the field can take
            // focus when the keyboard opens.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
        addDescGo.setOnClickListener {
            EventTracker.sendModuleClick("p_life_portrayal_view", "e_mylifepage_edit_popup_confirm_button")
            viewModel.saveAndClose(this, addDescEdt, addDescEdt.text.toString())
        }
        // The watcher is added only after setText, so the prefill never reaches afterTextChanged
        // and never sets modified.
        addDescEdt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                viewModel.updateDesc(s.toString(), true)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    override fun onImagesSelected(uriList: ArrayList<Uri>) {
        // The view model compresses the URIs and posts the first one back through imageLive.
        viewModel.uploadImages(uriList)
    }

    private fun observeViewModel() {
        viewModel.confirmEnabled.observe(this, Observer {
            addDescGo.isEnabled = it
        })
        viewModel.imageLive.observe(this, Observer {
            XApp.imageLoader.load(addDescImage, it.url)
        })
    }

    // Every finish of this screen plays the fade and slide-out animation, including the delayed
    // finishes the view model triggers.
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_to_bottom_alpha)
    }

    override fun onBackPressed() {
        // Skipping super keeps back from closing the screen at once, so it goes through the same
        // discard check as the close button.
        viewModel.confirmDiscard(addDescEdt, this)
    }

    override fun pageId(): String {
        return "p_identification_view_ignore"
    }

    companion object {
        /**
         * desc defaults to "", which initViewModel treats as a new description and marks modified
         * from the start.
         */
        fun createIntent(context: Context, image: Image, tag: String, desc: String = ""): Intent {
            val intent = Intent(context, AddDescAct::class.java)
            intent.putExtra("image", image)
            intent.putExtra("tag", tag)
            intent.putExtra("desc", desc)
            return intent
        }
    }
}
