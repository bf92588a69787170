/*
 * Declares the single font, montserrat, as a lazily built FontResource with one unqualified .ttf
 * file under the same base directory as the drawables. A collector registers it under the key
 * "montserrat".
 */
package spritz.composeapp.generated.resources

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

private const val MD: String = "composeResources/spritz.composeapp.generated.resources/"

internal val Res.font.montserrat: FontResource by lazy {
      FontResource(
    "font:montserrat",
        setOf(
      ResourceItem(setOf(),
          "${MD}font/montserrat.ttf", -1, -1),
    )
      )
}

@InternalResourceApi
internal fun _collectCommonMainFont0Resources(map: MutableMap<String, FontResource>) {
  map.put("montserrat", Res.font.montserrat)
}
