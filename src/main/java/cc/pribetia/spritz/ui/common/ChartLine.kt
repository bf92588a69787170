/*
 * Holds one labeled, colored series of values with their timestamp labels.
 */
package cc.pribetia.spritz.ui.common

import androidx.compose.ui.graphics.Color

data class ChartLine(
    val label: String,
    val dataPoints: List<Double>,
    val timestamps: List<String>,
    val color: Color
)
