package cc.pribetia.spritz.feature.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.ui.unit.dp
import cc.pribetia.spritz.data.DataFilter
import cc.pribetia.spritz.data.calculateCenter
import cc.pribetia.spritz.ui.common.LatLng
import cc.pribetia.spritz.ui.common.MapMarker
import cc.pribetia.spritz.ui.common.SpritzMap
import cc.pribetia.spritz.ui.theme.AppColors
import kotlin.time.Clock
import kotlin.time.ExperimentalTime

/**
 * The opt-ins cover the Material3 date pickers and kotlin.time.Clock.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalTime::class)
@Composable
fun DashboardScreenWebContent(
    uiState: DashboardUiState,
    onFilterSelected: (DataFilter) -> Unit,
    onDailyDateSelected: (Long) -> Unit,
    onCustomRangeSelected: (Long, Long) -> Unit,
    onDailyConsumptionRangeSelected: (Long, Long) -> Unit
) {
    // The default selection is exactly 24 hours before now (86,400,000 ms). It is applied only
    // when the state is first remembered.
    val dailyPickerState = rememberDatePickerState(
        initialSelectedDateMillis = Clock.System.now().toEpochMilliseconds() - 24 * 60 * 60 * 1000
    )
    var showDailyPicker by remember { mutableStateOf(false) }
    val now = Clock.System.now().toEpochMilliseconds()
    // `now` is read on every recomposition, but the range state keeps only the first-composition
    // values. The default range is the last seven days: 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms,
    // which still fits in Int before being subtracted from the Long.
    val dateRangePickerState = rememberDateRangePickerState(
        initialSelectedStartDateMillis = now - 7 * 24 * 60 * 60 * 1000,
        initialSelectedEndDateMillis = now
    )
    var showFirstPicker by remember { mutableStateOf(false) }

    if (showDailyPicker) {
        val onDismiss = remember { {
            showDailyPicker = false
        } }
        // Without a selected date, confirming only closes the dialog and does not call
        // onDailyDateSelected.
        val confirmButton: @Composable () -> Unit = {
            val onClick = { dailyPickerState.selectedDateMillis?.let {
                onDailyDateSelected(
                    it
                )
            }
                showDailyPicker = false }
            TextButton(onClick = onClick) { }
        }
        val dismissButton: @Composable () -> Unit = {
            TextButton(onClick = {
                showDailyPicker = false
            }) { }
        }
        DatePickerDialog(
            onDismissRequest = onDismiss,
            confirmButton = confirmButton,
            dismissButton = dismissButton
        ) {
            DatePicker(dailyPickerState)
        }
    }


    if (showFirstPicker) {
        val onDismiss = remember { {
            showFirstPicker = false
        } }
        // If either end of the range is not chosen, that end is passed on as 0. The dialog closes
        // either way.
        val confirmButton: @Composable () -> Unit = {
            val onClick = { onCustomRangeSelected(
                dateRangePickerState.selectedStartDateMillis ?: 0,
                dateRangePickerState.selectedEndDateMillis ?: 0
            )
                showFirstPicker = false }
            TextButton(onClick = onClick) { }
        }
        DatePickerDialog(
            onDismissRequest = onDismiss,
            confirmButton = confirmButton,
            dismissButton = {
                TextButton(onClick = {
                    showFirstPicker = false
                }) { }
            }
        ) {
            DateRangePicker(state = dateRangePickerState, modifier = Modifier.height(500.dp))
        }
    }



    // Padding comes before verticalScroll, so the margins stay fixed while the content scrolls
    // inside them.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.backgroundLightGrey)
            .padding(horizontal = 40.dp, vertical = 16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val markers = uiState.markerContent
        // Null markers count as an empty list both for the center and for the pins.
        val center = (markers ?: emptyList()).calculateCenter()
        val mapPoints = markers?.map {
            MapMarker(
                "",
                LatLng(it.GPS_COORDINATES.latitude, it.GPS_COORDINATES.longitude),
                it.name,
                ""
            )
        }?.toList() ?: emptyList()
        SpritzMap(
            modifier = Modifier.fillMaxWidth().height(300.dp),
            center = center,
            markers = mapPoints
        )
        Spacer(modifier = Modifier.height(16.dp))

        // Remembered lambdas keep the same instance across recompositions, so FieldDataDetailWeb
        // is not handed a new callback each time.
        val onShowDailyPicker = remember { { showDailyPicker = true } }

        val onShowDateRangePicker = remember { { showFirstPicker = true } }

        FieldDataDetailWeb(
            uiState,
            onFilterSelected,
            dailyPickerState,
            onShowDailyPicker,
            dateRangePickerState,
            onShowDateRangePicker,
            onDailyConsumptionRangeSelected
        )
    }
}
