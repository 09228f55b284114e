/*
 * Creates a new GroupFeedDataSource on every create() call and posts it to sourceLiveData so
 * observers can reach its states and retry().
 */
package com.weltelor.x.group.post

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

class GroupFeedDataSourceFactory : DataSource.Factory<Int, Any>() {

    val sourceLiveData = MutableLiveData<GroupFeedDataSource>()

    override fun create(): DataSource<Int, Any> {
        val source = GroupFeedDataSource()
        sourceLiveData.postValue(source)
        return source
    }
}
