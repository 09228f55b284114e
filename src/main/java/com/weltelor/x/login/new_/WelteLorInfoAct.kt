/*
 * Profile-confirmation screen that reads the user stored in LoginSession and shows the avatar, the
 * name and an age/height/location line. With no stored user it opens WelcomeAct and closes itself.
 * Tapping Next opens SelectHeightAct and sends a click event, and the back key is ignored.
 */
package com.weltelor.x.login.new_

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.collection.arrayMapOf
import com.facebook.drawee.view.SimpleDraweeView
import com.weltelor.x.app.XApp
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.login.account.login.oneclick.WelcomeAct
import com.weltelor.x.statistics.EventTracker

class WelteLorInfoAct : BaseActivity() {

    lateinit var user: User


    /**
     * No super call, so the system back key has no effect on this screen.
     */
    override fun onBackPressed() {
        // app不允许回退
    }

    override fun pageId() = "p_landing_profile_confirm"


    companion object {
        fun createIntent(context: Context) =
            Intent(context, WelteLorInfoAct::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(LoginSession.user == null){
            WelcomeAct.start(this)
            finish()
            // Returning here skips setContentView and leaves the lateinit user unset.
            return
        }
        user = LoginSession.user!!
        setContentView(R.layout.weltelor_info_act)
        // The avatar loads only when every link in this chain is non-null; otherwise no load is
        // started.
        user.info?.avatar?.image?.url?.let {
            XApp.imageLoader.load(findViewById<SimpleDraweeView>(R.id.weltelorInfoSimpleInputAvatar),it)
        }
        findViewById<TextView>(R.id.weltelorInfoSimpleInputNike).text = user.info?.name
        findViewById<TextView>(R.id.weltelorInfoSimpleInputAge).text =
            getString(
                R.string.info_link3,
                "${UserUtils.getAge(user)}岁",
                UserUtils.getHeight(user),
                "现居${UserUtils.getLocation(user)}"
            )
        // This activity is not finished, so it stays beneath SelectHeightAct.
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            SelectHeightAct.launch(this@WelteLorInfoAct)
            EventTracker.sendModuleClick(
                pageId(),
                "e_landingpage_profile_next_button",
                arrayMapOf("ad_profile_item_id" to 11)
            )
        }
    }
}
