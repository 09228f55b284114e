/*
 * Paging factory that builds a fresh GroupPostDataSource for one GroupActivity on every create()
 * and posts it to sourceLiveData, so observers can reach its load states and retry().
 */
package com.weltelor.x.group.post

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.weltelor.x.group.data.GroupActivity

class GroupActivityDataSourceFactory constructor(private val groupActivity: GroupActivity) : DataSource.Factory<String, Any>() {

    val sourceLiveData = MutableLiveData<GroupPostDataSource>()

    override fun create(): DataSource<String, Any> {

        val source = GroupPostDataSource(groupActivity)
        sourceLiveData.postValue(source)

        return source
    }
}
