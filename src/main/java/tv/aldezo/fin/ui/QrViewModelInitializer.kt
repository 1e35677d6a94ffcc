/*
 * Builds QrViewModel instances for a view model factory, taking no input from the extras it
 * receives.
 */
package tv.aldezo.fin.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import tv.aldezo.fin.ui.qr.QrViewModel

/**
 * View model initializer that ignores the creation extras and builds a new [QrViewModel].
 */
class QrViewModelInitializer : (CreationExtras) -> ViewModel {
    override fun invoke(extras: CreationExtras): ViewModel = QrViewModel()
}
