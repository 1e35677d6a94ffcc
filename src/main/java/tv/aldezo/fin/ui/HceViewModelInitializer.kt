/*
 * Creates an HceViewModel from the shared AppContainer for use as a view model factory
 * initializer, ignoring the creation extras.
 */
package tv.aldezo.fin.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import tv.aldezo.fin.AppContainer
import tv.aldezo.fin.ui.hce.HceViewModel

class HceViewModelInitializer(
    private val container: AppContainer
): (CreationExtras) -> ViewModel {
    override fun invoke(extras: CreationExtras): ViewModel {
        return HceViewModel(container)
    }
}
