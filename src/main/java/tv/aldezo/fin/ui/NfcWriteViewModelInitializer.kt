/*
 * Supplies a factory initializer that constructs NfcWriteViewModel with no dependencies and
 * ignores the creation extras.
 */
package tv.aldezo.fin.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import tv.aldezo.fin.ui.nfc.NfcWriteViewModel

class NfcWriteViewModelInitializer: (CreationExtras) -> ViewModel {
    override fun invoke(extras: CreationExtras): ViewModel {
        return NfcWriteViewModel()
    }
}
