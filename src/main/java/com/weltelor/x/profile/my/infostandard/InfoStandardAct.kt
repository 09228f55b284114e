/*
 * Shows a list of title and content rows from InfoStandardViewModel in a RecyclerView and scrolls
 * to the row index passed in the launching intent. A MultiTypeAdapter maps each row model to its
 * binder. Both the list and the scroll target reach the screen through LiveData that the activity
 * observes.
 */
package com.weltelor.x.profile.my.infostandard

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.profile.my.infostandard.items.ContentItemBinder
import com.weltelor.x.profile.my.infostandard.items.ContentItemBinder.Model as ContentItem
import com.weltelor.x.profile.my.infostandard.items.TitleItemBinder
import com.weltelor.x.profile.my.infostandard.items.TitleItemBinder.Model as TitleItem

import kotlinx.android.synthetic.main.info_standard_act.*

import me.drakeet.multitype.MultiTypeAdapter

class InfoStandardAct : BaseActivity() {

    private lateinit var viewModel: InfoStandardViewModel

    private lateinit var adapter: MultiTypeAdapter
    companion object {
        /**
         * The POSITION constants are adapter indexes. Each section adds a title and then a content
         * row, so section n starts at 2n. For example, school is the third section, so its title
         * sits at index 4.
         */
        const val EXTRA_POSITION = "position"
        const val POSITION_AVATAR = 0  //头像
        const val POSITION_NIKE = 2    //昵称
        const val POSITION_SCHOOL = 4  //学校
        const val POSITION_COMPANY = 6 //公司
        const val POSITION_INTRODUCE = 8  //自我介绍
        const val POSITION_MY_LIFE = 10 //我的生活

        fun createIntent(context: Context, position: Int) =
            Intent(context, InfoStandardAct::class.java).apply {
                putExtra(EXTRA_POSITION, position)
            }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.info_standard_act)
        // Order matters: the adapter must exist before the observers use it, and observers are
        // attached before loadItems posts values.
        initViewModel()
        initViews()
        observeViewModel()
        loadItems()
    }

    private fun initViews() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        adapter = MultiTypeAdapter()
        adapter.register(TitleItem::class.java, TitleItemBinder())
        adapter.register(ContentItem::class.java, ContentItemBinder())
        infoStandardRv.adapter = adapter

    }

    private fun loadItems() {
        viewModel.buildItems()
    }


    private fun initViewModel() {
        viewModel = getViewModel(InfoStandardViewModel::class.java)
        // A missing extra falls back to 0, the first title row.
        viewModel.position = intent.getIntExtra(EXTRA_POSITION, POSITION_AVATAR)
    }


    private fun observeViewModel() {
        viewModel.listData.observe(this, Observer {
            // The whole list is replaced and redrawn on each emission.
            adapter.items = it
            adapter.notifyDataSetChanged()
        })
        viewModel.scrollPosition.observe(this, Observer {
            // The cast throws if the RecyclerView has a layout manager other than
            // LinearLayoutManager. An offset of 0 aligns the target row with the list's top edge.
            val lm = infoStandardRv.layoutManager as LinearLayoutManager
            lm.scrollToPositionWithOffset(it, 0)
        })
    }
}
