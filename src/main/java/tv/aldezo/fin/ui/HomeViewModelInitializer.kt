/*
 * Serves as a view-model initializer that ignores its creation extras and builds a fresh
 * HomeViewModel from the container on each call.
 */
package tv.aldezo.fin.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import tv.aldezo.fin.AppContainer

class HomeViewModelInitializer(
    private val container: AppContainer,
) : Function1<CreationExtras, ViewModel> {
    override fun invoke(@Suppress("UNUSED_PARAMETER") extras: CreationExtras): ViewModel =
        HomeViewModel(container)
}
