package cc.pribetia.spritz.feature.fieldsensor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.pribetia.spritz.data.DataFilter
import cc.pribetia.spritz.data.device.Device
import cc.pribetia.spritz.LocalAppFontFamily as localAppFontFamily
import cc.pribetia.spritz.ui.theme.AppColors
import kotlin.math.round

private val fieldDisplayNames = mapOf(
    Device.CAMPO_1 to "Campo A",
    Device.CAMPO_2 to "Campo B",
    Device.CAMPO_3 to "Campo C",
    Device.CAMPO_4 to "Campo D",
)

// Maps each field device to its API code letter
private val fieldApiCodes = mapOf(
    Device.CAMPO_1 to "A",
    Device.CAMPO_2 to "B",
    Device.CAMPO_3 to "C",
    Device.CAMPO_4 to "D",
)

/**
 * These labels must equal the fieldDisplayNames values exactly, or deviceForName returns null for
 * the picked option.
 */
private val fieldOptions = listOf("Campo A", "Campo B", "Campo C", "Campo D")
private val timeFilterOptions = DataFilter.entries.map { it.title }

private fun deviceForName(name: String): Device? =
    fieldDisplayNames.entries.firstOrNull { it.value == name }?.key

/**
 * Titles should be unique; the first match wins, and an unknown title gives null.
 */
private fun filterForTitle(title: String): DataFilter? =
    DataFilter.entries.firstOrNull { it.title == title }

/**
 * Rounds to one decimal; kotlin.math.round sends ties to even, so 0.25 gives 2.5, then 2.0, then
 * "0.2". Null shows "N/A".
 */
private fun formatValue(value: Double?): String =
    value?.let { (round(it * 10) / 10).toString() } ?: "N/A"

/**
 * Unknown values are shown as they are.
 */
private fun irrigationTimeLabel(value: String): String = when (value) {
    "any" -> "Qualsiasi orario"
    "day" -> "Solo il giorno"
    "night" -> "Solo la notte"
    else -> value
}

private fun fieldCodeLabel(code: String): String = when (code) {
    "A" -> "Campo A"
    "B" -> "Campo B"
    "C" -> "Campo C"
    "D" -> "Campo D"
    else -> code
}

@Composable
private fun RuleDetailRow(label: String, value: String) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
    ) {
        Text(text = label, style = TextStyle(color = AppColors.lightGrey, fontSize = 11.sp, fontFamily = localAppFontFamily.current))
        Text(
            text = value,
            style = TextStyle(color = AppColors.darkGrey, fontWeight = FontWeight.Medium, fontSize = 14.sp, fontFamily = localAppFontFamily.current),
        )
    }
    // Placed outside the Column, so the caller's layout puts it right after the row.
    Divider(color = AppColors.backgroundGray)
}
