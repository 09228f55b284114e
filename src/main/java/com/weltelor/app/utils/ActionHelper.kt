package com.weltelor.app.utils

import androidx.appcompat.app.AlertDialog
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.User
import com.weltelor.x.message.repository.MatchRepository
import com.weltelor.x.profile.other.ProfileAct
import com.weltelor.x.statistics.EventTracker

/** Actions on another user offered from a profile: its "..." menu and opening its full profile. */
class ActionHelper {

    /**
     * The profile menu: report, and for a matched user ([matched]: a match of type 0) unmatch.
     */
    fun showProfileMenu(act: BaseActivity, user: User, matched: Boolean, pageId: String) {
        val items = if (matched) arrayOf("举报", "解除匹配") else arrayOf("举报")
        AlertDialog.Builder(act)
                .setItems(items) { _, which ->
                    when (which) {
                        0 -> {
                            user.id?.let { act.startReportGuide(it) }
                            EventTracker.sendModuleClick(pageId, "e_profile_report")
                        }
                        1 -> {
                            user.id?.let { MatchRepository.getInstance().unMatch(act, it) }
                            EventTracker.sendModuleClick(pageId, "e_profile_unmatch")
                        }
                    }
                }
                .show()
    }

    /** Opens the full profile of a recommended user; [showCard] shows it as a card. */
    fun openRecommendDetail(act: BaseActivity, user: User, showCard: Boolean, pageName: String) {
        ProfileAct.startProfile(act, user, pageName, showCard)
    }
}
