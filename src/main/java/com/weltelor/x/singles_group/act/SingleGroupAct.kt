/*
 * Shows a RecyclerView whose MultiTypeAdapter draws the items of SinglesGroupViewModel.listData,
 * under a title bar laid over content drawn beneath the status bar. onCreate runs setup in a fixed
 * order: status bar, layout, view model, delegates and views, the listData observer, and only then
 * loadSinglesGroup. That order means the first data arrives with its item types registered and an
 * observer attached. Clicks in the delegates are routed back to view model calls, and every new
 * list replaces the adapter's items.
 */
package com.weltelor.x.singles_group.act

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.profile.view.adapter.EmptySpaceBinder
import com.weltelor.app.utils.StatusBarUtils
import me.drakeet.multitype.MultiTypeAdapter
import app.ui.viewutil.ViewUtils

class SingleGroupAct : BaseActivity() {
    lateinit var viewModel: SinglesGroupViewModel

    companion object Launcher {
        fun createIntent(context: Context): Intent {
            return Intent(context, SingleGroupAct::class.java)
        }
    }

    private var adapter = MultiTypeAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setupStatusBar(this@SingleGroupAct)
        // LIGHT_STATUS_BAR needs API 23. LAYOUT_FULLSCREEN lets the layout extend under the status
        // bar, whose space the bar view sized in initViews fills.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or  //深色
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        setContentView(R.layout.single_group_act)

        // initViewModel always returns true, so the setup below always runs.
        val initSuccess = initViewModel()
        if (initSuccess) {
            initViews()
            observeViewModel()
            viewModel.loadSinglesGroup()
        }
    }

    override fun pageId(): String = "p_myteam_ad"

    private fun initViewModel(): Boolean {
        viewModel = getViewModel(SinglesGroupViewModel::class.java)
        return true
    }

    fun initViews() {
        findViewById<ImageView>(R.id.single_group_act_back).setOnClickListener {
            finish()
        }
        // Each model class is bound to the delegate that draws it. The lambdas forward item clicks
        // to the view model, with the evaluation id turned into a string for addEvaluation.
        adapter.register(SinglesGroupDelegate.Model::class.java, SinglesGroupDelegate(onClickUnLock = {
            this.viewModel.openSinglesSee(this, it.model.user)
        }, onClickSend = { evaluationId, evaluation ->
            this.viewModel.addEvaluation(evaluationId.toString(), evaluation)
        }))
        adapter.register(EmptySinglesDelegate.Model::class.java, EmptySinglesDelegate {
            this.viewModel.collapseAll()
        })
        adapter.register(ProgressAvatarDelegate.AvatarModel::class.java, ProgressAvatarDelegate())
        adapter.register(TitleDelegate.TitleModel::class.java, TitleDelegate())
        adapter.register(SinglesHeaderDelegate.HeaderModel::class.java, SinglesHeaderDelegate())
        adapter.register(EmptySpaceBinder.Model::class.java, EmptySpaceBinder())
        // Tab clicks switch the list: onClickIn expands it and onClickProgress collapses it.
        adapter.register(TabDelegate.TabModel::class.java, TabDelegate(onClickIn = {
            this@SingleGroupAct.viewModel.expand()
        }, onClickProgress = {
            this@SingleGroupAct.viewModel.collapse()
        }))
        val rv = findViewById<RecyclerView>(R.id.single_group_act_rv)
        rv.adapter = adapter
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // canScrollVertically(-1) is true once the list has moved off its top, so the
                // title bar turns white and shows the title. Back at the top, the bar is
                // transparent and the title hidden. This check runs on every scroll event.
                if (rv.canScrollVertically(-1)) {
                    findViewById<RelativeLayout>(R.id.single_group_act_title_root)
                        .setBackgroundResource(R.color.white)
                    findViewById<TextView>(R.id.single_group_act_title).visibility =
                        View.VISIBLE
                    findViewById<View>(R.id.single_group_act_bar).setBackgroundColor(
                        resources.getColor(R.color.white)
                    )
                } else {
                    findViewById<RelativeLayout>(R.id.single_group_act_title_root)
                        .setBackgroundResource(R.color.transparent)
                    findViewById<TextView>(R.id.single_group_act_title).visibility = View.GONE
                    findViewById<View>(R.id.single_group_act_bar).setBackgroundColor(
                        resources.getColor(R.color.transparent)
                    )
                }
            }
        })
        val barView = findViewById<View>(R.id.single_group_act_bar)
        val lp = barView.layoutParams
        // Gives the bar view the status bar height, so it covers exactly the strip that the
        // full-screen layout draws under the system bar.
        lp.height = ViewUtils.getStatusBarHeightFrom(this)
        barView.layoutParams = lp
    }

    fun observeViewModel() {
        viewModel.listData.observe(this, Observer {
            // Each change replaces all items and redraws the whole list.
            adapter.items = it
            adapter.notifyDataSetChanged()
        })
    }
}
