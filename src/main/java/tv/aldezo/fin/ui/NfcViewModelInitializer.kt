/*
 * Builds an NfcViewModel from the injected AppContainer; the CreationExtras argument is ignored,
 * so every call yields a fresh instance.
 */
package tv.aldezo.fin.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import tv.aldezo.fin.AppContainer
import tv.aldezo.fin.ui.nfc.NfcViewModel

class NfcViewModelInitializer(
    private val container: AppContainer
): (CreationExtras) -> ViewModel {
    override fun invoke(extras: CreationExtras): ViewModel {
        return NfcViewModel(container)
    }
}
