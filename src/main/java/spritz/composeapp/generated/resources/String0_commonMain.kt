/*
 * Two lazily built StringResources, cancel and ok, each pointing at a byte span of the same cvr
 * file. A registration function adds both to a map supplied by the caller, keyed by name.
 */
package spritz.composeapp.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * Ends with a slash so that it prefixes the cvr path directly.
 */
private const val MD: String = "composeResources/spritz.composeapp.generated.resources/"

/**
 * Each string is one line of values/strings.commonMain.cvr; the two numbers are that line's byte
 * offset and length.
 */
internal val Res.string.cancel: StringResource by lazy {
      StringResource("string:cancel", "cancel",
        setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 0, 26),
    )
      )
}

internal val Res.string.ok: StringResource by lazy {
      StringResource("string:ok", "ok",
        setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 27, 22),
    )
      )
}

@InternalResourceApi
internal fun _collectCommonMainString0Resources(map: MutableMap<String, StringResource>) {
  // put replaces any entry already stored under the same key, so calling this twice is harmless.
  map.put("cancel", Res.string.cancel)
  map.put("ok", Res.string.ok)
}
