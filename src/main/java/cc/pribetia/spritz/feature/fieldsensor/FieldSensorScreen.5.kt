package cc.pribetia.spritz.feature.fieldsensor

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberDateRangePickerState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cc.pribetia.spritz.data.DataFilter
import cc.pribetia.spritz.data.IrrigationRule
import cc.pribetia.spritz.data.device.Device
import cc.pribetia.spritz.feature.devicetest.TimeSeriesTestResult
import cc.pribetia.spritz.ui.common.CustomDateRangePicker
import cc.pribetia.spritz.ui.common.CustomPicker
import cc.pribetia.spritz.ui.common.CustomSingleDatePicker
import cc.pribetia.spritz.ui.state.FieldSensorData
import cc.pribetia.spritz.ui.state.FieldSensorUiState
import cc.pribetia.spritz.ui.theme.AppColors
import cc.pribetia.spritz.ui.theme.AppTextStyle

@Composable
fun FieldSensorScreenMobileContent(
    uiState: FieldSensorUiState,
    onFieldSelected: (Device) -> Unit,
    onFilterSelected: (DataFilter) -> Unit,
    onDailyDateSelected: (Long) -> Unit,
    onCustomRangeSelected: (Long, Long) -> Unit,
    timeseriesResults: List<TimeSeriesTestResult>,
    onViewRule: (IrrigationRule) -> Unit
) {

    // With no field selected, an empty string is passed, so the picker shows no selection.
    val currentField = uiState.selectedField?.let { fieldDisplayNames[it] } ?: ""

    // Starts the daily picker on this time yesterday (now minus 86,400,000 ms). The remembered
    // state keeps this first value across recompositions.
    val dailyPickerState = rememberDatePickerState(
        initialSelectedDateMillis = kotlin.time.Clock.System.now().toEpochMilliseconds() - 24 * 60 * 60 * 1000,
    )
    var showDailyPicker by remember { mutableStateOf(false) }

    // This is read again on every recomposition, but the remembered range state only takes its
    // initial dates on first composition.
    val nowMillis = kotlin.time.Clock.System.now().toEpochMilliseconds()
    // This 7-day span is computed in Int as 604,800,000 ms and only then widened to Long. It stays
    // below Int.MAX_VALUE, but spans of 25 days or more would overflow unless the literal is made
    // Long.
    val defaultCustomStart = nowMillis - 7 * 24 * 60 * 60 * 1000
    val dateRangePickerState = rememberDateRangePickerState(
        initialSelectedStartDateMillis = defaultCustomStart,
        initialSelectedEndDateMillis = nowMillis
    )

    var showCustomPicker by remember { mutableStateOf(false) }

    if (showDailyPicker) {
        // The dialog closes before the callback runs. If no date is selected, it closes without
        // notifying.
        DatePickerDialog(
            onDismissRequest = { showDailyPicker = false },
            confirmButton = {
                TextButton(onClick = {
                    showDailyPicker = false
                    val millis = dailyPickerState.selectedDateMillis
                    if (millis != null) onDailyDateSelected(millis)
                }) { Text("OK") }
            },
            dismissButton = {
                TextButton(onClick = { showDailyPicker = false }) { Text("Annulla") }
            }
        ) {
            DatePicker(state = dailyPickerState)
        }
    }

    if (showCustomPicker) {
        DatePickerDialog(
            onDismissRequest = {
                showCustomPicker = false
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        showCustomPicker = false
                        val start = dateRangePickerState.selectedStartDateMillis
                        val end = dateRangePickerState.selectedEndDateMillis
                        if (start != null && end != null) {
                            // The callback fires only when both ends are chosen. A half-picked
                            // range closes the dialog without changing the filter.
                            onCustomRangeSelected(start, end)
                        }
                    }
                ) {
                    Text(
                        "OK"
                    )
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        showCustomPicker = false
                    }
                ) {
                    Text("Annulla")
                }
            }
        ) {
            DateRangePicker(
                state = dateRangePickerState,
                modifier = Modifier.height(500.dp)
            )
        }
    }

    val scrollState = rememberScrollState()

    // The background is applied before the padding, so it fills the padded area. Scrolling is
    // applied after the padding, so content scrolls inside the 16 dp inset.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.backgroundLightGrey)
            .padding(16.dp)
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Page title
        Text(
            text = "Monitoraggio Ambientale e Foraggero dei Pascoli",
            style = AppTextStyle.brownTitle
        )

        Spacer(modifier = Modifier.height(16.dp))

        CustomPicker(
            selectedOption = currentField,
            onSelected = { name ->
                onFieldSelected(deviceForName(name))
            },
            onReset = {},
            label = "Seleziona il campo",
            allOptions = fieldOptions,
            isTablePicker = false,
            containerModifier = Modifier.fillMaxWidth()
        )

        Spacer(modifier = Modifier.height(8.dp))

        CustomPicker(
            selectedOption = uiState.selectedFilter.title,
            onSelected = { newTitle ->
                filterForTitle(newTitle)?.let { onFilterSelected(it) }
            },
            onReset = { },
            label = "Ultim'ora",
            allOptions = timeFilterOptions,
            mainOrange = AppColors.mainOrange,
            mainGrey = Color.White,
            backgroundWhite = Color.White,
            isTablePicker = false,
            containerModifier = Modifier.fillMaxWidth()
        )
        // The picker states above are still remembered while these inputs are hidden, so switching
        // filters keeps the last chosen dates.
        if (uiState.selectedFilter == DataFilter.DAILY) {
            Spacer(modifier = Modifier.height(8.dp))
            CustomSingleDatePicker(
                containerModifier = Modifier.fillMaxWidth(),
                pickerState = dailyPickerState,
                isTablePicker = false,
                onButtonClick = {
                    showDailyPicker = true
                }
            )
        }
        if (uiState.selectedFilter == DataFilter.CUSTOM) {
            Spacer(modifier = Modifier.height(8.dp))
            CustomDateRangePicker(
                containerModifier = Modifier.fillMaxWidth(),
                pickerState = dateRangePickerState,
                isTablePicker = false,
                onButtonClick = {
                    showCustomPicker = true
                }
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Field data cards — show only selected field if one is picked, else show all 4
        val fieldsToShow = uiState.selectedField?.let { listOf(it) } ?: listOf(
            Device.CAMPO_1,
            Device.CAMPO_2,
            Device.CAMPO_3,
            Device.CAMPO_4
        )

        fieldsToShow.forEach { device ->
            val fieldData = uiState.fieldData[device] ?: FieldSensorData()
            val fieldName = fieldDisplayNames[device] ?: device.displayName
            val apiCode = fieldApiCodes[device] ?: ""
            // Rules are matched by the field's API letter. A device missing from fieldApiCodes
            // gets "" and only picks up rules whose field is also "".
            val fieldRules = uiState.irrigationRules.filter { it.field == apiCode }
            // Every card receives the full timeseriesResults list; only the rules are filtered per
            // field.
            FieldDataDetailMobile(
                fieldName = fieldName,
                device = device,
                fieldData = fieldData,
                isLoading = uiState.isLoading,
                timeseriesData = timeseriesResults,
                rules = fieldRules,
                onViewRule = onViewRule
            )
            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}

private val fieldDisplayNames = mapOf(
    Device.CAMPO_1 to "Campo A",
    Device.CAMPO_2 to "Campo B",
    Device.CAMPO_3 to "Campo C",
    Device.CAMPO_4 to "Campo D"
)

/**
 * These strings must match the values in fieldDisplayNames exactly, or the selected option will
 * not match any entry in the list.
 */
private val fieldOptions = listOf("Campo A", "Campo B", "Campo C", "Campo D")

private val fieldApiCodes = mapOf(
    Device.CAMPO_1 to "A",
    Device.CAMPO_2 to "B",
    Device.CAMPO_3 to "C",
    Device.CAMPO_4 to "D"
)

/**
 * Options come from the DataFilter titles, so filterForTitle can resolve each one back to its
 * entry. An unmatched title returns null and is ignored.
 */
private val timeFilterOptions: List<String> = DataFilter.entries.map { it.title }
