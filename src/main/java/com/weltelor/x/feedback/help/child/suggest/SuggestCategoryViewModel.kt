/*
 * Builds the fixed list of feedback categories that FeedbackCategoryAct shows and publishes it
 * through categoriesLiveData.
 */
package com.weltelor.x.feedback.help.child.suggest

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.weltelor.app.R
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.feedback.help.HelpTitleAdapter

class SuggestCategoryViewModel(xvm: SharedViewModel) : BaseViewModel(xvm) {

    val categoriesLiveData = MutableLiveData<List<Any>>()

    /**
     * loadCategories appends to this list, and the same list object is then set as the LiveData
     * value.
     */
    val categories = arrayListOf<Any>()

    @SuppressLint("CheckResult")
    fun loadCategories() {
        // Every Model gets the primary text colour and a type from 0 to 5 in list order, and
        // FeedbackCategoryAct passes that type on to ReportOrSuggestAct.
        categories.add(HelpTitleAdapter.Model("推荐/滑卡相关问题", "目前还不支持撤回或反悔，我们会努力推出这个功能的", R.color.textColorPrimary, 0))
        categories.add(HelpTitleAdapter.Model("聊天相关问题", "需要互相喜欢才可以和ta聊天/约会哦！", R.color.textColorPrimary, 1))
        categories.add(HelpTitleAdapter.Model("约会相关问题", "", R.color.textColorPrimary, 2))
        categories.add(HelpTitleAdapter.Model("资料相关问题", "", R.color.textColorPrimary, 3))
        categories.add(HelpTitleAdapter.Model("红娘相关问题", "", R.color.textColorPrimary, 4))
        categories.add(HelpTitleAdapter.Model("其他问题反馈", "", R.color.textColorPrimary, 5))
        categoriesLiveData.value = categories
    }
}
