/*
 * Fetches a group's post tags, puts an "all" entry with id 0 in front, sorts them by id and
 * publishes them through tagsLiveData. selectTag records the chosen entry, and createPost opens
 * the post editor for it. group must be assigned before loadTags or createPost runs, and selectTag
 * only takes effect once tags have been posted.
 */
package com.weltelor.x.group.post.group

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.weltelor.app.R
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.group.data.Group
import com.weltelor.x.group.data.GroupTag
import com.weltelor.x.group.data.GroupTags
import com.weltelor.x.group.post.GroupPostRepository
import com.weltelor.x.group.post.create.CreatePostAct
import com.garvolia.common.android.animation.BaseApplication
import com.garvolia.common.android.util2.TextHelper
import io.reactivex.functions.Consumer
import java.util.Collections

class GroupPostViewModel(xvm:SharedViewModel):BaseViewModel(xvm){
    lateinit var group:Group
    val tagsLiveData = MutableLiveData<GroupTags>()
    var selectedIndex = 0
    var selectedTag:GroupTag?  =null

    @SuppressLint("CheckResult")
    fun loadTags(){
        GroupPostRepository.getGroupTags(group.id).subscribe(Consumer {
            val tags = it.tags?.toMutableList() ?: ArrayList()
            tags.add(0,GroupTag(0,TextHelper.getString2(R.string.all)))
            if(tags.size>1){
                // The sort is stable and ascending, so tags with ids [5, 2] become [0, 2, 5], with
                // "all" first.
                Collections.sort(tags,compareBy<GroupTag> { tag -> tag.id })
            }
            tagsLiveData.postValue(GroupTags(tags))
        }, Consumer<Throwable> {
            // on a load error only the "all" entry is offered
            tagsLiveData.postValue(GroupTags(mutableListOf(GroupTag(0,TextHelper.getString2(R.string.all)))))
        })
    }

    fun selectTag(index: Int) {
        // Does nothing while no tags have been posted; an index outside the list throws.
        val tag = tagsLiveData.value?.tags?.get(index)
        if(tag!=null){
            selectedTag = tag
        }
    }

    fun createPost() {
        val tag = selectedTag ?: return
        // The id-0 "all" entry opens the editor with no preselected tag.
        if(tag.id==0L){
            startActivity(CreatePostAct.createIntent(BaseApplication.me,group.id,null))
        }else{
            startActivity(CreatePostAct.createIntent(BaseApplication.me,group.id,tag))
        }
    }
}
