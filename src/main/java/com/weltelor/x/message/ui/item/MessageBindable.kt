/*
 * Contract for message rows: bind a message with its neighbours and position, then read it back.
 */
package com.weltelor.x.message.ui.item

import androidx.lifecycle.LifecycleOwner
import com.weltelor.x.message.data.Message

interface MessageBindable {

    fun requireMessage(): Message

    fun bindMessage(lifecycleOwner: LifecycleOwner, message: Message, prevMessage: Message?, nextMessage: Message?, position: Int)
}
