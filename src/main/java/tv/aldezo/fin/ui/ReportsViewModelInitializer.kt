/*
 * A function object that builds a new ReportsViewModel from the container on each call and ignores
 * the creation extras.
 */
package tv.aldezo.fin.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import tv.aldezo.fin.AppContainer
import tv.aldezo.fin.ui.reports.ReportsViewModel

class ReportsViewModelInitializer(
    private val container: AppContainer,
) : (CreationExtras) -> ViewModel {
    override fun invoke(extras: CreationExtras): ViewModel =
        ReportsViewModel(container)
}
