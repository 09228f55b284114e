package com.weltelor.x.main.recommends.paging

import android.annotation.SuppressLint
import androidx.j.i
import com.weltelor.x.repository.RecommendRepo

/**
 * Values are typed Any, so items of different model types can share one list.
 */
class RecommendPagingSource(val repository: RecommendRepo) :
    i<String, Any>() {

    /**
     * Silences the lint warning about ignored return values.
     */
    @SuppressLint("CheckResult")
    override fun a(params: i.e_2<String>, callback: i.c_2<String, Any>) {
        val list = ArrayList<Any>()
    }

    override fun b(params: i.f_2<String>, callback: i.a_2<String, Any>) {
        repository.loadAfter(params.a, params.b)
    }

    override fun a(params: i.f_2<String>, callback: i.a_2<String, Any>) {
        repository.loadInitial(params.a, params.b)
    }
}
