/*
 * The getter is composable, so each read builds a new FontFamily from the montserrat font resource
 * during composition and cannot run outside it.
 */
package cc.pribetia.spritz.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily
import org.jetbrains.compose.resources.Font
import spritz.composeapp.generated.resources.Res
import spritz.composeapp.generated.resources.montserrat

/** The app's font, from the compose resource font/montserrat.ttf. */
val montserratFontFamily: FontFamily
    @Composable get() = FontFamily(Font(Res.font.montserrat))
