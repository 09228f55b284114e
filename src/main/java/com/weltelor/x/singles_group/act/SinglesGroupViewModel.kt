/*
 * Loads the singles group from the repository, keeps it in resp, and rebuilds a flat list of row
 * models that is posted to listData for an adapter to render. The expanded flag picks the layout.
 * When it is null, only the header is shown. When it is true, the list holds rows for singles
 * whose invite is finished, sorted by created time, or an empty-state row. When it is false, a
 * title and avatar rows for all singles are shown, sorted by created time. loadSinglesGroup must
 * succeed before refreshList, expand, collapse or addEvaluation read resp.
 */
package com.weltelor.x.singles_group.act

import com.weltelor.app.utils.dpToPx
import android.annotation.SuppressLint
import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.weltelor.app.R
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.db.user.User
import com.weltelor.x.group.data.GroupTag
import com.weltelor.like.ui.SinglesSeeAct
import com.weltelor.x.network.error.ErrorHandler2
import com.weltelor.x.profile.view.adapter.EmptySpaceBinder
import com.weltelor.x.singles_group.data.SinglesGroup
import com.weltelor.x.singles_group.repository.SinglesGroupRepository
import com.weltelor.app.utils.DensityUtils.dpToPx
import io.reactivex.functions.Consumer

class SinglesGroupViewModel(xvm: SharedViewModel) : BaseViewModel(xvm) {

    /**
     * Assigned only in loadSinglesGroup's success callback, so reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var resp: SinglesGroup
    var selectedIndex:Int = 0
    var groupTag:GroupTag?=null

    val listData = MutableLiveData<List<Any>>()

    /**
     * true：展开;
     * null:列表为空
     * false:收缩
     */
    var expanded:Boolean? = null

    @SuppressLint("CheckResult")
    fun loadSinglesGroup(){
        SinglesGroupRepository.fetchSinglesGroup()
            .subscribe({
                resp = it
                // A null or empty singles list puts the screen in the null state, which shows only
                // the header, while any data starts expanded.
                expanded = if(resp.singles.isNullOrEmpty()){
                    null
                }else{
                    true
                }

                refreshList()
            },ErrorLogConsumer)
    }

    fun openSinglesSee(activity: Activity,user: User){
        SinglesSeeAct.start(activity,user)
    }

    fun expand(){
        expanded = true
        refreshList()
    }

    fun collapse(){
        expanded = false
        refreshList()
    }

    fun collapseAll() {
        expanded = false
        refreshList()

    }

    /**
     * The header always comes first and gets the raw singles list. Example: expanded false with
     * three singles gives header, tab, title, three avatars and the bottom spacer, seven rows in
     * all.
     */
    fun refreshList(){
        val list = mutableListOf<Any>()
        list.add(SinglesHeaderDelegate.HeaderModel(resp.singles))
        when(expanded){
            null ->{

            }
            true ->{
                list.add(TabDelegate.TabModel(true))
                //展开状态
                val inviteFinSing = resp.singles?.filter { it?.singles?.inviteFin == true }?.sortedWith(CreatedTimeComparator())

                // Also true when resp.singles is null, so the empty-state row still appears.
                if(inviteFinSing.isNullOrEmpty()){
                    list.add(EmptySinglesDelegate.Model())
                }

                inviteFinSing?.forEach {
                    list.add(SinglesGroupDelegate.Model(it))
                }

                // Transparent 100 dp spacer so the last row can scroll clear of the bottom edge.
                list.add(EmptySpaceBinder.Model(100.dpToPx(), 1, R.color.transparent))
            }
            false ->{
                list.add(TabDelegate.TabModel(false))
                // The title row is added only before the first avatar, so an empty or null singles
                // list adds no title.
                singlesGroupSortedByCreatedTime()?.forEachIndexed { index, user ->
                    if(index == 0){
                        list.add(TitleDelegate.TitleModel(""))
                    }
                    list.add(ProgressAvatarDelegate.AvatarModel(user))
                }

                list.add(EmptySpaceBinder.Model(100.dpToPx(), 1, R.color.transparent))
            }
        }

        // postValue allows calls from the Rx callback thread; if several posts land before the
        // main thread runs, only the last list is delivered.
        listData.postValue(list)
    }

    private fun singlesGroupSortedByCreatedTime() = resp.singles?.sortedWith(CreatedTimeSortComparator())


    @SuppressLint("CheckResult")
    fun addEvaluation(id:String, evaluation:String){


        SinglesGroupRepository.addEvaluation(id,evaluation).subscribe({
            // Only a user whose invite is finished and whose id equals id parsed as a Long is
            // updated, in place in resp, and refreshList is not called here.
            resp.singles?.filter { it?.singles?.inviteFin == true }?.filter { it.id == id.toLong() }?.firstOrNull()?.singles?.evaluation = evaluation
            showMessage("添加成功")
        },ErrorHandlerConsumer)
    }


    /**
     * Orders users ascending by createdTime, with null users or null times first.
     */
    class CreatedTimeComparator: Comparator<User?> {
        override fun compare(o1: User?, o2: User?): Int {
            return compareValues(o1?.createdTime,o2?.createdTime)
        }
    }

    class CreatedTimeSortComparator: Comparator<User?> {
        override fun compare(o1: User?, o2: User?): Int {
            return compareValues(o1?.createdTime,o2?.createdTime)
        }
    }


    /**
     * Load failures go to ErrorHandler2's default handling.
     */
    private object ErrorLogConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            ErrorHandler2.handleDefault(t)
        }
    }

    private object ErrorHandlerConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            ErrorHandler2.handleDefault(t)
        }
    }



}
