package com.weltelor.x.group.data

import androidx.lifecycle.LiveData
import androidx.paging.PagedList

/**
 * 把PageList 和 Paging的一些状态组织在一起（比如分页加载的初始状态，加载更多的状态，retry，refresh）
 */
data class Listing<T>(
        val pagedList: LiveData<PagedList<T>>,
        val initialNetworkState: LiveData<NetworkState>,
        val loadMoreState: LiveData<NetworkState>,
        val refresh: () -> Unit,
        val retry: () -> Unit
)
