/*
 * Shows the learn list; back pops the stack and opening an article navigates to a route built from
 * its id.
 */
package tv.aldezo.fin.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tv.aldezo.fin.ui.learn.LearnScreen

/** Learn destination; back pops; an article navigates to `learn/{id}`. */
internal class LearnDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // An id of 7 yields learn/7; navigate throws if no destination in the graph matches that
        // route.
        LearnScreen(
            onBack = { navController.popBackStack() },
            onOpen = { id -> navController.navigate("learn/$id") },
        )
    }
}
