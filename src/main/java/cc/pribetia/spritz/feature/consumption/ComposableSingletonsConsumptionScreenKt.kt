/*
 * Each composable lambda is built once, when the object initialises, and the same instance is
 * handed out on every use, so callers never allocate a new lambda during recomposition.
 */
package cc.pribetia.spritz.feature.consumption

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import cc.pribetia.spritz.ui.theme.AppColors
import org.jetbrains.compose.resources.painterResource
import spritz.composeapp.generated.resources.Res
import spritz.composeapp.generated.resources.dot_menu_icon

// Shared composable lambdas used by ConsumptionScreen: dialog button labels and the export menu icon.
internal object ComposableSingletonsConsumptionScreenKt {
    /**
     * The icon carries a content description, so screen readers can announce it even though it
     * shows no text.
     */
    val exportMenuIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                painter = painterResource(Res.drawable.dot_menu_icon),
                contentDescription = "Esporta",
                tint = AppColors.darkGrey,
            )
        }

    /**
     * The RowScope receiver matches the content slot of Material3 buttons, so this label can be
     * passed directly as button content.
     */
    val confirmLabel: @Composable RowScope.() -> Unit =
        @Composable
        {
            Text(text = "Conferma")
        }

    val cancelLabel: @Composable RowScope.() -> Unit =
        @Composable
        {
            Text(text = "Annulla")
        }
}
