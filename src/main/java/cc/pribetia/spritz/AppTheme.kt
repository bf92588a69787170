/*
 * Makes one chosen font family available to the whole composition tree and wraps the content in
 * the default MaterialTheme.
 */
package cc.pribetia.spritz

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.font.FontFamily

/** The font of every text style; the platform's default outside AppTheme. */
val LocalAppFontFamily = staticCompositionLocalOf<FontFamily> { FontFamily.Default }

/**
 * Only LocalAppFontFamily is set here; colors, typography and shapes stay at MaterialTheme's
 * defaults.
 */
@Composable
fun AppTheme(fontFamily: FontFamily, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalAppFontFamily provides fontFamily) {
        MaterialTheme(content = content)
    }
}
