/*
 * Collects a self-introduction during registration and uploads it with the user's profile.
 * onCreate needs a pending user in LoginSession, otherwise it sends the user back to WelcomeAct.
 * initViews fills the editor with the saved description and enables the next button only once the
 * text reaches 30 characters. Tapping next writes the trimmed text into the user's info and sends
 * it to the server. On success it clears the session and opens ID card verification; on failure it
 * shows a network error.
 */
package com.weltelor.x.login.new_

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.collection.arrayMapOf
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.login.account.login.oneclick.WelcomeAct
import com.weltelor.x.login.user.info.introduce.IntroduceConfig
import com.weltelor.x.login.user.verity.idcard.register.RegisterIdCardVerityAct
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.ui.ToastUtil
import com.garvolia.common.android.app.App
import com.garvolia.common.android.rx.RxUtils
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.register_introduce_act_new.*

class NewIntroduceAct : BaseActivity() {

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, NewIntroduceAct::class.java)
        }
    }


    lateinit var user: User

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Leaving before the assignment below keeps the lateinit user from being read
        // uninitialised.
        if (LoginSession.user == null) {
            WelcomeAct.start(this)
            finish()
            return
        }
        user = LoginSession.user!!
        setActionBarTitle("")

        setContentView(R.layout.register_introduce_act_new)
        initViews()
        LoginSession.animateProgress(progress_bar, 98)
        tv_next.setOnClickListener {
            submitIntroduce()
            EventTracker.sendModuleClick(pageId(), "e_landingpage_profile_next_button",
                    arrayMapOf(Pair("ad_profile_item_id", 10)))
        }
    }


    private fun initViews() {
        val description = UserUtils.getInfo(user).description
        registerIntroduceEdt.setText(description)
        // A null description counts as length 0, so the button starts disabled.
        updateNextButton(description?.length ?: 0)
        registerIntroduceEdt.requestFocus()
        registerIntroduceEdt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateNextButton(s.toString().length)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    //监听屏幕变化
    private fun observeViewModel() {
        rootView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                if (oldBottom > bottom) {

                    v?.removeOnLayoutChangeListener(this)
                    rootView.layoutParams.height = rootView.height

                }
            }
        })
    }

    private fun updateNextButton(length: Int) {
        // For example, 29 characters leave the button disabled and 30 enable it; the count
        // includes spaces that submitIntroduce later trims.
        tv_next.isEnabled = length >= 30
    }

    private fun submitIntroduce() {
        // This changes the user's info object before upload, so the edit stays on that object even
        // if the request fails.
        UserUtils.getInfo(user).description = registerIntroduceEdt.text?.toString()?.trim()
        showProgressDialog()
        // The request runs on the IO thread and delivers results on the main thread, where the
        // views can be touched; addDisposable ties the subscription to this activity.
        addDisposable(UserRepository.updateUserRemote(user)
                .compose(RxUtils.ioMainTransformer())
                .compose(AccountRepository.userSaveTransformer(false))
                .subscribe(Consumer {
                    IntroduceConfig.getRegisterInAppFlag().set(true)
                    // Clearing the session after a successful upload means a later onCreate
                    // without a new user goes to WelcomeAct.
                    LoginSession.user = null
                    LoginSession.flag = false
                    hideProgressDialog()
                    startActivity(RegisterIdCardVerityAct.createIntent(App.me))
                },
                        Consumer {
                            // The editor keeps its text, so the user can tap next again to retry.
                            hideProgressDialog()
                            ToastUtil.showNetError()
                        }))
    }

    // This is the page id sent with the click event in onCreate.
    override fun pageId(): String {
        return "p_landingpage_introduce_edit_view"
    }


}
