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
internal object ComposableSingletonsDataScreenRecord {
    /**
     * The label lambdas come as four Conferma/Annulla pairs. As object vals each one is built
     * once, so every composition reuses the same instance.
     */
    val `lambda$1271654889`: @Composable RowScope.() -> Unit = {
        Text("Conferma")
    }

    val `lambda$1799048939`: @Composable RowScope.() -> Unit = {
        Text("Annulla")
    }

    val `lambda$-2007991200`: @Composable RowScope.() -> Unit = {
        Text("Conferma")
    }

    val `lambda$-1988450078`: @Composable RowScope.() -> Unit = {
        Text("Annulla")
    }

    val `lambda$-98254933`: @Composable RowScope.() -> Unit = {
        Text("Conferma")
    }

    val `lambda$507519849`: @Composable RowScope.() -> Unit = {
        Text("Annulla")
    }

    val `lambda$-2118842924`: @Composable RowScope.() -> Unit = {
        Text("Conferma")
    }

    val `lambda$210137618`: @Composable RowScope.() -> Unit = {
        Text("Annulla")
    }

    /**
     * The Esporta description gives screen readers a label. The fixed tint ignores the surrounding
     * content color that Icon would otherwise use.
     */
    val `lambda$-940723412`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(
                resource = Res.drawable.dot_menu_icon
            ),
            contentDescription = "Esporta",
            tint = AppColors.darkGrey
        )
    }
}
