/*
 * Shows one learn article, taking its id from the back stack entry's arguments and popping the
 * stack on back.
 */
package tv.aldezo.fin.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tv.aldezo.fin.ui.learn.LearnArticleScreen

/** Learn article destination, reading the `id` argument; back pops. */
internal class LearnArticleDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Null when the entry has no arguments or no string under id, and passed on as null.
        LearnArticleScreen(
            articleId = entry.arguments?.getString("id"),
            onBack = { navController.popBackStack() },
        )
    }
}
