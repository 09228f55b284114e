/*
 * Holds a failed result: the raw error message text plus the ApiException that ExceptionHelper
 * mapped from it.
 */
package com.weltelor.x.network.adapter

import com.weltelor.x.network.error.ApiException

data class ApiErrorResponse<T>(
    val errorMessage: String,
    val error: ApiException
): ApiResponse<T>()
