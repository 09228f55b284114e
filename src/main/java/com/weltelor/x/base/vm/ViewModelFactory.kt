/*
 * Creates view models, passing the shared view model to any BaseViewModel subclass through its
 * one-argument constructor and falling back to the application-based factory otherwise.
 */
package com.weltelor.x.base.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.weltelor.x.base.SharedViewModel
import com.garvolia.common.android.animation.BaseApplication

class ViewModelFactory(xvm: SharedViewModel) : ViewModelProvider.AndroidViewModelFactory(BaseApplication.instance) {
    private val events: SharedViewModel = xvm

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (BaseViewModel::class.java.isAssignableFrom(modelClass)) {
            // Throws a RuntimeException if the subclass has no public constructor taking exactly a
            // SharedViewModel.
            try {
                return modelClass
                    .getConstructor(SharedViewModel::class.java)
                    .newInstance(events)
            } catch (e: Exception) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            }
        }
        return super.create(modelClass)
    }
}
