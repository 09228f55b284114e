/*
 * Screen listing the people who like another user, who is passed in as a parcelable extra by
 * start. onCreate reads that user, sets a gendered title, builds a two-column grid, loads
 * relations and tags page statistics with the user's id. Each loaded user gets an unlock type from
 * the response's id lists. For a non-VIP user a placeholder is put at the head before the adapter
 * receives the list.
 */
package com.weltelor.like.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.like.data.RelationsResp
import com.weltelor.x.like.relationship.RelationshipRepository
import com.weltelor.x.ui.ToastUtil
import com.garvolia.common.android.rx.RxUtils
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.singles_see_act.*
import org.json.JSONObject

class SinglesSeeAct : BaseActivity() {

    private lateinit var adapter: SinglesSeeAdapter
    private lateinit var layoutManager: GridLayoutManager
    private lateinit var otherUser:User


    companion object {

        private const val OTHER_USER_KEY = "otherUser"

        @JvmStatic
        fun start(act: Activity, otherUser:User) {
            val intent = Intent(act, SinglesSeeAct::class.java)
            intent.putExtra(OTHER_USER_KEY, otherUser)
            act.startActivity(intent)
        }

        const val PAGE_ID = "p_myteam_member_see_list"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.singles_see_act)

        // Throws if the extra is missing; start always supplies it.
        otherUser = intent.getParcelableExtra<User>(OTHER_USER_KEY)!!

        setActionBarTitle("喜欢${if (UserUtils.isMale(otherUser)) "他" else "她"}的人")

        setupListAndLoad()

        pageHelper.setPageExtras(JSONObject().apply {
            put("team_member_user_id", otherUser.id)
        })

    }

    fun setupListAndLoad() {
        adapter = SinglesSeeAdapter(this, UserUtils.isVip(otherUser),otherUser)

        layoutManager = GridLayoutManager(this,2)

        // 横幅条目占满整行
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Banner rows span every column (2) and other rows span one, so a banner at position 0
            // fills the first row and users then pair up two per row.
            override fun getSpanSize(position: Int): Int {
                return when (adapter.getItemViewType(position)) {
                    SinglesSeeAdapter.TYPE_BANNER -> layoutManager.spanCount
                    else -> 1
                }
            }
        }

        list.layoutManager = layoutManager
        list.itemAnimator = null
        list.adapter = adapter


        // Both outcomes end here: success updates the empty page and the adapter, while an error
        // only shows a toast and leaves the list as it was.
        addDisposable(RelationshipRepository.fetchRelations(otherUser.id!!)
                .compose(RxUtils.ioMainTransformer())
                .subscribe(Consumer { t: RelationsResp ->

                    val data = t.data

                    if (data.isNullOrEmpty()) {
                        empty_page.visibility = View.VISIBLE
                    } else {

                        empty_page.visibility = View.GONE

                        // An id that is in both lists ends with unlockType 2, since the bought
                        // check runs second.
                        for (user in data) {
                            if (t.turnOverIds?.contains(user.id) == true) {
                                user.unlockType = 1
                            }
                            if (t.boughtIds?.contains(user.id) == true) {
                                user.unlockType = 2
                            }
                        }

                        // 在列表头部插入 id 为 -1 的占位用户
                        if (!UserUtils.isVip(otherUser)) {
                            // Only an ArrayList gets the placeholder; any other list type is
                            // passed on without it.
                            if (data is ArrayList<User>) {
                                data.add(0, User(-1))
                            }
                        }

                    }
                    // Also runs when data is null or empty, passing that through together with
                    // today's turn-over count.
                    adapter.updateData(data, t.turnOverTodayTimes)

                }, Consumer<Throwable> {
                    ToastUtil.showShortToast("网络出错了～")
                }))
    }

    override fun pageId(): String {
        return PAGE_ID
    }

}
