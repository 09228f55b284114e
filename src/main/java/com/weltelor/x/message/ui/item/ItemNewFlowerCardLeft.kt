/*
 * Left-hand chat card for a received flower gift, with an accept button whose colour, label and
 * enabled state follow whether the flower is already accepted. Tapping the button sends a gift
 * request for the sender through GiftRepository. On success the card notifies the activity, swings
 * the flower image, marks a copied message's flower as accepted, stores that copy with
 * MessagesRepository and asks for an async refresh of matches. Request errors go to ErrorReporter.
 * Each bind logs a module view event, and each tap logs a module click event whether or not a
 * request is sent.
 */
package com.weltelor.x.message.ui.item

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.util.Pair
import androidx.lifecycle.LifecycleOwner
import com.weltelor.app.R
import com.weltelor.x.message.data.Message
import com.weltelor.x.message.repository.MessagesRepository
import com.weltelor.x.message.ui.MessagesAct
import com.weltelor.x.network.model.NoBodyEntity
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.wallet.repository.GiftRepository
import com.garvolia.common.android.animation.AndroidUtils
import com.garvolia.common.android.animation.AnimationHelper
import com.garvolia.common.android.animation.ElasticInterpolator

class ItemNewFlowerCardLeft @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        RelativeLayout(context, attrs, defStyleAttr), MessageItemCallback {


    override fun bindItem(lifecycleOwner: LifecycleOwner, message: Message, position: Int) {
        val flower=message.flower
        // A missing flower is treated like an accepted one: grey, disabled, with the accepted
        // label.
        if (flower!=null &&!flower.accepted){
            (findCachedView(R.id.acceptFlower) as TextView).setTextColor(context.resources.getColor(R.color.text_color_red))
            (findCachedView(R.id.acceptFlower) as TextView).isEnabled=true
            (findCachedView(R.id.acceptFlower) as TextView).text="收下"
        }else{
            (findCachedView(R.id.acceptFlower) as TextView).setTextColor(context.resources.getColor(R.color.alone_idcard_no_verity))
            (findCachedView(R.id.acceptFlower) as TextView).isEnabled=false
            (findCachedView(R.id.acceptFlower) as TextView).text="已收下"
        }

        (findCachedView(R.id.acceptFlower) as TextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // localMessage and its flower come from copy(); only these are marked accepted
                // after success, and only localMessage is written back.
                val localMessage = message.copy()
                localMessage.flower = message.flower?.copy()
                // With no sender id no request is made, but the click event below is still logged.
                message.senderID?.let { senderID ->
                    GiftRepository.sendGiftById(senderID).subscribe({ response -> onFlowerAccepted(response, localMessage) }, ErrorReporter)
                }

                EventTracker.sendModuleClick("p_chatroom_view", "e_flower_receive_button")
            }

            private fun onFlowerAccepted(response: NoBodyEntity, localMessage: Message) {
                // Only the activity callback and animation run through runOnMainThread; the flag
                // change and repository calls below are not wrapped in it.
                AndroidUtils.runOnMainThread(
                        object : Runnable {
                            override fun run() {
                                messagesAct.onFlowerReceived()
                                (findCachedView(R.id.flowerImg) as ImageView).pivotX = (findCachedView(R.id.flowerImg) as ImageView).width.toFloat() / 2
                                (findCachedView(R.id.flowerImg) as ImageView).pivotY = (findCachedView(R.id.flowerImg) as ImageView).height.toFloat()
                                // Rotates around the bottom-centre pivot set just above, from 0 to
                                // -15 degrees and back to 0 over 2000 ms with an elastic
                                // interpolator of 0.2. For example, a 100×200 px image pivots at
                                // (50, 200).
                                val animator = AnimationHelper.animateProperty(
                                        findCachedView(R.id.flowerImg) as ImageView, "Rotation", 0,
                                        2000,
                                        ElasticInterpolator(0.2f), 0f, -15f, 0f)
                                animator.start()
                            }
                        })
                // Marks the copied flower, not the one on the bound message.
                localMessage.flower?.apply { accepted = true }

                MessagesRepository.getInstance().updateMessage(localMessage)
                MessagesRepository.getInstance().refreshMatchesAsync()
            }
        })
        // Logged on every bind, so a row that is rebound logs the view again.
        EventTracker.sendModuleView("p_chatroom_view", "e_flower_receive_button")
    }

    override fun onItemAction(skin: Int, fromRight: Boolean, itemBase: ItemMessageBase) {

    }

    override fun getMenuItems(): MutableList<Pair<String, Runnable>>? {
        return null
    }

    /**
     * The cast assumes the card is hosted in a MessagesAct; any other context throws.
     */
    private val messagesAct: MessagesAct
        get() = this.context as MessagesAct

    // ============================================================================================
    // Util
    // ============================================================================================

    private lateinit var viewCache: HashMap<Int, View?>
    /**
     * Lookups that return null are re-run on every call, because a stored null counts as a miss.
     */
    fun findCachedView(id: Int): View? {
        if (!this::viewCache.isInitialized) {
            viewCache = HashMap()
        }
        var view: View? = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            viewCache[id] = view
        }
        return view
    }

    fun clearViewCache() {
        if (this::viewCache.isInitialized) {
            viewCache.clear()
        }
    }

}
