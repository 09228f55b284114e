/*
 * Shows the current user's avatar, name and VIP status and opens a purchase dialog from the buy
 * button. setupViews runs once the view exists. It wires the click listener and observes the
 * current-user LiveData, so the avatar, name, period text and button label are redrawn on each
 * user update. The recommendation text is filled only once, from config. A click on the button
 * goes through onClick to a VipPurchaseDialog.
 */
package com.weltelor.vip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import com.weltelor.app.R
import com.weltelor.x.base.BaseFragment
import com.weltelor.x.base.XAct
import com.weltelor.x.common.config.repository.ConfigRepository
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.repository.UserRepository
import com.weltelor.app.utils.ImageUrls
import com.weltelor.x.view.AvatarView
import java.text.SimpleDateFormat

//VIP购买页
class VipFragment : BaseFragment(), View.OnClickListener {

    companion object {
        @JvmStatic
        fun create() = VipFragment()

        const val TAG = "VipFragment4"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.vip_fragment, container, false)
    }

    /**
     * Setup runs here rather than in onCreateView because every lookup uses requireView(), which
     * throws until onCreateView has returned the view.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupViews()
    }

    private fun setupViews() {
        requireView().findViewById<TextView>(R.id.buyText).setOnClickListener(this)

        var userModel = UserRepository.getCurrentUserLiveData()
        // The fragment itself is the lifecycle owner, so this callback runs while the fragment is
        // at least started and again for each new user value.
        userModel.observe(this@VipFragment, Observer {
            var user = it

            // A null user binds a null URL; otherwise the avatar URL is first passed through
            // ImageUrls.withSizeQuarter.
            requireView().findViewById<AvatarView>(R.id.userAvatar).bindAvatar(
                user?.let { UserUtils.getAvatarUrl(it) }?.let { ImageUrls.withSizeQuarter(it) }
            )
            requireView().findViewById<TextView>(R.id.userName).text =
                UserUtils.getDisplayName(user)

            // hasVip is tested before hasRenewVip, so a user matching both shows the VIP end date.
            // If the chosen end date is null, vipPeriod keeps its earlier text while the button
            // label still changes.
            when {
                UserUtils.hasVip(user) -> {
                    val vipEnd = UserUtils.getVipEndDate(user)
                    vipEnd?.let {
                        // SimpleDateFormat uses the device's default locale and time zone, so the
                        // same end date can print as a different day in another zone.
                        val sdf = SimpleDateFormat("yyyy-MM-dd")
                        requireView().findViewById<TextView>(R.id.vipPeriod).text =
                            getString(R.string.text_privilege_period, sdf.format(vipEnd))
                    }
                    requireView().findViewById<TextView>(R.id.buyText).text = "续费VIP"
                }
                UserUtils.hasRenewVip(user) -> {
                    val vipEnd = UserUtils.getRenewVipEndDate(user)
                    vipEnd?.let {
                        val sdf = SimpleDateFormat("yyyy-MM-dd")
                        requireView().findViewById<TextView>(R.id.vipPeriod).text =
                            getString(R.string.text_privilege_period, sdf.format(vipEnd))
                    }
                    requireView().findViewById<TextView>(R.id.buyText).text = "续费VIP"
                }
                else -> {
                    requireView().findViewById<TextView>(R.id.vipPeriod).text =
                        "未开通VIP"
                    requireView().findViewById<TextView>(R.id.buyText).text = "获取VIP"
                }
            }
        })

        // This is set outside the observer, so later config changes do not refresh it.
        requireView().findViewById<TextView>(R.id.recommendSubText).text =
            getString(
                R.string.vip_banner_text_1_infinte,
                ConfigRepository.getInstance().getBaseLimitCards()
            )
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.buyText -> {
                // The cast throws if the host activity is not an XAct or the fragment is detached.
                VipPurchaseDialog(
                    activity as XAct,
                    0,
                    3,
                    cancelable = false
                ).show()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
