package tv.aldezo.fin.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import tv.aldezo.fin.AppContainer

/**
 * A factory initializer used by Compose Navigation to instantiate the [CapabilitiesViewModel].
 *
 * This class bridges the gap between the navigation system and the ViewModel's constructor
 * by injecting the necessary [AppContainer] dependencies.
 */
class CapabilitiesViewModelInitializer(
    private val container: AppContainer
): (CreationExtras) -> ViewModel {
    /**
     * Invoked by the ViewModel factory to create the [CapabilitiesViewModel] instance.
     *
     * @param extras Metadata provided for the creation of the ViewModel.
     * @return A new instance of [CapabilitiesViewModel] initialized with the container.
     */
    override fun invoke(extras: CreationExtras): ViewModel {
        // The extras are ignored, so no saved state or arguments reach this ViewModel; every
        // instance shares the same container.
        return CapabilitiesViewModel(container)
    }
}
