/*
 * Screen that shows a SeeFragment and titles itself from the live count of likes received;
 * onCreate sets the layout, adds the fragment on a fresh start only, then observes the
 * repository's count and rewrites the title on each change.
 */
package com.weltelor.like.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.like.relationship.RelationshipRepository

class SeeAct : BaseActivity() {

    companion object {

        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(Intent(act, SeeAct::class.java))
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.see_act)

        // On recreation the fragment manager restores the earlier fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) addSeeFragment()

        RelationshipRepository.getReceivedLikeCountLive()
                .observe(this@SeeAct, Observer {

                    // A null count also takes this branch; only an exact 0 shows the generic
                    // title.
                    if (it == null || it != 0) {
                        setActionBarTitle("${RelationshipRepository.formatLikeCount(it)}人喜欢我")
                    } else {
                        setActionBarTitle("谁喜欢了我")
                    }

                })


    }

    private fun addSeeFragment() {
        val ft = supportFragmentManager.beginTransaction()
        ft.add(com.garvolia.foxstatistics.R.id.content, SeeFragment.newInstance())
        ft.commit()
    }

}
