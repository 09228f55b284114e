/*
 * Builds a new PostDataSource on each create call with the same tag, source type and user id, and
 * publishes the newest one through sourceLiveData so observers can reach its state and retry.
 */
package com.weltelor.x.group.post

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.weltelor.x.group.data.GroupTag

class PostDataSourceFactory(private val group: GroupTag?, private val source: Int, val userId: Long) : DataSource.Factory<String, Any>() {

    val sourceLiveData = MutableLiveData<PostDataSource>()

    override fun create(): DataSource<String, Any> {
        val dataSource = PostDataSource(group, source, userId)
        sourceLiveData.postValue(dataSource)
        return dataSource
    }
}
