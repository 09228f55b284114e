/*
 * Hosts the filter screen: a FilterView whose edits go to FilterViewModel, which holds the working
 * search setting and posts it back for display. onCreate builds the view model first, wires the
 * view's listener and save button, registers observers, then starts loading the stored setting.
 * The save button and the reset menu item both act only through the view model: reset redraws the
 * view via searchLiveData, and save closes the screen from the view model.
 */
package com.weltelor.x.filter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.setting.SearchAge
import com.weltelor.x.db.setting.SearchEducation
import com.weltelor.x.db.setting.SearchHeight
import com.weltelor.x.db.setting.SearchIncome
import com.weltelor.x.db.user.profile.isVip
import org.json.JSONObject

class FilterAct : BaseActivity() {

    private lateinit var viewModel: FilterViewModel

    /**
     * Page identifier handed to BaseActivity; the launch source is attached separately as page
     * extras in initViewModel.
     */
    override fun pageId(): String {
        return "p_filter_view"
    }

    private fun initViewModel() {
        viewModel = getViewModel(FilterViewModel::class.java)
        // Falls back to 4 when the intent lacks the extra, replacing the view model's VALUE_NONE
        // default; createIntent always sets the extra. The same value is then attached to the page
        // as "filter_view_from".
        viewModel.from = intent.getIntExtra(EXTRA_FROM2, 4)
        val json = JSONObject()
        json.put("filter_view_from",viewModel.from)
        pageHelper.setPageExtras(json)
    }

    private fun observeViewModel() {
        // Each user update switches the view's VIP mode on or off.
        viewModel.userLiveData.observe(this, Observer {
            findViewById<FilterView>(R.id.filterView).setIsVip(it.isVip())
        })
        // Receives every posted search: the local load, a differing server refresh and a reset.
        viewModel.searchLiveData.observe(this, Observer {
            findViewById<FilterView>(R.id.filterView).bindSearch(it)
        })
    }

    private fun initViews() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true);
        // Every callback only edits the view model's working copy; nothing is uploaded or stored
        // until save runs.
        findViewById<FilterView>(R.id.filterView).listener = object : FilterView.FilterListener{
            override fun onIncomeChanged(income: SearchIncome) {
                viewModel.updateSearchIncome(income)
            }

            override fun onMaritalStatusChanged(maritalStatus: Int) {
                viewModel.updateSearchMaritalStatus(maritalStatus)
            }

            override fun onHometownChanged(country: String) {
                viewModel.updateSearchHometown(country)
            }

            override fun onHouseChanged(house: Int) {
                viewModel.updateSearchHouse(house)
            }

            override fun onResidenceChanged(country: String) {
                viewModel.updateSearchResidence(country)
            }

            override fun onHeightChanged(height: SearchHeight) {
                viewModel.updateSearchHeight(height)
            }

            override fun onSameCityChanged(isSameCity: Boolean) {
                viewModel.updateSearchSameCity(isSameCity)
            }

            override fun onCarChanged(car: Int) {
                viewModel.updateSearchCar(car)
            }

            override fun onAgeChanged(age: SearchAge) {
                viewModel.updateSearchAge(age)
            }

            override fun onEducationChanged(education: SearchEducation) {
                viewModel.updateSearchEducation(education)
            }
        }
        val button = findViewById<TextView>(R.id.saveButton)
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Uploads and closes when the setting changed, otherwise closes at once; see
                // FilterViewModel.save.
                viewModel.save()
            }
        })
    }

    private fun loadSettings() {
        viewModel.loadSettings()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)
        // Must run first because it assigns the lateinit viewModel. Every later step would throw an
        // uninitialized-property error without it.
        initViewModel()
        // The listener and save button are wired before loadSettings starts the background read
        // whose results the observers render.
        initViews()
        observeViewModel()
        loadSettings()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item?.itemId) {
            R.id.id_menu_reset -> {
                // Restores the default ranges in the working copy only; they reach the server only
                // if save is pressed afterwards.
                viewModel.resetFilter()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }


    /**
     * Callers start this screen through createIntent, since the extra key is private.
     */
    companion object Launcher {
        private const val EXTRA_FROM2 = "FILTER_ACT_EXTRA_FROM"
        /**
         * VALUE_NONE is the view model's initial from value; the others are not read in this file.
         */
        const val VALUE_NONE = -1
        const val VALUE_ZERO = 0
        const val VALUE_ONE = 1
        const val VALUE_TWO = 2

        fun createIntent(context: Context, from: Int) =
            Intent(context, FilterAct::class.java).also {
                it.putExtra(EXTRA_FROM2, from)
            }
    }
}
