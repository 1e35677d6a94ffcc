/*
 * Hosts the door-lock check screen as a navigation destination, handing it a DoorLockViewModel
 * created from the AppContainer and a callback that pops back.
 */
package tv.aldezo.fin.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tv.aldezo.fin.AppContainer
import tv.aldezo.fin.ui.doorlock.DoorLockCheckScreen
import tv.aldezo.fin.ui.doorlock.DoorLockViewModel

@Composable
fun DoorLockCheckDestination(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
    navController: NavHostController,
    container: AppContainer,
) {
    val factory = InitializerViewModelFactoryBuilder()
        .apply { addInitializer(DoorLockViewModel::class) { DoorLockViewModel(container) } }
        .build()
    // viewModel() scopes the instance to the current ViewModelStoreOwner, so the screen keeps the
    // same model across recompositions and the factory is used only for the first creation.
    val model: DoorLockViewModel = viewModel(factory = factory)
    DoorLockCheckScreen(
        viewModel = model,
        onBack = { navController.popBackStack() }
    )
}
