/*
 * Field-less class kept by @Keep, so shrinking leaves its name intact.
 */
package com.weltelor.x.network.model

import androidx.annotation.Keep

@Keep
class NoBodyEntity
