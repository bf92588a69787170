package cc.pribetia.spritz.feature.dashboard

import androidx.compose.foundation.background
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
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberDateRangePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cc.pribetia.spritz.data.DataFilter
import cc.pribetia.spritz.data.calculateCenter
import cc.pribetia.spritz.ui.common.LatLng
import cc.pribetia.spritz.ui.common.MapMarker
import cc.pribetia.spritz.ui.common.SpritzMap
import cc.pribetia.spritz.ui.theme.AppColors
import kotlin.time.Clock

// Mobile layout: the map above the field details, plus the daily date and range picker dialogs.
@Composable
fun DashboardScreenMobileContent(
    uiState: DashboardUiState,
    onFilterSelected: (DataFilter) -> Unit,
    onDailyDateSelected: (Long) -> Unit,
    onCustomRangeSelected: (Long, Long) -> Unit,
    onDailyConsumptionRangeSelected: (Long, Long) -> Unit,
) {
    // Remember-based state only reads this initial value on first composition, so recomputing it
    // on later recompositions does not move the selection. 24 h = 86,400,000 ms before now.
    val defaultYesterdayMillis = Clock.System.now().toEpochMilliseconds() - (24L * 60 * 60 * 1000)
    val datePickerState = rememberDatePickerState(initialSelectedDateMillis = defaultYesterdayMillis)
    var showDailyDatePicker by remember { mutableStateOf(false) }
    val now = Clock.System.now().toEpochMilliseconds()
    // 7 days = 604,800,000 ms, so the initial range spans the past week ending now.
    val weekAgoMillis = now - (7L * 24 * 60 * 60 * 1000)
    val dateRangePickerState = rememberDateRangePickerState(
        initialSelectedStartDateMillis = weekAgoMillis,
        initialSelectedEndDateMillis = now
    )
    var showDailyRangePicker by remember { mutableStateOf(false) }

    if (showDailyDatePicker) {
        // Confirming with no date selected closes the dialog without calling onDailyDateSelected.
        DatePickerDialog(
            onDismissRequest = { showDailyDatePicker = false },
            confirmButton = {
                TextButton(onClick = {
                    datePickerState.selectedDateMillis?.let { onDailyDateSelected(it) }
                    showDailyDatePicker = false
                }) { Text(Strings.ACTION_CONFIRM) }
            },
            dismissButton = {
                TextButton(onClick = { showDailyDatePicker = false }) { Text(Strings.ACTION_CANCEL) }
            }
        ) {
            DatePicker(state = datePickerState)
        }
    }

    if (showDailyRangePicker) {
        // The callback fires only when both ends are picked; with only a start date, confirming
        // just closes the dialog.
        DatePickerDialog(
            onDismissRequest = { showDailyRangePicker = false },
            confirmButton = {
                TextButton(onClick = {
                    val start = dateRangePickerState.selectedStartDateMillis
                    val end = dateRangePickerState.selectedEndDateMillis
                    if (start != null && end != null) {
                        onCustomRangeSelected(start, end)
                    }
                    showDailyRangePicker = false
                }) { Text(Strings.ACTION_CONFIRM) }
            },
            dismissButton = {
                TextButton(onClick = { showDailyRangePicker = false }) { Text(Strings.ACTION_CANCEL) }
            }
        ) {
            // Fixed height gives the range picker a bounded size inside the dialog.
            DateRangePicker(
                state = dateRangePickerState,
                modifier = Modifier.height(500.dp)
            )
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.backgroundLightGrey)
            .padding(16.dp)
            .verticalScroll(rememberScrollState())
    ) {
        val markerContent = uiState.markerContent
        // A null marker list is treated as empty for both the center and the markers.
        val center = calculateCenter(markerContent ?: emptyList())
        val mapMarkers = markerContent?.map { marker ->
            MapMarker(
                id = "",
                coordinates = LatLng(marker.GPS_COORDINATES.latitude, marker.GPS_COORDINATES.longitude),
                title = marker.name,
                subtitle = ""
            )
        }?.toList() ?: emptyList()

        // Inside verticalScroll the column gives children unbounded height, so the map needs a
        // fixed height.
        SpritzMap(
            coordinates = center,
            markers = mapMarkers,
            modifier = Modifier.fillMaxWidth().height(220.dp)
        )

        Spacer(modifier = Modifier.height(16.dp))

        // The picker states are passed down so the detail view reflects the same selection the
        // dialogs edit. The flags stay here, so the dialogs are drawn at this level.
        FieldDataDetailMobile(
            uiState = uiState,
            onFilterSelected = onFilterSelected,
            datePickerState = datePickerState,
            onShowDailyDatePicker = { showDailyDatePicker = true },
            dateRangePickerState = dateRangePickerState,
            onShowDailyRangePicker = { showDailyRangePicker = true },
            onDailyConsumptionRangeSelected = onDailyConsumptionRangeSelected
        )
    }
}
