/*
 * Backs a screen that shows one user's barrage messages as a strip, along with a fixed list of
 * conversation starters. The caller must set user before loadStarBarrages or sendMessage runs.
 * Loading turns the repository response into adapter models, padded at both ends with spacer
 * models, and posts them to barrages. Sending hands a text message addressed to user to the
 * message repository.
 */
package com.weltelor.x.same

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.ui.viewutil.ViewUtils
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.data.Text
import com.weltelor.x.db.user.User
import com.weltelor.x.feedback.report.ReportGuideAct
import com.weltelor.x.login.account.login.oneclick.BarrageEmptyBinder
import com.weltelor.x.message.data.Message
import com.weltelor.x.message.repository.MessagesRepository
import com.weltelor.x.repository.RecommendRepo
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.same.view.StarItemAdapter
import com.weltelor.app.utils.spToPx
import com.garvolia.common.android.animation.App
import java.util.Collections

class StarBarrageViewModel(xVM: SharedViewModel) : BaseViewModel(xVM) {

    /**
     * lateinit, so reading it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var user: User

    val userLiveData: LiveData<User> = UserRepository.getCurrentUserLiveData()

    private val repository = RecommendRepo
    private val barragesLiveData: MutableLiveData<List<Any>> = MutableLiveData()
    val barrages: MutableLiveData<List<Any>> get() = barragesLiveData

    private val topics: ArrayList<String> = arrayListOf(
        "嗨！最近有看什么有趣的节目吗？",
        "这个周末打算怎么过？",
        "你的头像照片有什么故事吗？",
        "最近有什么开心的事吗😄？",
        "你最近一次去游乐园是什么时候？",
        "你的家乡有什么特别的美食？",
        "你更喜欢猫🐱还是狗🐶？",
        "你小时候有什么难忘的经历？",
        "你更喜欢咸点心还是甜点心？",
        "最近有去过值得推荐的地方吗？"
    )

    var selectedTopic: String? = null

    /**
     * Returns the same mutable list instance, so changes made by a caller are seen here too.
     */
    fun getTopics(): ArrayList<String> {
        return topics
    }

    @SuppressLint("CheckResult")
    fun loadStarBarrages() {
        // The empty error callback ignores failures and leaves barrages unchanged; user.id must be
        // non-null or the !! throws.
        repository.getStarBarrages(user.id!!).subscribe({ resp ->
            val models: ArrayList<Any> = ArrayList()
            // Spacer sized from the screen width converted through spToPx; a matching one closes
            // the list.
            models.add(BarrageEmptyBinder.Model(1, ViewUtils.getScreenWidth().spToPx()))
            // (0..10) holds 11 values, so the barrages are appended 11 times; with 4 barrages that
            // gives 44 items between the two spacers.
            repeat((0..10).count()) {
                // Shuffles resp.barrages in place before each round, so each copy can appear in a
                // different order.
                Collections.shuffle(resp.barrages)
                resp.barrages.forEach { barrage ->
                    StarItemAdapter.StarItemModel(barrage.avatar, barrage.barrageContent).apply {
                        models.add(this)
                    }
                }
            }
            models.add(BarrageEmptyBinder.Model(1, ViewUtils.getScreenWidth().spToPx()))
            barrages.postValue(models)
        }, {})
    }

    fun openReport() {
        // The report screen opens only when the user has an id; otherwise nothing happens.
        user.id?.let {
            startActivity(ReportGuideAct.newIntent(App.me, it))
        }
    }

    fun sendMessage(text: String) {
        // Created with sending status; the repository is given the message for delivery.
        val message = Message(
            text = Text(text),
            msgType = "text",
            receiverID = user.id,
            status = Message.MESSAGE_STATUS_SENDING
        )
        MessagesRepository.getInstance().sendMessage(message)
    }
}
