/*
 * Builds a fixed list of six sections, each a title row followed by a content row, from string
 * resources read through App.me. It publishes the list through listData and the requested row
 * index through scrollPosition. Because both values are sent with postValue, buildItems may run
 * off the main thread, and observers receive the values later on the main thread.
 */
package com.weltelor.x.profile.my.infostandard

import android.annotation.SuppressLint

import androidx.lifecycle.MutableLiveData

import com.weltelor.app.R
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.profile.my.infostandard.items.ContentItemBinder.Model as ContentItem
import com.weltelor.x.profile.my.infostandard.items.TitleItemBinder.Model as TitleItem
import com.garvolia.common.android.animation.App

class InfoStandardViewModel(
    xvm: SharedViewModel
) : BaseViewModel(xvm) {
    /**
     * This is the adapter index to scroll to, set by the activity before buildItems runs. It is
     * passed through unchecked, so values other than the even indexes 0 to 10 do not land on a
     * title row.
     */
    var position: Int = 0

    /**
     * buildItems clears this list before appending to it.
     */
    val items = arrayListOf<Any>()
    val listData = MutableLiveData<ArrayList<Any>>()
    val scrollPosition = MutableLiveData<Int>()


    @SuppressLint("CheckResult")
    fun buildItems() {
        items.clear()
        val avatarTitleString =
            App.me.getString(R.string.info_standard_avatar_title)
        // The avatar pair fills indexes 0 and 1. The append order below must match the POSITION
        // constants in InfoStandardAct.
        items.add(TitleItem(avatarTitleString))
        val avatarContentString =
            App.me.getString(R.string.info_standard_avatar_content)
        items.add(ContentItem(avatarContentString))

        val nikeTitleString =
            App.me.getString(R.string.info_standard_nike_title)
        items.add(TitleItem(nikeTitleString))
        val nikeContentString =
            App.me.getString(R.string.info_standard_nike_content)
        items.add(ContentItem(nikeContentString))

        val schoolTitleString =
            App.me.getString(R.string.info_standard_school_title)
        items.add(TitleItem(schoolTitleString))
        val schoolContentString =
            App.me.getString(R.string.info_standard_school_content)
        items.add(ContentItem(schoolContentString))

        val companyTitleString =
            App.me.getString(R.string.info_standard_company_title)
        items.add(TitleItem(companyTitleString))
        val companyContentString =
            App.me.getString(R.string.info_standard_company_content)
        items.add(ContentItem(companyContentString))

        val introduceTitleString =
            App.me.getString(R.string.info_standard_introduce_title)
        items.add(TitleItem(introduceTitleString))
        val introduceContentString =
            App.me.getString(R.string.info_standard_introduce_content)
        items.add(ContentItem(introduceContentString))

        val myLifeTitleString =
            App.me.getString(R.string.info_standard_my_life_title)
        items.add(TitleItem(myLifeTitleString))
        val myLifeContentString =
            App.me.getString(R.string.info_standard_my_life_content)
        items.add(ContentItem(myLifeContentString))

        // LiveData keeps a reference to this same list rather than a snapshot, so a later
        // buildItems call edits what was already posted.
        listData.postValue(items)
        // The index is posted after the list, so the rows are queued before the scroll request.
        scrollPosition.postValue(position)
    }
}
