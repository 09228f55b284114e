/*
 * Shows the coin history screen. onCreate sets the layout and obtains WalletHistoryViewModel. It
 * then registers CoinHistoryAdapter for its Model type on a MultiTypeAdapter attached to the
 * RecyclerView, observes the view model's items and starts the load. Each list the view model
 * emits replaces the adapter's items as a whole.
 */
package com.weltelor.x.wallet.act.history

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.wallet.act.history.adapter.CoinHistoryAdapter
import me.drakeet.multitype.MultiTypeAdapter

class WalletHistoryAct : BaseActivity() {

    override fun pageId() = ""

    companion object {
        /**
         * The intent carries no extras, because the screen needs nothing from its caller.
         */
        fun intentFor(context: Context) = Intent(context, WalletHistoryAct::class.java)
    }

    val adapter = MultiTypeAdapter()

    private lateinit var viewModel: WalletHistoryViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet_history)
        // Must run before observeViewModel and loadData: viewModel is lateinit, and reading it
        // earlier throws.
        initViewModel()
        initView()
        observeViewModel()
        loadData()
    }

    private fun initViewModel() {
        viewModel = getViewModel(WalletHistoryViewModel::class.java)
    }

    private fun initView() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Every element placed in items must be a CoinHistoryAdapter.Model, since that is the only
        // class registered on this adapter.
        adapter.register(CoinHistoryAdapter.Model::class.java, CoinHistoryAdapter())
        findViewById<RecyclerView>(R.id.activity_wallet_history_rv).setAdapter(adapter)
    }

    private fun observeViewModel() {
        viewModel.items.observe(this, Observer { items ->
            adapter.items = items
            // notifyDataSetChanged redraws every row, because no per-item changes are computed.
            adapter.notifyDataSetChanged()
        })
    }

    private fun loadData() {
        viewModel.loadCoinDetails()
    }
}
