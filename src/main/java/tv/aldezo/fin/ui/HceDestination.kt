/*
 * Builds the body of the payment simulation route: it resolves an HceViewModel wired to the shared
 * AppContainer and renders HceScreen, whose only navigation action pops the back stack.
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
import tv.aldezo.fin.ui.hce.HceScreen
import tv.aldezo.fin.ui.hce.HceViewModel

/**
 * Payment simulation (HCE) destination. Obtains an [HceViewModel] through an explicit
 * factory, since its constructor takes the [AppContainer], then hands it to [HceScreen].
 */
class HceDestination(
    private val navController: NavHostController,
    private val container: AppContainer,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The initializer runs only when no HceViewModel is stored for the current owner;
        // returning to this entry reuses the existing instance along with the container it was
        // built with.
        val factory = viewModelFactory { initializer { HceViewModel(container) } }
        val vm: HceViewModel = viewModel(factory = factory)
        HceScreen(
            vm = vm,
            onBack = { navController.popBackStack() },
        )
    }
}
