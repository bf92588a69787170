package cc.pribetia.spritz.feature.data

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import org.jetbrains.compose.resources.painterResource
import cc.pribetia.spritz.ui.theme.AppColors
import spritz.composeapp.generated.resources.Res
import spritz.composeapp.generated.resources.dot_menu_icon

// Confirm/cancel button labels of the data screen dialogs and the export menu icon.
internal object ComposableSingletonsDataScreenKt {
    /**
     * The dialog button labels. As object vals each one is built once, so every composition
     * reuses the same instance.
     */
    val confirmLabel: @Composable RowScope.() -> Unit = {
        Text("Conferma")
    }

    val cancelLabel: @Composable RowScope.() -> Unit = {
        Text("Annulla")
    }

    /**
     * The Esporta description gives screen readers a label. The fixed tint ignores the surrounding
     * content color that Icon would otherwise use.
     */
    val exportMenuIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(
                resource = Res.drawable.dot_menu_icon
            ),
            contentDescription = "Esporta",
            tint = AppColors.darkGrey
        )
    }
}
