package com.weltelor.x.main.recommends.paging

import androidx.j.d_2
import com.weltelor.x.repository.RecommendRepo

class RecommendPagingSourceFactory(val repository: RecommendRepo) : d_2.a_2<String, Any>() {
    /**
     * Each call builds a new source, and all of them share one repository.
     */
    override fun a(): d_2<String, Any> {
        return RecommendPagingSource(repository)
    }
}
