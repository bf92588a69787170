/*
 * Renders a white card holding two stacked sensor readings, each built from its own group of
 * title, value, unit and optional icon parameters. Both readings span the card's width inside an 8
 * dp inner padding, and the caller's modifier applies only to the outer card.
 */
package cc.pribetia.spritz.ui.common

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cc.pribetia.spritz.ui.theme.AppColors
import org.jetbrains.compose.resources.DrawableResource

@Composable
fun DashboardMeteoCard(
    modifier: Modifier = Modifier,
    topTitle: String, topValue: String, topUnit: String, topIcon: DrawableResource? = null,
    bottomTitle: String, bottomValue: String, bottomUnit: String, bottomIcon: DrawableResource? = null
) {
    Card(
        modifier = modifier,
        colors = CardColors(Color.White, Color.White, Color.White, Color.White)
    ) {
        Column(
            modifier = Modifier.padding(8.dp)
        ) {
            SensorValueCard(
                isWeb = false, modifier = Modifier.fillMaxWidth(),
                label = topTitle, value = topValue, measureUnit = topUnit,
                icon = topIcon,
                backgroundColor = AppColors.backgroundLightGrey
            )
            // No backgroundColor is passed here, so this reading takes SensorValueCard's default,
            // unlike the grey top one.
            SensorValueCard(
                isWeb = false, modifier = Modifier.fillMaxWidth(),
                label = bottomTitle, value = bottomValue, measureUnit = bottomUnit,
                icon = bottomIcon
            )
        }
    }
}
