/*
 * Result used when a successful reply carries no body or is a 204.
 */
package com.weltelor.x.network.adapter

class Loading<T>: ApiResponse<T>()
