package cc.pribetia.spritz.feature.fieldsensor

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.pribetia.spritz.data.IrrigationRule
import cc.pribetia.spritz.data.device.Device
import cc.pribetia.spritz.data.device.Sensor
import cc.pribetia.spritz.feature.devicetest.TimeSeriesTestResult
import cc.pribetia.spritz.ui.common.CardChartContent
import cc.pribetia.spritz.ui.common.RulesTab
import cc.pribetia.spritz.ui.common.SensorValueCard
import cc.pribetia.spritz.ui.state.FieldSensorData
import cc.pribetia.spritz.ui.theme.AppColors
import cc.pribetia.spritz.ui.theme.AppTextStyle
import spritz.composeapp.generated.resources.Res
import spritz.composeapp.generated.resources.electricity_icon
import spritz.composeapp.generated.resources.humidity_icon
import spritz.composeapp.generated.resources.soil_temp_icon

/**
 * Emits its children straight into the caller's layout with no wrapping container, so the caller
 * must supply a vertical parent. The selected sensor starts as soil temperature and is held with
 * remember, so it lasts across recompositions but resets when this leaves the composition.
 */
@Composable
fun FieldDataDetailWeb(
    fieldName: String = "CAMPO A",
    device: Device,
    data: FieldSensorData = FieldSensorData(),
    isLoading: Boolean = false,
    timeseriesResults: List<TimeSeriesTestResult>,
    fieldRules: List<IrrigationRule> = emptyList(),
    onViewRule: (IrrigationRule) -> Unit = {}
) {
    // Selected sensor for the chart on the right
    val selectedSensor = remember { mutableStateOf(Sensor.SOIL_TEMPERATURE) }

    // Function to handle sensor selection
    fun selectSensor(sensor: Sensor) {
        // Writing this state recomposes the three card backgrounds and the chart filter together,
        // so highlight and chart always match.
        selectedSensor.value = sensor
    }

    // uppercase() ignores the device locale, so the title renders the same in every language.
    Text(
        text = fieldName.uppercase(),
        style = AppTextStyle.brownTitle
    )

    Spacer(modifier = Modifier.height(8.dp))

    Text(
        text = "Via Esempio 10, 00000  | Borgo Esempio, Italy",
        style = TextStyle(fontSize = 14.sp)
    )

    Spacer(modifier = Modifier.height(16.dp))

    // Sensor data section with separate cards
    // Desktop layout: Left side (3 cards) - weight 0.4f, Right side (chart) - weight 1f
    Row(
        modifier = Modifier.height(IntrinsicSize.Max),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Left side - Sensor value cards with selection (weight 0.4f)
        Column(
            modifier = Modifier.weight(0.4f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val soilTempValue = formatValue(data.soilTemperature)
            SensorValueCard(
                isDesktop = true,
                name = "Temperatura del suolo",
                value = soilTempValue,
                unit = "°C",
                iconResource = Res.drawable.soil_temp_icon,
                modifier = Modifier.clickable {
                    // Only changes which series is charted; no data is reloaded.
                    selectSensor(Sensor.SOIL_TEMPERATURE)
                },
                backgroundColor = if (selectedSensor.value == Sensor.SOIL_TEMPERATURE) AppColors.selectedTabColor else Color.White,
                isLoading = isLoading
            )
            Spacer(modifier = Modifier.height(8.dp))
            val soilHumidityValue = formatValue(data.soilHumidity)
            SensorValueCard(
                isDesktop = true,
                name = "Umidità del suolo",
                value = soilHumidityValue,
                unit = "%",
                iconResource = Res.drawable.humidity_icon,
                modifier = Modifier.clickable {
                    selectSensor(Sensor.SOIL_HUMIDITY)
                },
                backgroundColor = if (selectedSensor.value == Sensor.SOIL_HUMIDITY) AppColors.selectedTabColor else Color.White,
                isLoading = isLoading
            )
            Spacer(modifier = Modifier.height(8.dp))
            val conductivityValue = formatValue(data.soilConductivity)
            SensorValueCard(
                isDesktop = true,
                name = "Conducibilità elettrica",
                value = conductivityValue,
                unit = "mV",
                iconResource = Res.drawable.electricity_icon,
                modifier = Modifier.clickable {
                    selectSensor(Sensor.SOIL_CONDUCTIVITY)
                },
                backgroundColor = if (selectedSensor.value == Sensor.SOIL_CONDUCTIVITY) AppColors.selectedTabColor else Color.White,
                isLoading = isLoading
            )
        }

        // Fixed gap; the rest of the width splits 0.4 : 1 between cards and chart, so 1400dp minus
        // 8dp gives about 398dp and 994dp.
        Spacer(modifier = Modifier.width(8.dp))

        // Right side - test result chart area (weight 1f)
        Card(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            colors = CardColors(Color.White, Color.White, Color.White, Color.White, null)
        ) {
            // The Row's IntrinsicSize.Max height lets this card fill to the height of the three
            // value cards. With no results, or none matching, the card stays an empty white panel.
            if (timeseriesResults.isNotEmpty()) {
                // Find results for our specific device and the selected sensor
                val deviceResults = timeseriesResults.filter { it.device == device && it.sensor == selectedSensor.value }
                println("deviceResults")
                println(deviceResults.toString())
                if (deviceResults.isNotEmpty()) {
                    // Only the first match in list order is charted; any later result for the same
                    // device and sensor is ignored.
                    CardChartContent(result = deviceResults[0], hideLabelText = false)
                }
            }
        }
    }

    Spacer(modifier = Modifier.height(32.dp)) // Gap before Rules section

    RulesTab(
        isDesktop = true,
        rulesForField = fieldRules,
        onViewRule = onViewRule
    )

    Spacer(modifier = Modifier.height(32.dp)) // Gap after Rules section

    // Horizontal divider
    Divider(
        modifier = Modifier.fillMaxWidth()
    )

    Spacer(modifier = Modifier.height(32.dp)) // Gap after divider

}
