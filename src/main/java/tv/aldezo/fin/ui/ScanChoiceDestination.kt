/*
 * Shows the scan choice screen; back pops the stack and each chosen route goes straight to the nav
 * controller.
 */
package tv.aldezo.fin.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tv.aldezo.fin.ui.home.ScanChoiceScreen

/** Scan choice destination; back pops, a choice navigates to its route. */
internal class ScanChoiceDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Routes are passed to navigate unchanged, so one with no matching destination makes
        // navigate throw.
        ScanChoiceScreen(
            onBack = { navController.popBackStack() },
            onNavigate = { route -> navController.navigate(route) },
        )
    }
}
