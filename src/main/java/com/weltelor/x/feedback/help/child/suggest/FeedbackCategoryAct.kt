/*
 * Lists feedback categories and opens the report-or-suggest screen for the one tapped. The
 * activity gets SuggestCategoryViewModel, binds its categoriesLiveData to a MultiTypeAdapter, and
 * asks the model to load categories only while the LiveData holds nothing.
 */
package com.weltelor.x.feedback.help.child.suggest

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.feedback.help.HelpTitleAdapter
import com.weltelor.x.feedback.report.detail.ReportOrSuggestAct
import me.drakeet.multitype.MultiTypeAdapter

/**
 * 反馈分类选择页
 */
class FeedbackCategoryAct : BaseActivity() {

    lateinit var viewModel: SuggestCategoryViewModel
    private lateinit var adapter: MultiTypeAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.suggest_category_act)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        viewModel = getViewModel(SuggestCategoryViewModel::class.java)

        adapter = MultiTypeAdapter()
        // The callback receives the clicked view and reads the bound Model from its view_model
        // tag, so the cast fails if the tag holds anything else. The Model's type picks the
        // category, passed on with a null target and false.
        adapter.register(HelpTitleAdapter.Model::class.java, HelpTitleAdapter {
            val item = it.getTag(R.id.view_model) as HelpTitleAdapter.Model
            startActivity(ReportOrSuggestAct.createIntent(this, null, false, item.type))
        })

        findViewById<RecyclerView>(R.id.suggestRv).adapter = adapter

        // Each emission replaces the whole item list and redraws every row.
        viewModel.categoriesLiveData.observe(this, Observer {
            adapter.items = it
            adapter.notifyDataSetChanged()
        })

        // Loading only on a null or empty value keeps a later onCreate on a view model that
        // already has data from loading the list again.
        if (viewModel.categoriesLiveData.value.isNullOrEmpty()) {
            viewModel.loadCategories()
        }
    }

    companion object {
        fun newIntent(activity: Activity): Intent {
            return Intent(activity, FeedbackCategoryAct::class.java)
        }
    }
}
