/*
 * Returns the fragment for each main tab, reusing one the FragmentManager already holds under that
 * tab's tag and otherwise creating a new instance. Tags are the MainTab constant names, so a
 * fragment is found only if it was added under that exact name.
 */
package com.weltelor.x.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.weltelor.app.R
import com.weltelor.x.group.GroupFeedFragment
import com.weltelor.like.ui.LikeFragment
import com.weltelor.x.main.me.MeFragment
import com.weltelor.x.main.recommends.RecommendContainerFragment
import com.weltelor.x.message.ui.ConversationFragment
import com.weltelor.x.notification.leavenote.NotificationFragment

object MainFragmentFactory {
    /**
     * Each constant ties a tab to its menu item id, and its name doubles as the fragment tag.
     */
    enum class MainTab(val resourceId: Int) {
        RECOMMEND(R.id.menu_main_recommend),
        LIKE(R.id.menu_main_like),
        CONVERSATION(R.id.menu_main_conversation),
        GROUP(R.id.menu_main_group),
        ME(R.id.menu_main_me);
    }

    /**
     * initialPosition is used only when a new fragment is created. A reused one keeps its original
     * value.
     */
    fun findRecommendFragment(fragmentManager: FragmentManager, initialPosition: Int): Fragment? {
        return fragmentManager.findFragmentByTag(MainTab.RECOMMEND.name) ?: RecommendContainerFragment.newInstance(initialPosition)
    }

    /**
     * As with the recommend tab, initialPosition only reaches a newly created LikeFragment.
     */
    fun findLikeFragment(fragmentManager: FragmentManager, initialPosition: Int): Fragment {
        return fragmentManager.findFragmentByTag(MainTab.LIKE.name) ?: LikeFragment.newInstance(initialPosition)
    }

    /**
     * This shares the LIKE tag with findLikeFragment, so whichever fragment was added under LIKE
     * is returned here, whether it is a LikeFragment or a NotificationFragment.
     */
    fun findLikeNotificationFragment(fragmentManager: FragmentManager): Fragment {
        return fragmentManager.findFragmentByTag(MainTab.LIKE.name) ?: NotificationFragment.newInstance()
    }

    fun findConversationFragment(fragmentManager: FragmentManager): Fragment {
        return fragmentManager.findFragmentByTag(MainTab.CONVERSATION.name) ?: ConversationFragment.newInstance()
    }

    fun findGroupFragment(fragmentManager: FragmentManager): Fragment {
        return fragmentManager.findFragmentByTag(MainTab.GROUP.name) ?: GroupFeedFragment.newInstance()
    }

    fun findMeFragment(fragmentManager: FragmentManager): Fragment {
        return fragmentManager.findFragmentByTag(MainTab.ME.name) ?: MeFragment.newInstance()
    }
}
