/*
 * Builds a new RecommendPagingSource over the same repository each time Paging asks for one.
 */
package com.weltelor.x.main.recommends.paging

import androidx.paging.DataSource
import com.weltelor.x.repository.RecommendRepo

class RecommendPagingSourceFactory(val repository: RecommendRepo) : DataSource.Factory<String, Any>() {
    override fun create(): DataSource<String, Any> {
        return RecommendPagingSource(repository)
    }
}
