package tv.aldezo.fin.ui.theme

import androidx.compose.ui.graphics.Color

// Palette: dark ground, cyan accents, calm status colors.

// Accents.
val FinCyan = Color(0xFF22D3EE)        // primary accent
val FinCyanDim = Color(0xFF0E7490)     // primary containers
val FinTeal = Color(0xFF2DD4BF)        // secondary accent

// Surfaces.
val FinInk = Color(0xFF0B1418)         // background
val FinSurface = Color(0xFF11202A)     // surface
/**
 * Maps to surfaceVariant and is paired with FinOnDarkMuted content.
 */
val FinSurfaceHigh = Color(0xFF172A36) // surface variant
val FinOutline = Color(0xFF2A3F4D)     // outlines

// Text.
val FinOnDark = Color(0xFFE6F1F5)      // primary content
val FinOnDarkMuted = Color(0xFF9DB2BD) // secondary content

// Status colors.
val StatusGood = Color(0xFF34D399)
/**
 * Only StatusBad enters the Material scheme, as error. The other status colors must be applied
 * directly.
 */
val StatusWarn = Color(0xFFFBBF24)
val StatusBad = Color(0xFFF87171)
val StatusNeutral = Color(0xFF7C93A1)
