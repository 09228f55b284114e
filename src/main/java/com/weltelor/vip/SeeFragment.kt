/*
 * Builds the privilege page: it inflates the layout, then, once the activity exists, ties two
 * LiveData observers to the view lifecycle. One fills in the current user's avatar, name and
 * privilege state, and the other fills in the count of received likes. Both observers write to the
 * same small icon, the user observer choosing its image and the like observer its visibility. The
 * page animator starts each time the fragment becomes visible and is cancelled when the view is
 * torn down, and the buy label opens a purchase dialog.
 */
package com.weltelor.vip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.weltelor.app.R
import com.weltelor.x.base.BaseFragment
import com.weltelor.x.base.XAct
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.like.relationship.RelationshipRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.app.utils.withSizeQuarter
import com.weltelor.x.view.AvatarView
import com.weltelor.x.vip.animatorView.SeePageAnimatorView
import java.text.SimpleDateFormat

class SeeFragment : BaseFragment(), View.OnClickListener {

    companion object {
        const val TAG = "SeeFragment4"

        @JvmStatic
        fun newInstance(): SeeFragment {
            return SeeFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.see_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.buyText)
            .setOnClickListener(this)
        // Runs on each user change; a null user yields a null avatar URL and is passed unchanged
        // to the UserUtils helpers.
        UserRepository.getCurrentUserLiveData().observe(viewLifecycleOwner) { user ->
            requireView().findViewById<AvatarView>(R.id.userAvatar).bindAvatar(
                user?.let { UserUtils.getAvatarUrl(it) }?.withSizeQuarter()
            )
            requireView().findViewById<TextView>(R.id.userName).text = UserUtils.getDisplayName(user)
            // Privilege holders get an expiry period, a renewal label and the second icon;
            // everyone else gets fixed texts and the first icon.
            if (UserUtils.isVip(user)) {
                // When no expiry date is known, vipPeriod keeps whatever text it already had.
                UserUtils.getVipExpireDate(user)?.let {
                    // The pattern gives a four-digit year, then a two-digit month and day, joined
                    // by dashes.
                    val sdf = SimpleDateFormat("yyyy-MM-dd")
                    requireView().findViewById<TextView>(R.id.vipPeriod).text = getString(R.string.text_privilege_period, sdf.format(it))
                }
                requireView().findViewById<TextView>(R.id.buyText).text = "续费特权"
                requireView().findViewById<ImageView>(R.id.seeSmallIcon).setImageResource(R.drawable.see_fragment_icon_2)
            } else {
                requireView().findViewById<TextView>(R.id.vipPeriod).text = "未开通特权"
                requireView().findViewById<TextView>(R.id.buyText).text = "获取特权"
                requireView().findViewById<ImageView>(R.id.seeSmallIcon).setImageResource(R.drawable.see_fragment_icon)
            }
            requireView().findViewById<TextView>(R.id.seeSubText).text = getString(R.string.see_fragment_sub_text,UserUtils.getTaText(user))
        }
        // A count of zero hides the count and the icon with isInvisible, which keeps their space
        // in the layout.
        RelationshipRepository.getReceivedLikeCountLive().observe(viewLifecycleOwner) { likeCount ->
            if (likeCount == 0) {
                requireView().findViewById<TextView>(R.id.likeMeCount).isInvisible = true
                requireView().findViewById<ImageView>(R.id.seeSmallIcon).isInvisible = true
            } else {
                requireView().findViewById<TextView>(R.id.likeMeCount).apply {
                    // Counts are capped in the text: 1999 is shown as it is, while 2000 or 2500
                    // show the fixed 1999+ message.
                    if (likeCount < 2000) {
                        text = "有${likeCount}个人喜欢你"
                        isVisible = true
                        requireView().findViewById<ImageView>(R.id.seeSmallIcon).isVisible = true
                    } else {
                        text = "有1999+个人喜欢你"
                        isVisible = true
                        requireView().findViewById<ImageView>(R.id.seeSmallIcon).isVisible = true
                    }
                }
            }
        }
    }

    /**
     * Restarts the page animation each time the fragment is shown again.
     */
    override fun onVisible() {
        super.onVisible()
        requireView().findViewById<SeePageAnimatorView>(R.id.seePageAnimator).startAnimation()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<SeePageAnimatorView>(R.id.seePageAnimator).cancelAnimation()
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.buyText) {
            // The hosting activity is cast to XAct, so this fragment must sit inside an XAct.
            SeeDialog(this@SeeFragment.activity as XAct, 0, false).show()
        }
    }
}
