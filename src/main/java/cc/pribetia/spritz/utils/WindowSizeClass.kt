package cc.pribetia.spritz.utils

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration

/**
 * Width classes of the window; Expanded selects the wide ("web") layouts.
 */
enum class WindowSizeClass { Compact, Medium, Expanded }

/**
 * Compact below 600dp, Medium below 840dp, Expanded from 840dp on; recomputed when the window's
 * width changes.
 */
@Composable
fun rememberWindowSizeClass(): WindowSizeClass {
    val width = LocalConfiguration.current.screenWidthDp
    return when {
        width < 600 -> WindowSizeClass.Compact
        width < 840 -> WindowSizeClass.Medium
        else -> WindowSizeClass.Expanded
    }
}
