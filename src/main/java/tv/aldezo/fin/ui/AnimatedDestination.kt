package tv.aldezo.fin.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

/** The body of one route in the nav host, drawn inside the route's animated content scope. */
interface AnimatedDestination {
    @Composable
    fun Content(scope: AnimatedContentScope, entry: NavBackStackEntry)
}
