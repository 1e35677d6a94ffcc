/*
 * Hosts QrLabScreen as an animated navigation destination, creating a QrViewModel that needs no
 * container and popping the back stack when the screen asks to go back.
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

class QrDestination(private val navController: NavHostController) : AnimatedDestination {
    @Composable
    override fun Content(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The initializer runs only when the owning ViewModelStoreOwner has no QrViewModel yet;
        // later recompositions get the stored instance.
        val vm: QrViewModel = viewModel(
            factory = viewModelFactory { initializer { QrViewModel() } },
        )
        QrLabScreen(viewModel = vm, onBack = { navController.popBackStack() })
    }
}
