/*
 * Previews a single image Uri with cancel and send buttons. `createIntent` stores the Uri under
 * `MEDIA_KEY`, and `onCreate` reads it before loading it into the preview view. Send logs a click
 * event under `pageId` and returns the Uri with `RESULT_OK`, while cancel returns
 * `RESULT_CANCELED`.
 */
package com.weltelor.x.mediapicker.preview

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.statistics.EventTracker
import com.weltelor.app.utils.StatusBarUtils
import kotlinx.android.synthetic.main.activity_preview_one_image.*

class PreviewOneAct : BaseActivity() {
    companion object Launcher {
        const val MEDIA_KEY = "media"
        fun createIntent(act: Activity, uri: Uri): Intent {
            val intent = Intent(act, PreviewOneAct::class.java)
            intent.putExtra(MEDIA_KEY, uri)
            return intent
        }
    }

    lateinit var media: Uri

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setupStatusBar(this)
        readMedia()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setContentView(R.layout.activity_preview_one_image)
        XApp.imageLoader.load(previewOneView, media.toString())
        previewOneCancel.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        previewOneSend.setOnClickListener {
            EventTracker.sendModuleClick(pageId(),"e_selected_sendpicture_button")
            val intent = Intent()
            // The result key is the literal "URI", not `MEDIA_KEY`, so callers must read "URI".
            intent.putExtra("URI", media)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onBackPressed(): Unit {
        super.onBackPressed()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    private fun readMedia() {
        // The `!!` throws if the Uri extra is absent, which happens before the layout is set.
        media = intent.getParcelableExtra<Uri>(MEDIA_KEY)!!
    }

    override fun pageId(): String {
        // Page id passed with the send-button click event to `EventTracker`.
        return "p_chatroom_selectedpicture_view"
    }

}
