/*
 * Draws a horizontal progress bar in Compose: a bordered box of fixed height holds a filled box
 * whose width is the progress fraction clamped to 0..1, and an optional label on top shows the
 * whole-number percentage.
 */
package cc.pribetia.spritz.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cc.pribetia.spritz.ui.theme.AppColors

@Composable
fun PercentageProgressBar(
    progress: Float,
    modifier: Modifier = Modifier,
    barColor: Color = AppColors.mainGreen,
    textColor: Color = Color.White,
    showPercentage: Boolean = true,
) {
    // Truncates toward zero and skips the clamp used for the fill, so 0.456 shows 45% and 1.5
    // shows 150% while the fill stops at full width.
    val percentage = (progress * 100).toInt()
    // TopStart alignment anchors the fill at the left edge, and children declared later draw over
    // earlier ones, so the label paints above the fill.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(50.dp)
            .border(2.dp, barColor),
        contentAlignment = Alignment.TopStart
    ) {
        // Filled part of the bar
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(progress.coerceIn(0f, 1f))
                .background(barColor)
        )
        if (showPercentage) {
            // The label box spans the whole bar, so the text starts from the fill's left edge
            // and keeps its own width however small the fill is; it is centred vertically.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .fillMaxWidth(),
                contentAlignment = Alignment.CenterStart
            ) {
                Text(
                    text = "$percentage%",
                    modifier = Modifier
                        .padding(start = 32.dp),
                    color = textColor,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
