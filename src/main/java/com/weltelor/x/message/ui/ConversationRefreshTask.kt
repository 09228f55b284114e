/*
 * Runnable that starts an asynchronous message sync through the repository singleton.
 */
package com.weltelor.x.message.ui

import com.weltelor.x.message.repository.MessagesRepository

internal object ConversationRefreshTask : Runnable {
    override fun run() {
        MessagesRepository.getInstance().syncMessagesAsync()
    }
}
