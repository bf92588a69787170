/*
 * Builds the data screen, which shows one chart card per weather-station sensor, with a time
 * filter and a per-sensor export menu. DataScreen gets a DataViewModel from the current Koin scope
 * and collects its uiState and timeseriesResults flows. It then chooses the wide or the compact
 * layout from the window size class. Each layout keeps its own date-picker states and
 * dialog-visibility flags. Confirming a dialog passes the picked epoch millis to the view model,
 * and each SensorChartCard reports the chosen ExportFormat together with its sensor.
 */
package cc.pribetia.spritz.feature.data

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberDateRangePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color.Companion.White
import androidx.compose.ui.unit.dp
import cc.pribetia.spritz.MenuComponent
import cc.pribetia.spritz.data.DataFilter
import cc.pribetia.spritz.data.ExportFormat
import cc.pribetia.spritz.data.MenuItem
import cc.pribetia.spritz.data.device.Device
import cc.pribetia.spritz.data.device.Sensor
import cc.pribetia.spritz.feature.devicetest.TimeSeriesTestResult
import cc.pribetia.spritz.ui.common.CardChartContent
import cc.pribetia.spritz.ui.common.CustomDateRangePicker
import cc.pribetia.spritz.ui.common.CustomPicker
import cc.pribetia.spritz.ui.common.CustomSingleDatePicker
import cc.pribetia.spritz.ui.common.SpritzMainContainer
import cc.pribetia.spritz.ui.theme.AppColors
import cc.pribetia.spritz.utils.WindowSizeClass
import cc.pribetia.spritz.utils.rememberWindowSizeClass
import kotlin.time.Clock
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.currentKoinScope
import spritz.composeapp.generated.resources.*

@Composable
fun DataScreen(
    menuComponent: MenuComponent,
    menuItem: MenuItem,
    windowSizeClass: WindowSizeClass? = rememberWindowSizeClass()
) {
    val scope = currentKoinScope()
    // remember keeps the instance fetched on first composition, so later recompositions reuse it
    // and its flows instead of asking the scope again.
    val viewModel: DataViewModel = remember { scope.get<DataViewModel>() }
    // collectAsState triggers recomposition on each emission; uiState.selectedFilter decides which
    // extra picker the layouts show.
    val uiState by viewModel.uiState.collectAsState()
    val timeseriesResults by viewModel.timeseriesResults.collectAsState()

    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.backgroundGray)
    ) {
        // isWeb is true only for the Expanded class; title and descriptions are fixed Italian
        // strings rather than resources.
        SpritzMainContainer(
            isWeb = (windowSizeClass == WindowSizeClass.Expanded),
            menuItem = menuItem,
            title = "Storici e grafici",
            subtitle = "Consulta l'andamento dei dati e scarica le informazioni filtrate.",
            descriptionTitle = "Analisi dei dati",
            descriptionSubtitle = "Visualizza e filtra i grafici dei parametri ambientali ed esporta i risultati",
            showButton = false,
            content = {
                when (windowSizeClass) {
                    // Only Expanded gets the wide layout; every other class, and a null
                    // windowSizeClass, falls to the mobile branch. Both branches receive the same
                    // view model callbacks.
                    WindowSizeClass.Expanded -> DataScreenWebContent(
                        uiState = uiState,
                        onFilterSelected = viewModel::onFilterSelected,
                        onDailyDateSelected = viewModel::onDailyDateSelected,
                        onCustomRangeSelected = viewModel::onCustomRangeSelected,
                        timeseriesResults = timeseriesResults,
                        onExport = viewModel::exportData,
                    )
                    else -> DataScreenMobileContent(
                        uiState = uiState,
                        onFilterSelected = viewModel::onFilterSelected,
                        onDailyDateSelected = viewModel::onDailyDateSelected,
                        onCustomRangeSelected = viewModel::onCustomRangeSelected,
                        timeseriesResults = timeseriesResults,
                        onExport = viewModel::exportData,
                    )
                }
            },
            onClickItem = {
                menuComponent.onClickMenuItem(it)
            },
            true
        )
    }
}

