/*
 * A stand-in for androidx.paging:paging-runtime-ktx and paging-common-ktx 2.x (not served by Maven
 * Central): the Kotlin builders over PagedList.Config and LivePagedListBuilder of paging 2.
 */
@file:JvmName("LivePagedListKt")

package androidx.paging

import androidx.lifecycle.LiveData

@Suppress("FunctionName")
fun Config(
        pageSize: Int,
        prefetchDistance: Int = pageSize,
        enablePlaceholders: Boolean = true,
        initialLoadSizeHint: Int = pageSize * PagedList.Config.Builder.DEFAULT_INITIAL_PAGE_MULTIPLIER,
        maxSize: Int = PagedList.Config.MAX_SIZE_UNBOUNDED
): PagedList.Config = PagedList.Config.Builder()
        .setPageSize(pageSize)
        .setPrefetchDistance(prefetchDistance)
        .setEnablePlaceholders(enablePlaceholders)
        .setInitialLoadSizeHint(initialLoadSizeHint)
        .setMaxSize(maxSize)
        .build()

fun <Key, Value> DataSource.Factory<Key, Value>.toLiveData(config: PagedList.Config, initialLoadKey: Key? = null): LiveData<PagedList<Value>> =
        LivePagedListBuilder(this, config).setInitialLoadKey(initialLoadKey).build()
