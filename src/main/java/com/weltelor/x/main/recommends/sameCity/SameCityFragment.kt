/*
 * Shows same-city users in a two-column grid and toggles a purchase banner and an error view from
 * the responses. onViewCreated links the view model to the parent fragment's RecommendViewModel,
 * builds the grid and starts the first load. After that, the list reloads each time the page
 * becomes visible. Each load subscribes to the view model's stream and skips the adapter update
 * when the user ids, rest and total match the last applied response.
 */
package com.weltelor.x.main.recommends.sameCity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.vip.SameCityBuyAct
import com.weltelor.x.base.BaseFragment
import com.weltelor.x.base.ui.container.ContentContainer
import com.weltelor.x.base.ui.container.ContentStatus
import com.weltelor.x.main.recommends.RecommendViewModel
import com.weltelor.x.network.api.body.SameCityResp
import io.reactivex.functions.Consumer

class SameCityFragment : BaseFragment() {
    override fun pageId() = "p_starclub"

    companion object {
        @JvmStatic
        fun create(): SameCityFragment {
            return SameCityFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, saved: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_samecity, parent, false)
    }

    private lateinit var viewModel: SameCityViewModel
    private lateinit var adapter: SameCityAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = getViewModel(SameCityViewModel::class.java)
        // The fragment must be nested in a parent fragment, or this throws; sharing the parent's
        // RecommendViewModel lets clear events and the enabled flag pass between them.
        viewModel.parentViewModel = ViewModelProviders.of(parentFragment!!).get(RecommendViewModel::class.java)
        // The parent's enabled flag is copied into userVisibleHint.
        viewModel.parentViewModel.enabledLiveData.observe(this, Observer { userVisibleHint = it })
        val layoutManager = GridLayoutManager(context, 2)

        view.findViewById<RecyclerView>(R.id.list).layoutManager = layoutManager
        // With no item animator, setData swaps the whole list without change animations.
        view.findViewById<RecyclerView>(R.id.list).itemAnimator = null
        adapter = SameCityAdapter()
        view.findViewById<RecyclerView>(R.id.list).adapter = adapter

        view.findViewById<ImageView>(R.id.same_city_full_img).setOnClickListener {
            SameCityBuyAct.start(requireActivity())
        }

        loadData()
    }

    private var userIds: List<Long?> = ArrayList()
    private var lastData: SameCityResp? = null
    fun loadData() {
        // Clearing the flag here lets onVisible reload on later visits, while the first load comes
        // from onViewCreated.
        initialLoad = false
        // Each call adds a new subscription to the fragment's disposables.
        addDisposable(viewModel.sameCityResult.subscribe(Consumer<SameCityResp> { data ->
            view!!.findViewById<ContentContainer>(R.id.contentContainer).setStatus(ContentStatus.CONTENT)

            // A positive rest hides the purchase banner; zero or below shows it.
            if (data.rest > 0) {
                view!!.findViewById<ImageView>(R.id.same_city_full_img).visibility = View.GONE
            } else {
                view!!.findViewById<ImageView>(R.id.same_city_full_img).visibility = View.VISIBLE
            }
            // 本次fetch到的ids
            val ids = data.users?.map { it.id }

            // 如果上次的列表和本次fetch到的一样，就不刷新
            if (ids != null && ids.containsAll(userIds) && userIds.containsAll(ids) && lastData?.rest == data.rest && lastData?.total == data.total)
               // containsAll in both directions ignores order and duplicates, so ids [1,2] against
               // a stored [2,1,1] count as unchanged. A null users list always refreshes.
               return@Consumer

            adapter.setData(data)
            lastData = data
            // A null users list is stored as empty.
            userIds = ids ?: ArrayList()
        },
                Consumer<Throwable> {
                    // On error the warning view offers a retry that runs loadData again.
                    view!!.findViewById<ContentContainer>(R.id.contentContainer).setStatus(ContentStatus.WARNING)
                    view!!.findViewById<ContentContainer>(R.id.contentContainer).onNetworkErrorClick {
                        loadData()
                    }
                }
        ))
    }

    private var initialLoad = true

    override fun onVisible() {
        super.onVisible()

        // Reload only once the first load has started.
        if (!initialLoad) {
            loadData()
        }

    }

    override fun onInvisible() {
        super.onInvisible()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
