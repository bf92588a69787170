/*
 * Builds name-keyed lookup maps for the drawable, string, string-array, plural and font resources
 * and exposes each one as a read-only property on Res. Each map sits in its own lazy delegate, so
 * it is filled only on the first read of that property, and later reads return the same map. The
 * drawable, string and font maps are filled by collector functions.
 */
package spritz.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

private val allDrawableResourcesDelegate = lazy {
    mutableMapOf<String, DrawableResource>().apply {
        // The map is still mutable while the collector fills it, but callers see it only as a
        // read-only Map. Keys are bare names such as "add_icon", not ids such as
        // "drawable:add_icon".
        _collectCommonMainDrawable0Resources(this)
    }
}
internal val Res.allDrawableResources: Map<String, DrawableResource> by allDrawableResourcesDelegate

/**
 * Nothing is put into the string-array and plural maps below, so they stay empty and every lookup
 * by name in them returns null.
 */
private val allStringResourcesDelegate = lazy {
    mutableMapOf<String, StringResource>().apply {
        _collectCommonMainString0Resources(this)
    }
}
internal val Res.allStringResources: Map<String, StringResource> by allStringResourcesDelegate

private val allStringArrayResourcesDelegate = lazy {
    mutableMapOf<String, StringArrayResource>().apply {
    }
}
internal val Res.allStringArrayResources: Map<String, StringArrayResource> by allStringArrayResourcesDelegate

private val allPluralStringResourcesDelegate = lazy {
    mutableMapOf<String, PluralStringResource>().apply {
    }
}
internal val Res.allPluralStringResources: Map<String, PluralStringResource> by allPluralStringResourcesDelegate

private val allFontResourcesDelegate = lazy {
    mutableMapOf<String, FontResource>().apply {
        _collectCommonMainFont0Resources(this)
    }
}
internal val Res.allFontResources: Map<String, FontResource> by allFontResourcesDelegate
