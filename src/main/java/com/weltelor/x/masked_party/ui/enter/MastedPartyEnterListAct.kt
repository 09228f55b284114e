/*
 * Lists parties. onCreate inflates the layout, obtains PartyEnterViewModel, subscribes to its
 * parties LiveData and then asks it to load. Each list it emits replaces the adapter's items, and
 * the adapter then redraws everything.
 */
package com.weltelor.x.masked_party.ui.enter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity

class MastedPartyEnterListAct : BaseActivity() {
    private lateinit var viewModel: PartyEnterViewModel
    private val adapter = me.drakeet.multitype.MultiTypeAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.masted_party_enter_list_act)
        initViewModel()
        initView()
        // Observing before loadParties means a value set during loading is delivered; LiveData
        // would also replay its latest value to an observer added later.
        observeViewModel()
        viewModel.loadParties()
    }

    private fun initViewModel() {
        viewModel = getViewModel(PartyEnterViewModel::class.java)
    }

    private fun initView() {

    }

    private fun observeViewModel() {
        // The observer is bound to this activity's lifecycle, so updates arrive only while it is
        // started and stop once it is destroyed.
        viewModel.parties.observe(this, Observer {data->
            adapter.items = data
            adapter.notifyDataSetChanged()
        })
    }

    companion object EnterListLauncher {
        fun  createIntent(context: Context): Intent {
            return Intent(context, MastedPartyEnterListAct::class.java)
        }
    }
}
