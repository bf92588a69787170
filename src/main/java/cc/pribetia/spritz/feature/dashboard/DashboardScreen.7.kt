package cc.pribetia.spritz.feature.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DateRangePickerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cc.pribetia.spritz.feature.devicetest.TestStatus
import cc.pribetia.spritz.ui.common.CustomDateRangePicker
import cc.pribetia.spritz.ui.common.SimpleBarChart
import cc.pribetia.spritz.ui.theme.AppColors

private inline fun readPickerFlag(state: MutableState<Boolean>): Boolean = state.value

private inline fun writePickerFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun confirmDateRange(
    dateRangePickerState: DateRangePickerState,
    onDateRangeSelected: (Long, Long) -> Unit,
    showDateRangePicker: MutableState<Boolean>,
) {
    // The flag is cleared before the selection is read, so the dialog closes even when only one
    // end of the range was picked.
    writePickerFlag(showDateRangePicker, false)
    val start = dateRangePickerState.selectedStartDateMillis
    val end = dateRangePickerState.selectedEndDateMillis
    // The callback fires only once both start and end are chosen. A half-finished range is dropped
    // without notice.
    if (start != null && end != null) {
        onDateRangeSelected(start, end)
    }
}

@Composable
private fun ColumnScope.fieldDataDetailWebCardContent(
    dateRangePickerState: DateRangePickerState,
    uiState: DashboardUiState,
    showDateRangePicker: MutableState<Boolean>,
) {
    Column(
        Modifier.padding(16.dp).fillMaxSize(),
        Arrangement.Top,
        Alignment.Start,
    ) {
        Text(
            "Consumo energetico giornaliero (kWh)",
            color = AppColors.darkGrey,
        )
        Spacer(
            modifier = Modifier.height(
                8.dp
            )
        )
        // 1) Date range picker; opening it raises the dialog flag
        CustomDateRangePicker(
            showPicker = true,
            dateRangePickerState = dateRangePickerState,
            onClick = remember { { writePickerFlag(showDateRangePicker, true) } },
        )
        Spacer(
            modifier = Modifier.height(
                8.dp
            )
        )
        // 2) Pair each data point with its timestamp, dropping missing values
        val result = uiState.dailyConsumptionResult
        // A missing or failed result shows the placeholder text. A successful result with no
        // points shows neither chart nor text.
        if (result != null && result.status == TestStatus.SUCCESS) {
            val vals = result.response?.data?.dataPoints ?: emptyList()
            val timestamps = result.response?.data?.timestamps ?: emptyList()
            // zip stops at the shorter list, and a null value drops its timestamp with it, so
            // labels stay aligned. For example, values [1, null, 3] with timestamps [a, b, c] give
            // [(1, a), (3, c)].
            val combined = vals.zip(timestamps).mapNotNull { (value, timestamp) -> value?.let { it to timestamp } }

            // Values and labels are reversed together so each bar keeps its own label.
            val values = combined.map { it.first }.reversed()
            val labels = combined.map { formatDayLabel(it.second) }.reversed()

            // 3) Chart
            if (values.isNotEmpty()) {
                // weight(1f) gives the chart all the column height left below the picker.
                SimpleBarChart(
                    values = values,
                    labels = labels,
                    barColor = Color(0xFF43A047),
                    label = " Wh",
                    modifier = Modifier.fillMaxWidth().weight(1f),
                )
            }
        } else {
            Text(
                "Nessun dato disponibile",
                modifier = Modifier.padding(vertical = 40.dp),
                color = Color.Gray,
            )
        }
    }
}

private inline fun dashboardUiState(state: State<DashboardUiState>): DashboardUiState = state.value
