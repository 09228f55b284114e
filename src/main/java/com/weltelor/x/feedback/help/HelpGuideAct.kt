/*
 * Shows the help screen as one RecyclerView list built from HelpViewModel's rows and turns row
 * clicks into navigation. onCreate registers a binder per row model class, attaches the adapter,
 * observes the view model's items, then asks it to load them. Question clicks compare the row's
 * type with the view model's four codes to pick the target screen.
 */
package com.weltelor.x.feedback.help

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.feedback.help.child.question.ComplexQuestionAct
import com.weltelor.x.feedback.help.child.question.SimpleQuestionAct
import com.weltelor.x.feedback.help.child.suggest.FeedbackCategoryAct
import me.drakeet.multitype.MultiTypeAdapter

class HelpGuideAct : BaseActivity() {

    companion object Companion {

        /**
         * Explicit intent with no extras; the screen needs no input to build its list.
         */
        fun createIntent(activity: Activity) = Intent(activity, HelpGuideAct::class.java)

    }

    private lateinit var adapter: MultiTypeAdapter
    lateinit var viewModel: HelpViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.help_act)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        adapter = MultiTypeAdapter()
        // Each model class placed in the list must be registered here so the adapter can find a
        // binder for it.
        adapter.register(HelpSimpleTitleAdapter.Model::class.java, HelpSimpleTitleAdapter())
        adapter.register(HelpSuggestAdapter.Model::class.java, HelpSuggestAdapter {
            // Any click on the suggestion row opens the feedback category screen, whatever its
            // position.
            startActivity(FeedbackCategoryAct.newIntent(this))
        })

        adapter.register(HelpTitleAdapter.Model::class.java, HelpTitleAdapter {
            // The clicked view must carry its Model under the view_model tag; the unchecked cast
            // throws otherwise.
            val item = it.getTag(R.id.view_model) as HelpTitleAdapter.Model
            val type = item.type

            // viewModel is assigned only after this listener is registered, but rows exist only
            // once items are observed, so any click comes after it is set.
            if (type == viewModel.simpleType) {
                // Only plain questions pass their title and answer text on; the other types never
                // read introduce.
                startActivity(
                    SimpleQuestionAct.newIntent(
                        this,
                        item.title,
                        item.introduce
                    )
                )
            } else if (type == viewModel.unmatchType)
                // Types 1 to 3 all open ComplexQuestionAct and differ only in the layout passed; a
                // type matching none of the four codes does nothing.
                startActivity(
                    ComplexQuestionAct.newIntent(
                        this,
                        R.layout.help_unmatch_act
                    )
                )
            else if (type == viewModel.adType)
                startActivity(
                    ComplexQuestionAct.newIntent(
                        this,
                        R.layout.help_ad_act
                    )
                )
            else if (type == viewModel.datingType)
                startActivity(
                    ComplexQuestionAct.newIntent(
                        this,
                        R.layout.help_dating_act
                    )
                )

        })
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.helpRv).adapter = adapter
        viewModel = getViewModel(HelpViewModel::class.java)
        viewModel.items.observe(this, Observer {
            adapter.items = it
            // The whole list is replaced, so every row is rebound on each update.
            adapter.notifyDataSetChanged()
        })
        viewModel.loadItems()
    }
}
