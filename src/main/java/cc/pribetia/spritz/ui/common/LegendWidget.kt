/*
 * Draws one legend entry: a filled circle in the given color, then an 8dp gap, then a text label,
 * all centered vertically in one row.
 */
package cc.pribetia.spritz.ui.common

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cc.pribetia.spritz.ui.theme.AppTextStyle

@Composable
fun LegendWidget(
    modifier: Modifier = Modifier,
    color: Color = Color.White,
    value: String = ""
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Canvas(
            modifier = Modifier.size(24.dp)
        ) {
            // The radius is half the shorter side of the 24dp canvas, so the circle fills the box
            // exactly, e.g. 24dp by 24dp gives a 12dp radius.
            drawCircle(color = color, radius = this.size.minDimension / 2)
        }

        Spacer(Modifier.width(8.dp))

        Column(horizontalAlignment = Alignment.Start) {
            // The label keeps the cardGrayLabel style and only raises its font size to 20sp; with
            // the default empty value, only the circle shows.
            Text(
                text = value,
                style = AppTextStyle.cardGrayLabel.copy(
                    fontSize = 20.sp
                )
            )
        }
    }
}
