/*
 * Provides two reusable RowScope content lambdas showing Italian "Conferma" and "Annulla" text,
 * for slots such as Material3 button content.
 */
package cc.pribetia.spritz.feature.dashboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Top-level vals are created once, so every caller shares the same lambda instance.
 */
internal val confirmLabel: @Composable RowScope.() -> Unit = {
    Text("Conferma")
}

internal val cancelLabel: @Composable RowScope.() -> Unit = {
    Text("Annulla")
}
