/*
 * Maps the app's palette onto a Material 3 dark color scheme and wraps content in MaterialTheme
 * with the default type scale.
 */
package tv.aldezo.fin.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * The status red also serves as the error color. Any role not set here keeps its darkColorScheme
 * default.
 */
private val FinDarkColors = darkColorScheme(
    primary = FinCyan,
    onPrimary = FinInk,
    primaryContainer = FinCyanDim,
    onPrimaryContainer = FinOnDark,
    secondary = FinTeal,
    onSecondary = FinInk,
    background = FinInk,
    onBackground = FinOnDark,
    surface = FinSurface,
    onSurface = FinOnDark,
    surfaceVariant = FinSurfaceHigh,
    onSurfaceVariant = FinOnDarkMuted,
    error = StatusBad,
    outline = FinOutline,
)

/**
 * App theme. Always applies the dark color scheme; [darkTheme] is not consulted.
 */
@Composable
fun FinTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // Typography() is the Material 3 default, so text styles are not customized.
    MaterialTheme(
        colorScheme = FinDarkColors,
        typography = Typography(),
        content = content,
    )
}
