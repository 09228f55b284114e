/*
 * Base fragment that records page statistics across its lifecycle and builds view models from an
 * activity-scoped SharedViewModel. onCreate must run before getViewModel or pageHelper are used;
 * the page starts on resume, ends on pause and is destroyed on destroy.
 */
package com.weltelor.x.base

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import com.weltelor.x.base.vm.ViewModelFactory
import com.garvolia.foxstatistics.pageinfo.IStatisticsCallBack
import com.garvolia.foxstatistics.pageinfo.StatisticsPageHelper

abstract class BaseFragment : com.weltelor.base.fragment.BaseFragment(), IStatisticsCallBack {
  
  /**
   * Reading these before onCreate() has run throws UninitializedPropertyAccessException.
   */
  lateinit private var xvm: SharedViewModel
  
  lateinit private var xvmFactory: ViewModelFactory
  
  lateinit var pageHelper: StatisticsPageHelper
  
  private fun createPageHelper() {
    pageHelper = StatisticsPageHelper(this)
    pageHelper.createPage()
  }

  private fun initViewModel() {
    // Scoped to the host activity, so fragments in the same activity share one SharedViewModel;
    // activity!! throws if the fragment is not attached.
    xvm = ViewModelProviders.of(activity!!).get(SharedViewModel::class.java)
    xvmFactory = ViewModelFactory(xvm)
  }
  
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    createPageHelper()
    initViewModel()
  }

  fun <T : ViewModel> getViewModel(modelClass: Class<T>): T {
    // Scoped to this fragment, with the factory holding the shared model.
    return ViewModelProviders.of(this, xvmFactory).get(modelClass)
  }

  override fun pageId(): String {
    return this::class.java.name
  }
  
  override fun disableAutoPV(): Boolean {
    return false
  }
  
  override fun onResume() {
    super.onResume()
    pageHelper.startPage()
  }



  override fun onPause() {
    super.onPause()
    pageHelper.endPage()
  }


  override fun onDestroy() {
    super.onDestroy()
    pageHelper.destroyPage()
  }
}
