/*
 * Guide screen that logs its view, takes a User from the "USER" extra into a view model, and shows
 * two avatars. The own avatar updates from observed LiveData, while the passed user's avatar is
 * bound once. The try-now button opens MVipBuyAct and closes this screen, and the cancel button
 * just closes it.
 */
package com.weltelor.x.matchmaker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.app.utils.StatusBarUtils
import com.weltelor.app.utils.withSizeHalf
import com.weltelor.app.utils.withSizeQuarter
import com.weltelor.vip.MVipBuyAct

import kotlinx.android.synthetic.main.match_mater_guide_act.*

class MatchMakerGuideAct : BaseActivity() {

  private lateinit var viewModel: MatchMakerGuideViewModel

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    EventTracker.sendModuleView(pageId(), "062")
    StatusBarUtils.setupStatusBar(this)
    setContentView(R.layout.match_mater_guide_act)
    // The view model must be bound before observeData runs, because observeData reads both
    // selfUser and boundUser from it.
    bindViewModel()
    setupButtons()
    observeData()
    initResult()
  }

  private fun bindViewModel() {
    viewModel = ViewModelProviders.of(this).get(MatchMakerGuideViewModel::class.java)
    // The key must match the one used in createIntent, and the extra is null when the Activity is
    // started without it.
    viewModel.bindUser(intent.getParcelableExtra("USER"))
  }

  private fun setupButtons() {
    matchMakerGo.setOnClickListener {
      EventTracker.sendModuleClick(pageId(), "e_new_assistantpopup_trynow")
      MVipBuyAct.start(this, 1, 2)
      finish()
    }
    matchResultCancel.setOnClickListener {
      EventTracker.sendModuleClick(pageId(), "e_new_assistantpopup_reject")
      finish()
    }
  }

  private fun observeData() {
    viewModel.selfUser().observe(this, Observer {
      val url = UserUtils.avatarUrl(it)
      // An avatar is bound only when a URL exists, and the own avatar uses the quarter-size
      // variant.
      url?.let { matchMakerAvatarOne.bindAvatar(it.withSizeQuarter(), true) }
    })
    UserUtils.avatarUrl(viewModel.boundUser())?.let {
      matchMakerAvatarTwo.bindAvatar(it.withSizeHalf(), true)
    }
  }

  private fun initResult() {
    // The result is set on creation, so the caller gets RESULT_OK whether the user tries, cancels
    // or presses back.
    setResult(Activity.RESULT_OK)
    viewModel.onGuideShown()
  }

  override fun pageId() = "p_new_assistantpopup"

  companion object {
    fun createIntent(context: Context, user: User): Intent {
      return Intent(context, MatchMakerGuideAct::class.java).apply {
        putExtra("USER", user)
      }
    }
  }
}
