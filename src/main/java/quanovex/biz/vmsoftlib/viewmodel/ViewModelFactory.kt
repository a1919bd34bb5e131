/*
 * Builds ViewModels from a lambda that receives the SavedStateHandle supplied by
 * AbstractSavedStateViewModelFactory for the registry owner, with null default arguments.
 */
package quanovex.biz.vmsoftlib.viewmodel

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

typealias VMCreator<VM> = (SavedStateHandle) -> VM
/**
 * View model factory that support injection of saved state handle
 */
class ViewModelFactory<VM> (savedStateRegistryOwner:SavedStateRegistryOwner, private val viewModelCreator: VMCreator<VM>): AbstractSavedStateViewModelFactory(savedStateRegistryOwner,null) {

    /**
     * Ignores key and modelClass, so each call returns whatever viewModelCreator builds.
     */
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        @Suppress("UNCHECKED_CAST")
        return viewModelCreator.invoke(handle) as T
    }
}