/**
 * Picker options are the filter titles in enum declaration order, and filterForTitle maps a picked
 * title back to its entry. If two entries shared a title, firstOrNull would return the earlier
 * one. An unknown title gives null, so the picker change is ignored and no filter callback runs.
 */
private val timeFilterOptions = DataFilter.entries.map { it.title }
/**
 * Only this device's sensors get cards, whatever other series the view model emits.
 */
private val device = Device.WEATHER_STATION
private fun filterForTitle(title: String) = DataFilter.entries.firstOrNull { it.title == title }

/**
 * Wide layout. The date-picker and range-picker states plus two dialog flags are created
 * unconditionally at the top, so a selection survives switching the filter away and back. The
 * single date starts at now minus 24*60*60*1000 = 86,400,000 ms, which is this moment yesterday.
 * Filters and pickers sit in one row, followed by a card for each sensor.
 */
@Composable
fun DataScreenWebContent(
    uiState: DataUiState,
    onFilterSelected: (DataFilter) -> Unit,
    onDailyDateSelected: (Long) -> Unit,
    onCustomRangeSelected: (Long, Long) -> Unit,
    timeseriesResults: List<TimeSeriesTestResult>,
    onExport: (Sensor, ExportFormat) -> Unit,
) {
    // --- Single date picker state ---
    val datePickerState = rememberDatePickerState(
    initialSelectedDateMillis = Clock.System.now().toEpochMilliseconds() - 24 * 60 * 60 * 1000
    )
    // Remembered flag that gates the single-date dialog; CustomSingleDatePicker sets it and either
    // dialog button clears it.
    val showStartPicker = remember { mutableStateOf(false) }

    if (showStartPicker.value) {
        // Confirm closes the dialog and forwards selectedDateMillis only if a date is picked.
        // Cancel or dismiss just closes it, so the picker state keeps whatever was tapped while
        // the view model is not told.
        DatePickerDialog(
            onDismissRequest = { showStartPicker.value = false },
            confirmButton = {
                TextButton(onClick = {
                    showStartPicker.value = false
                    datePickerState.selectedDateMillis?.let(onDailyDateSelected)
                }) { Text(text = stringResource(Res.string.ok)) }
            },
            dismissButton = {
                TextButton(onClick = { showStartPicker.value = false }) { Text(text = stringResource(Res.string.cancel)) }
            }
        ) {
            DatePicker(state = datePickerState)
        }
    }
    // --- Date Range Picker state ---
    val today = Clock.System.now().toEpochMilliseconds()
    // The initial range is the last seven days: today minus 604,800,000 ms up to now. That product
    // still fits in Int before widening to Long. The initial values only seed the state when it is
    // first created, so the recomputed today does not reset a later selection.
    val rangePickerState = rememberDateRangePickerState(
    initialSelectedStartDateMillis = today - 7 * 24 * 60 * 60 * 1000,
    initialSelectedEndDateMillis = today
    )
    val showRangePicker = remember { mutableStateOf(false) }

    if (showRangePicker.value) {
        DatePickerDialog(
            onDismissRequest = { showRangePicker.value = false },
            confirmButton = {
                TextButton(onClick = {
                    showRangePicker.value = false
                    val start = rangePickerState.selectedStartDateMillis
                    val end = rangePickerState.selectedEndDateMillis
                    if (start != null && end != null) {
                        // The range is only forwarded when both ends are set; confirming with just
                        // a start date closes the dialog and drops the selection.
                        onCustomRangeSelected(start, end)
                    }
                }) { Text(text = stringResource(Res.string.ok)) }
            },
            dismissButton = {
                TextButton(onClick = { showRangePicker.value = false }) { Text(text = stringResource(Res.string.cancel)) }
            }
        ) {
            // A fixed 500 dp height bounds the range picker's month list inside the dialog.
            DateRangePicker(
                state = rangePickerState,
                modifier = Modifier.height(500.dp)
            )
        }
    }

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
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The weighted spacer takes the leftover row width, pushing the filter and date
            // pickers to the trailing edge.
            Spacer(modifier = Modifier.weight(1f))

            // Shows the current filter from uiState, so the label only changes after the view
            // model updates its state.
            CustomPicker(
                isWeb = true,
                value = uiState.selectedFilter.title,
                onValueChange = { title -> filterForTitle(title)?.let { onFilterSelected(it) } },
                placeholder = "Ultim'ora",
                onTrailingIconClick = {},
                options = timeFilterOptions,
                containerColor = AppColors.mainOrange,
                textColor = White,
                iconColor = White
            )

            // DAILY adds the single-date field, which opens the dialog above when clicked.
            if (uiState.selectedFilter == DataFilter.DAILY) {
                Spacer(modifier = Modifier.width(16.dp))
                CustomSingleDatePicker(
                    isWeb = true,
                    datePickerState = datePickerState,
                    onClick = { showStartPicker.value = true }
                )
            }

            // CUSTOM adds the range field instead; any other filter shows neither extra picker.
            if (uiState.selectedFilter == DataFilter.CUSTOM) {
                Spacer(modifier = Modifier.width(16.dp))
                CustomDateRangePicker(
                    isWeb = true,
                    dateRangePickerState = rangePickerState,
                    onClick = { showRangePicker.value = true }
                )
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Cards follow the device's sensor order. A sensor with no matching series gets a null
        // result, so its card shows the header and export menu without a chart.
        for (sensor in device.sensors) {
            val result = timeseriesResults.firstOrNull { it.sensor == sensor }
            SensorChartCard(
                sensorName = sensor.displayName,
                result = result,
                onExport = { format -> onExport(sensor, format) }
            )
            Spacer(modifier = Modifier.height(8.dp))
        }
    }
}

