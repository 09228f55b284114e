/*
 * Values for PostDataSource's source; TYPE_TAG adds a header row to the first page.
 */
package com.weltelor.x.group.post

object PostSourceType {
    const val TYPE_DEFAULT = 0
    const val TYPE_TAG = 1
}
