/*
 * Hooks a row calls back into: binding by position, an action with skin and side, and optional
 * label and Runnable menu entries.
 */
package com.weltelor.x.message.ui.item

import androidx.core.util.Pair
import androidx.lifecycle.LifecycleOwner
import com.weltelor.x.message.data.Message

interface MessageItemCallback {

    fun bindItem(lifecycleOwner: LifecycleOwner, message: Message, position: Int)



    fun onItemAction(skin: Int, fromRight: Boolean, itemBase: ItemMessageBase)

    fun getMenuItems(): List<Pair<String, Runnable>>?
}
