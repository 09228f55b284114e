/*
 * Satisfaction survey card. bindItem fills the title, body, button label and background image from
 * the message's questionnaire. It also sets the button to open the questionnaire link in the web
 * screen. A view event is reported on every bind and a click event on every tap.
 */
package com.weltelor.x.message.ui.item

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.message.data.Message
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.web.WebAct
import widget.VDraweeView

class ItemQuestionnaireCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), MessageItemCallback {
    override fun bindItem(lifecycleOwner: LifecycleOwner, message: Message, position: Int) {
        findViewById<TextView>(R.id.title).text = message.questionnaire?.title
        findViewById<TextView>(R.id.text_content).text = message.questionnaire?.textContent
        findViewById<TextView>(R.id.action).text = message.questionnaire?.actionText
        // The listener is replaced on each bind, so a tap always uses the message bound most
        // recently.
        findViewById<TextView>(R.id.action).setOnClickListener {
            // A missing link becomes an empty string, so the web screen is still started.
            val actionURL = message.questionnaire?.actionURL ?: ""
            context.startActivity(WebAct.createIntent(context, actionURL))
            EventTracker.sendModuleClick(
                "p_chatroom_view",
                "e_chatroom_satisfaction_survey_card"
            )
        }
        // If the questionnaire or its image is null, the loader receives a null URL.
        XApp.imageLoader.load(findViewById<VDraweeView>(R.id.image), message.questionnaire?.backgroundImage?.url)
        // This runs on every bind, so a rebound or reused card reports another view event.
        EventTracker.sendModuleView("p_chatroom_view", "e_chatroom_satisfaction_survey_card")
    }

    override fun onItemAction(skin: Int, fromRight: Boolean, itemBase: ItemMessageBase) {
    }

    override fun getMenuItems(): List<androidx.core.util.Pair<String, Runnable>>? {
        return null
    }
}
