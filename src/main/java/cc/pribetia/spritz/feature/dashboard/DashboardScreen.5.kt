package cc.pribetia.spritz.feature.dashboard

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cc.pribetia.spritz.data.device.Device
import cc.pribetia.spritz.ui.common.ChartLine
import cc.pribetia.spritz.ui.common.MultiLineChart
import cc.pribetia.spritz.ui.theme.AppColors

// One chart line per field; fields with fewer than two data points are left out.
@Composable
private fun buildSoilLines(data: Map<Device, SoilTimeSeries>): List<ChartLine> {
    // This list fixes the order and labels of the lines; a device in the map but not listed here
    // is never drawn.
    val colors =
            listOf(
                    Triple(Device.CAMPO_1, "Campo 1", CampoAColor),
                    Triple(Device.CAMPO_2, "Campo 2", CampoBColor),
                    Triple(Device.CAMPO_3, "Campo 3", CampoCColor),
                    Triple(Device.CAMPO_4, "Campo 4", CampoDColor)
            )

    return colors.mapNotNull { (device, label, color) ->
        val timeSeries = data[device]
        // A device with no entry in the map is dropped the same way.
        if (timeSeries != null && timeSeries.dataPoints.size >= 2) {
            ChartLine(
                    label = label,
                    dataPoints = timeSeries.dataPoints,
                    timestamps = timeSeries.timestamps,
                    color = color
            )
        } else null
    }
}

@Composable
fun SoilTrendChart(title: String, data: Map<Device, SoilTimeSeries>) {
    val lines = buildSoilLines(data)

    // Positional CardColors sets container, content and both disabled colours to white, so each
    // Text below sets its own colour or it would not show.
    Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardColors(Color.White, Color.White, Color.White, Color.White)
    ) {
        Column(modifier = Modifier.padding(16.dp).fillMaxWidth()) {
            Text(text = title, color = AppColors.darkGrey)
            Spacer(modifier = Modifier.height(8.dp))
            // Empty when no field has two or more points.
            if (lines.isNotEmpty()) {
                MultiLineChart(
                        lines = lines,
                        modifier = Modifier.fillMaxWidth().height(350.dp)
                )
            } else {
                Text("Nessun dato disponibile", color = Color.Gray, modifier = Modifier.padding(vertical = 40.dp))
            }
        }
    }
}
