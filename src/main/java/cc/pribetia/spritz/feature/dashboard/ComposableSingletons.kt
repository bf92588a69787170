package cc.pribetia.spritz.feature.dashboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Top-level val, so every caller and recomposition gets this same lambda instance; it must run in
 * a RowScope.
 */
internal val lambda_4_1_1: @Composable RowScope.() -> Unit = {
    Text("Conferma")
}

internal val lambda_5_1_1: @Composable RowScope.() -> Unit = {
    Text("Annulla")
}

/**
 * Each numbered pair repeats the same two labels separately, so editing one label text leaves the
 * other copies unchanged.
 */
internal val lambda_4_1_2: @Composable RowScope.() -> Unit = {
    Text("Conferma")
}

internal val lambda_5_1_2: @Composable RowScope.() -> Unit = {
    Text("Annulla")
}

internal val lambda_4_1_3: @Composable RowScope.() -> Unit = {
    Text("Conferma")
}

internal val lambda_5_1_3: @Composable RowScope.() -> Unit = {
    Text("Annulla")
}

internal val lambda_4_1_4: @Composable RowScope.() -> Unit = {
    Text("Conferma")
}

internal val lambda_5_1_4: @Composable RowScope.() -> Unit = {
    Text("Annulla")
}

internal val lambda_4_1_5: @Composable RowScope.() -> Unit = {
    Text("Conferma")
}

internal val lambda_5_1_5: @Composable RowScope.() -> Unit = {
    Text("Annulla")
}

internal val lambda_4_1_6: @Composable RowScope.() -> Unit = {
    Text("Conferma")
}

internal val lambda_5_1_6: @Composable RowScope.() -> Unit = {
    Text("Annulla")
}
