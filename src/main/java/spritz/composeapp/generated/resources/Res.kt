/*
 * Maps relative paths onto one fixed Compose resources directory: readBytes suspends while it
 * loads that file's bytes, and getUri returns its URI string without reading it.
 */
package spritz.composeapp.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

object Res {
    /**
     * The opt-in is required because both library calls carry the InternalResourceApi marker; the
     * path is appended unchanged after the prefix's slash.
     */
    @OptIn(InternalResourceApi::class)
    suspend fun readBytes(path: String): ByteArray =
        readResourceBytes("composeResources/spritz.composeapp.generated.resources/$path")
    @OptIn(InternalResourceApi::class)
    fun getUri(path: String): String =
        getResourceUri("composeResources/spritz.composeapp.generated.resources/$path")

    object font
    object drawable
    object string
    object plurals
    object array
}
