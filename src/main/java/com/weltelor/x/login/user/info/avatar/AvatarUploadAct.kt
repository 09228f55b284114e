/*
 * Lets a signed-in user pick a photo, hands it to AvatarUploadViewModel for a face check and
 * upload, and shows the outcome on screen. onCreate needs LoginSession.user, and without it the
 * screen sends the user to WelcomeAct and closes. Setup runs in order: the view model gets the
 * user before initViews reads it, and the observers are attached last. Tapping the image area asks
 * for permissions and opens the media picker, and onImagesSelected passes the chosen image on.
 * uploadState then drives the label, spinner and preview, while uploadResult turns the next
 * button, which opens NewIntroduceAct, on or off.
 */
package com.weltelor.x.login.user.info.avatar

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.collection.arrayMapOf
import androidx.lifecycle.Observer
import com.facebook.drawee.view.SimpleDraweeView
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.login.account.login.oneclick.WelcomeAct
import com.weltelor.x.login.new_.LoginSession
import com.weltelor.x.login.new_.NewIntroduceAct
import com.weltelor.x.permission.PermissionUtils
import com.weltelor.x.statistics.EventTracker
import com.garvolia.common.android.animation.App
import widget.VButton

class AvatarUploadAct : BaseActivity() {

    /**
     * Copied from LoginSession in onCreate, and only once a session user is known to exist.
     */
    lateinit var user: User

    private lateinit var viewModel: AvatarUploadViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (LoginSession.user == null) {
            WelcomeAct.start(this)
            finish()
            return
        }
        // The early return above means this line runs only when a session user is present.
        user = LoginSession.user!!
        setContentView(R.layout.activity_upload_avatar)
        setActionBarTitle("")
        initViewModel()
        initViews()
        observeViewModel()
    }


    /**
     * Must run before initViews, which reads viewModel.user to decide the first state of the
     * screen.
     */
    private fun initViewModel() {
        viewModel = getViewModel(AvatarUploadViewModel::class.java)
        viewModel.user = user
    }

    private fun initViews() {
        //头像信息
        val avatarUrl = UserUtils.getAvatarUrl(viewModel.user)
        // With no avatar yet, the next button stays disabled until uploadResult posts true. With
        // an existing avatar, the placeholder icon is hidden, the image and the success label are
        // shown, and the button is enabled.
        if (avatarUrl == null) {
            findViewById<VButton>(R.id.avatarBtn).isEnabled = false
        } else {
            findViewById<ImageView>(R.id.avatarIcon).visibility = View.GONE
            XApp.imageLoader.load(findViewById<SimpleDraweeView>(R.id.post_group_icon), avatarUrl)
            findViewById<TextView>(R.id.avatarTitle).text = "上传成功"
            findViewById<VButton>(R.id.avatarBtn).isEnabled = true
        }
        // Animates the progress bar to 90, the same value onResume stores in
        // LoginSession.progress.
        findViewById<ProgressBar>(R.id.progress_bar).apply {
            LoginSession.animateProgress(this, 90)
        }
        // Logs the click under this screen's pageId before starting the permission and picker
        // flow.
        findViewById<FrameLayout>(R.id.avatarImageRoot).setOnClickListener {
            EventTracker.sendModuleClick(this.pageId(), "e_upload_avatar_button")
            pickAvatar()
        }
        // Passing 0,0 to overridePendingTransition turns off the transition animation; the click
        // is logged under the landing-page id with item id 8.
        findViewById<VButton>(R.id.avatarBtn).setOnClickListener {
            startActivity(NewIntroduceAct.createIntent(App.me))
            overridePendingTransition(0,0)
            EventTracker.sendModuleClick("p_landingpage_profile_view", "e_landingpage_profile_next_button",
                    arrayMapOf("ad_profile_item_id" to 8))
        }
    }

    private fun observeViewModel() {
        // Posts false when an upload starts or fails and true only after success, so the next
        // button stays off while an upload is in flight.
        viewModel.uploadResult.observe(this, Observer {
            findViewById<VButton>(R.id.avatarBtn).isEnabled = it
        })

        // The first value of the pair is one of the view model's state constants. The second is
        // the local file path for NO_FACE, the updated User for SUCCESS, and null otherwise.
        viewModel.uploadState.observe(this, Observer<Pair<Int, Any?>> {
            when (it.first) {
                AvatarUploadViewModel.STATE_UPLOADING -> {
                    //上传头像
                    findViewById<TextView>(R.id.avatarTitle).text = "上传中..."
                    findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.avatarIcon).visibility = View.GONE
                    findViewById<TextView>(R.id.avatarTitle).setTextColor(resources.getColor(R.color.text_color_title))
                }
                AvatarUploadViewModel.STATE_NO_FACE -> {
                    //没检测到人脸
                    findViewById<TextView>(R.id.avatarTitle).text = "未检测到人脸，请重新上传"
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    findViewById<ImageView>(R.id.avatarIcon).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.avatarTitle).setTextColor(resources.getColor(R.color.text_color_red))

                    // Previews the rejected photo from its local path, turned into a file URI
                    // string.
                    XApp.imageLoader.load(findViewById<SimpleDraweeView>(R.id.post_group_icon), android.net.Uri.fromFile(java.io.File(it.second as String)).toString())

                }
                AvatarUploadViewModel.STATE_SUCCESS -> {
                    //上传成功
                    findViewById<TextView>(R.id.avatarTitle).text = "上传成功"
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    findViewById<TextView>(R.id.avatarTitle).setTextColor(resources.getColor(R.color.text_color_title))
                    // The payload user already holds the uploaded image URL in its profile media,
                    // so the avatar URL is read from it.
                    XApp.imageLoader.load(findViewById<SimpleDraweeView>(R.id.post_group_icon),
                            UserUtils.getAvatarUrl(it.second as User))
                }
                AvatarUploadViewModel.STATE_FAILED -> {
                    //上传失败
                    findViewById<TextView>(R.id.avatarTitle).text = "上传失败"
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    findViewById<TextView>(R.id.avatarTitle).setTextColor(resources.getColor(R.color.text_color_title))
                    findViewById<ImageView>(R.id.avatarIcon).visibility = View.VISIBLE

                    // Loading null clears the preview image.
                    XApp.imageLoader.load(findViewById<SimpleDraweeView>(R.id.post_group_icon), null as String?)

                }

            }
        })
    }

    /**
     * Also used as the page id for the avatar-tap click event in initViews.
     */
    override fun pageId(): String {
        return "p_landingpage_photo_view"
    }

    /**
     * The picker opens only when the permission callback reports true; if permission is refused,
     * nothing happens.
     */
    private fun pickAvatar() {
        PermissionUtils.requestPermissions(this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE),
                object : PermissionUtils.PermissionResultListener {
                    override fun onPermissionResult(ret: Boolean) {
                        if (ret) {
                            startMediaPicker(1, false, false, true)
                        }
                    }
                }, false, false)

    }

    /**
     * Only the first selected image is uploaded, so the list is expected to hold at least one
     * entry.
     */
    override fun onImagesSelected(uriList: java.util.ArrayList<Uri>) {
        val uri = uriList[0]
        viewModel.uploadAvatar(uri, viewModel.user)
    }

    /**
     * Sets the shared progress value to 90 each time this screen comes back to the front.
     */
    override fun onResume() {
        super.onResume()
        LoginSession.progress = 90
    }

    /**
     * The intent carries no extras, because the screen takes its user from LoginSession.
     */
    companion object AvatarUploadIntentFactory {
        fun createIntent(context: Context) = Intent(context, AvatarUploadAct::class.java)
    }
}
