/*
 * Adapts RecommendRepo to the Paging library as a page-keyed source with String page keys and
 * untyped Any items. Each instance holds the repository passed in by its factory and hands the
 * requested key and page size on to it.
 */
package com.weltelor.x.main.recommends.paging

import android.annotation.SuppressLint
import androidx.paging.PageKeyedDataSource
import com.weltelor.x.repository.RecommendRepo

class RecommendPagingSource(val repository: RecommendRepo) :
    PageKeyedDataSource<String, Any>() {

    @SuppressLint("CheckResult")
    override fun loadInitial(params: PageKeyedDataSource.LoadInitialParams<String>, callback: PageKeyedDataSource.LoadInitialCallback<String, Any>) {
        val list = ArrayList<Any>()
    }

    override fun loadAfter(params: PageKeyedDataSource.LoadParams<String>, callback: PageKeyedDataSource.LoadCallback<String, Any>) {
        // Passes the next-page key and requested load size from Paging straight to the repository.
        repository.loadAfter(params.key, params.requestedLoadSize)
    }

    override fun loadBefore(params: PageKeyedDataSource.LoadParams<String>, callback: PageKeyedDataSource.LoadCallback<String, Any>) {
        repository.loadInitial(params.key, params.requestedLoadSize)
    }
}
