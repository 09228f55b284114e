/*
 * Constant keys and type codes under which a result's type and string are passed.
 */
package com.weltelor.x.setting.yahaha

object ResultKeys {
    const val KEY_RESULT_TYPE = "result_type"
    const val KEY_RESULT_STRING = "result_string"
    const val TYPE_CODE = 1
    const val TYPE_TEXT = 2
}
