/*
 * Wraps the QR lab screen as a navigation destination. It builds the screen's view model through a
 * factory and pops the back stack when the screen asks to go back.
 */
package tv.aldezo.fin.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tv.aldezo.fin.ui.qr.QrLabScreen
import tv.aldezo.fin.ui.qr.QrViewModel

internal class QrLabDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val factory = viewModelFactory {
            initializer { QrViewModel() }
        }
        // viewModel keeps one instance per store owner, so the factory runs only when no
        // QrViewModel exists there yet.
        val vm: QrViewModel = viewModel(factory = factory)
        QrLabScreen(vm, { navController.popBackStack() })
    }
}
