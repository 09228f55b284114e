/*
 * Builds the user's tab from one live user value and four buttons. The observer redraws the avatar
 * and name on every change of the current user, and each button opens its screen with the
 * fragment's context. The observer is bound to viewLifecycleOwner, so it stops when the view is
 * destroyed, and a recreated view registers a fresh one.
 */
package com.weltelor.x.main.me

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.profile.my.MyProfileAct
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.setting.about.AboutAct
import com.weltelor.x.setting.account.LogoutAccountAct
import com.weltelor.x.wallet.act.buy.WalletAct
import widget.VDraweeView

/**
 * The "me" tab: the current user's avatar and name, with entries to edit the profile, the coin
 * wallet, the account (logout and cancellation) and the about page.
 */
class MeFragment : Fragment() {

    /**
     * Of the screens opened here, only MyProfileAct receives FROM.
     */
    companion object {
        /** The value that screens opened from here receive as their "from". */
        const val FROM = "MeFragment"

        /**
         * The fragment takes no arguments, so a plain constructor call builds it.
         */
        @JvmStatic
        fun newInstance(): MeFragment = MeFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.me_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val avatar = view.findViewById<VDraweeView>(R.id.me_avatar)
        val name = view.findViewById<TextView>(R.id.me_name)
        // The user may be null: the name then shows blank, and avatarUrl is called with null.
        UserRepository.getCurrentUserLiveData().observe(viewLifecycleOwner, Observer { user ->
            XApp.imageLoader.load(avatar, UserUtils.avatarUrl(user))
            name.text = user?.info?.name ?: ""
        })
        view.findViewById<View>(R.id.me_edit_profile).setOnClickListener {
            startActivity(MyProfileAct.createIntent(requireContext(), FROM))
        }
        view.findViewById<View>(R.id.me_wallet).setOnClickListener {
            startActivity(WalletAct.intentFor(requireContext()))
        }
        view.findViewById<View>(R.id.me_account).setOnClickListener {
            startActivity(LogoutAccountAct.createIntent(requireContext()))
        }
        view.findViewById<View>(R.id.me_about).setOnClickListener {
            startActivity(AboutAct.createIntent(requireContext()))
        }
    }
}
