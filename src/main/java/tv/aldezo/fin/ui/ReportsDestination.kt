/*
 * Shows the reports screen for a navigation entry, supplying a ReportsViewModel made from the
 * container and a back action that pops the stack.
 */
package tv.aldezo.fin.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tv.aldezo.fin.AppContainer
import tv.aldezo.fin.ui.reports.ReportsScreen
import tv.aldezo.fin.ui.reports.ReportsViewModel

/** Reports destination with a ReportsViewModel built from the container; back pops. */
internal class ReportsDestination(
    private val navController: NavHostController,
    private val container: AppContainer,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // viewModel returns a ReportsViewModel already stored in the current ViewModelStoreOwner
        // when there is one, so the initializer builds one only the first time.
        val vm: ReportsViewModel =
            viewModel(
                factory =
                    viewModelFactory {
                        initializer { ReportsViewModel(container) }
                    },
            )
        ReportsScreen(vm = vm, onBack = { navController.popBackStack() })
    }
}
