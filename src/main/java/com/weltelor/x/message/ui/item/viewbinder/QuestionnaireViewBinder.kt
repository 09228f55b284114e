/*
 * Creates holders for the message_card_questionnaire layout and passes the lifecycle owner up to
 * BaseMessageBinder; QuestionnaireViewHolder is an empty subclass naming the holder type.
 */
package com.weltelor.x.message.ui.item.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.weltelor.app.R

/**
 * 问卷调查卡片
 */
class QuestionnaireViewBinder(lifecycleOwner: LifecycleOwner) : BaseMessageBinder<QuestionnaireViewBinder.QuestionnaireViewHolder>(lifecycleOwner) {

    /**
     * Each call inflates a fresh, detached view, with parent used only for layout params.
     */
    override fun createSubViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolderWrapper {
        return QuestionnaireViewHolder(inflater.inflate(R.layout.message_card_questionnaire, parent, false))
    }

    class QuestionnaireViewHolder(itemView: View) : ViewHolderWrapper(itemView)

}
