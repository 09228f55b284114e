package com.weltelor.x.network.adapter

/**
 * 成功返回泛型 T 有值
 */
data class ApiSuccessResponse<T>(val body: T) : ApiResponse<T>()
