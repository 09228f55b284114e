package com.weltelor.x.group.data

/**
 * PagedList 不同的状态
 */
enum class LoadStatus {
    /**
     * 初始加载和加载更多中
     */
    LOADING,

    /**
     * 初始加载和加载更多成功
     */
    LOADED,

    /**
     * 初始加载和加载更多失败
     */
    FAILED,

    /**
     * 加载更多后，没有更多数据了
     */
    NO_MORE,

    /**
     * 初始加载后，且没有数据
     */
    EMPTY
}