/**
 * Compact layout with the same state, dialogs and callbacks as the wide one. The difference is
 * that filter and date fields are stacked full-width in one column with 8 dp gaps and 16 dp
 * padding, instead of being right-aligned in a row.
 */
@Composable
fun DataScreenMobileContent(
    uiState: DataUiState,
    onFilterSelected: (DataFilter) -> Unit,
    onDailyDateSelected: (Long) -> Unit,
    onCustomRangeSelected: (Long, Long) -> Unit,
    timeseriesResults: List<TimeSeriesTestResult>,
    onExport: (Sensor, ExportFormat) -> Unit,
) {
    // --- Single date picker state ---
    val datePickerState = rememberDatePickerState(
        initialSelectedDateMillis = Clock.System.now().toEpochMilliseconds() - 24 * 60 * 60 * 1000
    )
    // Same role as in the wide layout: a remembered flag gates the single-date dialog.
    val showStartPicker = remember { mutableStateOf(false) }

    if (showStartPicker.value) {
        DatePickerDialog(
            onDismissRequest = { showStartPicker.value = false },
            confirmButton = {
                TextButton(onClick = {
                    showStartPicker.value = false
                    datePickerState.selectedDateMillis?.let(onDailyDateSelected)
                }) { Text(text = stringResource(Res.string.ok)) }
            },
            dismissButton = {
                TextButton(onClick = { showStartPicker.value = false }) { Text(text = stringResource(Res.string.cancel)) }
            }
        ) {
            DatePicker(state = datePickerState)
        }
    }

    // --- Date Range Picker state ---
    val today = Clock.System.now().toEpochMilliseconds()
    val rangePickerState = rememberDateRangePickerState(
        initialSelectedStartDateMillis = today - 7 * 24 * 60 * 60 * 1000,
        initialSelectedEndDateMillis = today
    )
    val showRangePicker = remember { mutableStateOf(false) }

    if (showRangePicker.value) {
        DatePickerDialog(
            onDismissRequest = { showRangePicker.value = false },
            confirmButton = {
                TextButton(onClick = {
                    showRangePicker.value = false
                    val start = rangePickerState.selectedStartDateMillis
                    val end = rangePickerState.selectedEndDateMillis
                    if (start != null && end != null) {
                        // As in the wide layout, the callback runs only when both start and end
                        // are picked.
                        onCustomRangeSelected(start, end)
                    }
                }) { Text(text = stringResource(Res.string.ok)) }
            },
            dismissButton = {
                TextButton(onClick = { showRangePicker.value = false }) { Text(text = stringResource(Res.string.cancel)) }
            }
        ) {
            DateRangePicker(
                state = rangePickerState,
                modifier = Modifier.height(500.dp)
            )
        }
    }

    // The whole column scrolls, so every sensor card stays reachable on short screens despite each
    // card's fixed height.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.backgroundLightGrey)
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        CustomPicker(
            isWeb = false,
            modifier = Modifier.fillMaxWidth(),
            value = uiState.selectedFilter.title,
            onValueChange = { title -> filterForTitle(title)?.let { onFilterSelected(it) } },
            placeholder = "Ultim'ora",
            onTrailingIconClick = {},
            options = timeFilterOptions,
            containerColor = AppColors.mainOrange,
            textColor = White,
            iconColor = White
        )

        if (uiState.selectedFilter == DataFilter.DAILY) {
            Spacer(modifier = Modifier.height(8.dp))
            CustomSingleDatePicker(
                isWeb = false,
                modifier = Modifier.fillMaxWidth(),
                datePickerState = datePickerState,
                onClick = { showStartPicker.value = true }
            )
        }

        if (uiState.selectedFilter == DataFilter.CUSTOM) {
            Spacer(modifier = Modifier.height(8.dp))
            CustomDateRangePicker(
                isWeb = false,
                modifier = Modifier.fillMaxWidth(),
                dateRangePickerState = rangePickerState,
                onClick = { showRangePicker.value = true }
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        for (sensor in device.sensors) {
            // Matches each series to a sensor by equality; if several results share a sensor, only
            // the first in the list is shown.
            val result = timeseriesResults.firstOrNull { it.sensor == sensor }
            SensorChartCard(
                sensorName = sensor.displayName,
                result = result,
                onExport = { format -> onExport(sensor, format) }
            )
            Spacer(modifier = Modifier.height(8.dp))
        }
    }
}

/**
 * One fixed-height card holding a sensor name, a download icon that opens a format menu, and the
 * chart when data exists. The menu's open state is local to each card.
 */
@Composable
private fun SensorChartCard(
    sensorName: String,
    result: TimeSeriesTestResult?,
    onExport: (ExportFormat) -> Unit,
) {
    val menuExpanded = remember { mutableStateOf(false) }

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .height(350.dp),
        colors = CardColors(
            containerColor = White,
            contentColor = White,
            disabledContainerColor = White,
            disabledContentColor = White
        )
    ) {
        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // weight(1f) lets the name take the remaining width so the download icon stays at
                // the row's end.
                Text(
                    text = sensorName,
                    modifier = Modifier.weight(1f),
                    color = AppColors.darkGrey
                )

                // Wrapping the button and menu in one Box anchors the dropdown to the icon's
                // position.
                Box(contentAlignment = Alignment.TopStart) {
                    IconButton(
                        onClick = { menuExpanded.value = true },
                        modifier = Modifier.size(24.dp)
                    ) {
                        Icon(
                            painter = painterResource(Res.drawable.ic_download),
                            contentDescription = "Scarica",
                            tint = AppColors.darkOrange
                        )
                    }

                    DropdownMenu(
                        expanded = menuExpanded.value,
                        onDismissRequest = { menuExpanded.value = false }
                    ) {
                        // Lists every ExportFormat in declaration order. Picking one closes the
                        // menu first and then reports the format, which the caller pairs with this
                        // card's sensor.
                        ExportFormat.entries.forEach { format ->
                            DropdownMenuItem(
                                text = { Text(format.label) },
                                onClick = {
                                    menuExpanded.value = false
                                    onExport(format)
                                }
                            )
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(8.dp))

            // With a null result the area below the header stays empty; no placeholder or loading
            // indicator is drawn.
            if (result != null) {
                CardChartContent(result, false)
            }
        }
    }
}
