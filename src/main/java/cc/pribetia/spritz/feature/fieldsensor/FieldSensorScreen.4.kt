package cc.pribetia.spritz.feature.fieldsensor

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberDateRangePickerState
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
import kotlin.time.Clock
import kotlin.time.ExperimentalTime

/**
 * The picker shows these titles in enum order, and a chosen title is mapped back to a filter
 * through filterForTitle, so the titles must stay unique.
 */
private val timeFilterOptions = DataFilter.entries.map { t ->
        t.title
    }
private val fieldDisplayNames = mapOf(
    Device.CAMPO_1 to "Campo A",
    Device.CAMPO_2 to "Campo B",
    Device.CAMPO_3 to "Campo C",
    Device.CAMPO_4 to "Campo D"
)
private val fieldApiCodes = mapOf(
    Device.CAMPO_1 to "A",
    Device.CAMPO_2 to "B",
    Device.CAMPO_3 to "C",
    Device.CAMPO_4 to "D"
)
/**
 * These strings are what the field picker passes to deviceForName; they mirror the values in
 * fieldDisplayNames and must stay in step with them.
 */
private val fieldOptions = listOf("Campo A", "Campo B", "Campo C", "Campo D")
@OptIn(ExperimentalTime::class, ExperimentalMaterial3Api::class)
@Composable
fun FieldSensorScreenWebContent(
    uiState: FieldSensorUiState,
    onFieldSelected: (Device) -> Unit,
    onFilterSelected: (DataFilter) -> Unit,
    onDailyDateSelected: (Long) -> Unit,
    onCustomRangeSelected: (Long, Long) -> Unit,
    timeseriesResults: List<TimeSeriesTestResult>,
    onViewRule: (IrrigationRule) -> Unit
) {
    // With no field selected the picker label is empty and every field is listed below.
    val currentFieldName = uiState.selectedField?.let { fieldDisplayNames[it] } ?: ""
    // The default day is yesterday: 24 * 60 * 60 * 1000 = 86,400,000 ms. The product is computed
    // as Int before it is subtracted from the Long, so a span of 25 days or more would overflow.
    val dailyDatePickerState = rememberDatePickerState(
        initialSelectedDateMillis = Clock.System.now().toEpochMilliseconds() - 24 * 60 * 60 * 1000
    )
    var showDailyPicker by remember { mutableStateOf(false) }
    val nowMillis = Clock.System
        .now()
        .toEpochMilliseconds()
    // The default range is the last week, 604,800,000 ms, which still fits in Int. These initial
    // values apply only when the state is first remembered, not on later recompositions.
    val dateRangePickerState = rememberDateRangePickerState(
        initialSelectedStartDateMillis = nowMillis - 7 * 24 * 60 * 60 * 1000,
        initialSelectedEndDateMillis = nowMillis
    )
    var showRangePicker by remember { mutableStateOf(false) }
    if (showDailyPicker) {
        DatePickerDialog(
            onDismissRequest = {
                showDailyPicker = false
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        showDailyPicker = false
                        dailyDatePickerState
                            .selectedDateMillis
                            ?.let(onDailyDateSelected)
                    }
                ) {
                    Text("Conferma")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        showDailyPicker = false
                    }
                ) {
                    Text("Annulla")
                }
            }
        ) {
            DatePicker(
                state = dailyDatePickerState
            )
        }
    }
    if (showRangePicker) {
        DatePickerDialog(
            onDismissRequest = {
                showRangePicker = false
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        showRangePicker = false
                        val start = dateRangePickerState
                            .selectedStartDateMillis
                        val end = dateRangePickerState
                            .selectedEndDateMillis
                        if (start != null && end != null) {
                            onCustomRangeSelected(
                                start,
                                end
                            )
                        }
                    }
                ) {
                    Text("OK")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        showRangePicker = false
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
    // Padding comes before verticalScroll, so the margins stay fixed and only the content inside
    // them scrolls.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.backgroundLightGrey)
            .padding(horizontal = 40.dp, vertical = 16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The weighted spacer takes the free width and pushes the pickers to the right end of
            // the row.
            Spacer(
                modifier = Modifier.weight(1f)
            )
            CustomPicker(
                enabled = true,
                label = currentFieldName,
                title = "Seleziona il campo",
                options = fieldOptions,
                onSelected = {
                    onFieldSelected(deviceForName(it))
                },
                onDismiss = {}
            )
            Spacer(
                modifier = Modifier.width(16.dp)
            )
            // The picker states are remembered above these branches, so a chosen date or range
            // survives a switch to another filter and back.
            val filterLabel = uiState.selectedFilter.title
            CustomPicker(
                enabled = true,
                label = filterLabel,
                title = "Ultim'ora",
                options = timeFilterOptions,
                onSelected = {
                    filterForTitle(it)?.let(onFilterSelected)
                },
                onDismiss = {},
                backgroundColor = AppColors.mainOrange,
                textColor = Color.White,
                iconColor = Color.White
            )
            if (uiState.selectedFilter == DataFilter.DAILY) {
                Spacer(
                    modifier = Modifier.width(16.dp)
                )
                CustomSingleDatePicker(
                    enabled = true,
                    state = dailyDatePickerState,
                    onClick = {
                        showDailyPicker = true
                    }
                )
            }
            if (uiState.selectedFilter == DataFilter.CUSTOM) {
                Spacer(
                    modifier = Modifier.width(16.dp)
                )
                CustomDateRangePicker(
                    enabled = true,
                    state = dateRangePickerState,
                    onClick = {
                        showRangePicker = true
                    }
                )
            }
        }
        Spacer(
            modifier = Modifier.height(16.dp)
        )
        // A selected field narrows the page to that one card; otherwise all four fields are shown.
        val fields = uiState.selectedField?.let { field ->
            listOf(field)
        } ?: listOf(
            Device.CAMPO_1,
            Device.CAMPO_2,
            Device.CAMPO_3,
            Device.CAMPO_4
        )
        fields.forEach { device ->
            val data = uiState.fieldData[device] ?: FieldSensorData()
            val displayName = fieldDisplayNames[device] ?: device.displayName
            val apiCode = fieldApiCodes[device] ?: ""
            // Rules are matched by the letter code, not by the display name.
            val rules = uiState.irrigationRules.filter { it.field == apiCode }
            FieldDataDetailWeb(
                title = displayName,
                device = device,
                data = data,
                isLoading = uiState.isLoading,
                timeseriesResults = timeseriesResults,
                irrigationRules = rules,
                onViewRule = onViewRule
            )
            Spacer(
                modifier = Modifier.height(24.dp)
            )
        }
    }
}
