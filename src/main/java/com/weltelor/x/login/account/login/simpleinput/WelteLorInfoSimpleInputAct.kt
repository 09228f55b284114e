package com.weltelor.x.login.account.login.simpleinput

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.weltelor.x.db.user.User
import org.json.JSONObject

/**
 * The basic-profile form for a user who came with a "Weltelor" account: the same two pages as
 * [InfoSimpleInputAct], with the source passed on to the self-introduction ("FROM_WELTELOR") and
 * the page reported as a Weltelor login.
 */
class WelteLorInfoSimpleInputAct : InfoSimpleInputAct() {

    companion object IntentBuilder {
        const val FROM_WELTELOR = "FROM_WELTELOR"

        @JvmStatic
        fun createIntent(context: Context, user: User): Intent {
            return Intent(context, WelteLorInfoSimpleInputAct::class.java).apply {
                putExtra(InfoSimpleInputAct.EXTRA_USER, user)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getViewModel(SimpleInputVM::class.java).fromSource = FROM_WELTELOR
        pageHelper.setPageExtras(JSONObject().apply {
            put("is_weltelor", 1)
            put("login_from", "weltelor")
        })
    }
}
