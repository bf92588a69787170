package cc.pribetia.spritz.feature.fieldsensor

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.CardColors
import androidx.compose.material3.Card
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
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
 * Shows three soil readings as selectable cards, a chart for the selected sensor of the given
 * device, and the field's irrigation rules.
 */
@Composable
fun FieldDataDetailMobile(
    fieldName: String = "CAMPO A",
    device: Device,
    data: FieldSensorData = FieldSensorData(),
    isLoading: Boolean = false,
    timeseriesResults: List<TimeSeriesTestResult>,
    fieldRules: List<IrrigationRule> = emptyList(),
    onViewRule: (IrrigationRule) -> Unit = {},
) {
    // Selection starts on soil temperature and is remembered with no key, so it persists when
    // device or data change. It decides both which card is highlighted and which series the chart
    // shows.
    var selectedSensor by remember { mutableStateOf(Sensor.SOIL_TEMPERATURE) }

    Column {
        Text(
            text = fieldName.uppercase(),
            style = AppTextStyle.brownTitle
        )

        Spacer(modifier = Modifier.height(8.dp))

        Text(
            text = "Via Esempio 12, 00000  | Esempio",
            style = TextStyle(fontSize = 12.sp)
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Soil temperature card
        SensorValueCard(
            false,
            modifier = Modifier.clickable {
                // Tapping a card only changes the selection; the recomposition then recolours the
                // cards and re-filters the chart.
                selectedSensor = Sensor.SOIL_TEMPERATURE
            },
            title = "Temperatura del suolo",
            value = formatValue(data.soilTemperature),
            unit = "°C",
            iconRes = Res.drawable.soil_temp_icon,
            backgroundColor = if (selectedSensor == Sensor.SOIL_TEMPERATURE) AppColors.selectedTabColor else Color.White,
            isLoading = isLoading
        )
        Spacer(modifier = Modifier.height(8.dp))

        // Soil Humidity card
        SensorValueCard(
            false,
            modifier = Modifier.clickable {
                selectedSensor = Sensor.SOIL_HUMIDITY
            },
            title = "Umidità del suolo",
            value = formatValue(data.soilHumidity),
            unit = "%",
            iconRes = Res.drawable.humidity_icon,
            backgroundColor = if (selectedSensor == Sensor.SOIL_HUMIDITY) AppColors.selectedTabColor else Color.White,
            isLoading = isLoading
        )
        Spacer(modifier = Modifier.height(8.dp))

        // Soil Conductivity card
        SensorValueCard(
            false,
            modifier = Modifier.clickable {
                selectedSensor = Sensor.SOIL_CONDUCTIVITY
            },
            title = "Conducibilità elettrica",
            value = formatValue(data.soilConductivity),
            unit = "mV",
            iconRes = Res.drawable.electricity_icon,
            backgroundColor = if (selectedSensor == Sensor.SOIL_CONDUCTIVITY) AppColors.selectedTabColor else Color.White,
            isLoading = isLoading
        )

        Spacer(modifier = Modifier.height(8.dp))

        // The fixed 400 dp height keeps the layout from jumping while the chart appears, changes
        // or is absent.
        Card(
            modifier = Modifier.fillMaxWidth().height(400.dp),
            colors = CardColors(Color.White, Color.White, Color.White, Color.White)
        ) {

            if (timeseriesResults.isNotEmpty()) {

                // Only results for this device and the selected sensor are kept. Matching uses the
                // equality of Device.
                val filtered = timeseriesResults.filter {
                    it.device == device && it.sensor == selectedSensor
                }

                // With no match the card stays blank rather than collapsing.
                if (filtered.isNotEmpty()) {

                    // When several results match, only the first one in list order is drawn.
                    CardChartContent(
                        chartData = filtered[0],
                        isLoadingTestData = false,
                    )
                }

            }

        }

        Spacer(modifier = Modifier.height(16.dp))

        RulesTab(
            false,
            fieldRules = fieldRules,
            onViewRule = onViewRule,
        )

        Spacer(modifier = Modifier.height(16.dp))
        Divider(Modifier.fillMaxWidth())
        Spacer(modifier = Modifier.height(16.dp))
    }
}
