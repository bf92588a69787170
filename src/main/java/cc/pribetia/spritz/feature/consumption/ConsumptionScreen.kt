/*
 * Draws the consumption page: a filter picker, cards with water and power readings, the power time
 * series and a daily-consumption bar chart. ConsumptionScreen gets ConsumptionViewModel from Koin,
 * collects its three state flows, and hands their values and the view model's handlers to
 * ConsumptionContent. ConsumptionContent holds only UI state, meaning the dialog flags and the
 * picker selections. A confirmed dialog reports its dates through a handler, the view model
 * reloads, and the new flow values recompose the content. Window size chooses side-by-side cards
 * (Expanded) or stacked ones.
 */
package cc.pribetia.spritz.feature.consumption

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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.DateRangePickerState
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cc.pribetia.spritz.MenuComponent
import cc.pribetia.spritz.data.DataFilter
import cc.pribetia.spritz.data.ExportFormat
import cc.pribetia.spritz.data.MenuItem
import cc.pribetia.spritz.feature.devicetest.TestStatus
import cc.pribetia.spritz.feature.devicetest.TimeSeriesTestResult
import cc.pribetia.spritz.ui.common.CardChartContent
import cc.pribetia.spritz.ui.common.CustomDateRangePicker
import cc.pribetia.spritz.ui.common.CustomPicker
import cc.pribetia.spritz.ui.common.CustomSingleDatePicker
import cc.pribetia.spritz.ui.common.LegendWidget
import cc.pribetia.spritz.ui.common.PercentageProgressBar
import cc.pribetia.spritz.ui.common.SensorValueCard
import cc.pribetia.spritz.ui.common.SimpleBarChart
import cc.pribetia.spritz.ui.common.SpritzMainContainer
import cc.pribetia.spritz.ui.theme.AppColors
import cc.pribetia.spritz.ui.theme.AppTextStyle
import cc.pribetia.spritz.utils.WindowSizeClass
import cc.pribetia.spritz.utils.rememberWindowSizeClass
import kotlin.time.Clock
import org.koin.compose.currentKoinScope
import spritz.composeapp.generated.resources.Res
import spritz.composeapp.generated.resources.electricity_icon
import spritz.composeapp.generated.resources.temperature_icon
import spritz.composeapp.generated.resources.water_icon

/** The filters this page offers, in the order the picker lists them. */
private val consumptionFilters = listOf(DataFilter.DAILY, DataFilter.CUSTOM)
/**
 * Milliseconds in a day, 86,400,000; the pickers' default dates are set relative to now with it.
 */
private const val DAY_MILLIS = 24L * 60 * 60 * 1000

@Composable
fun ConsumptionScreen(
    menuComponent: MenuComponent,
    menuItem: MenuItem,
    windowSizeClass: WindowSizeClass? = rememberWindowSizeClass()
) {
    // The view model is fetched from the current Koin scope, and remember keeps the same instance
    // when the screen recomposes.
    val scope = currentKoinScope()
    val viewModel = remember { scope.get<ConsumptionViewModel>() }
    // Each collectAsState subscribes to one flow and recomposes the screen whenever that flow
    // emits.
    val uiState by viewModel.uiState.collectAsState()
    val timeseriesResults by viewModel.timeseriesResults.collectAsState()
    val dailyConsumption by viewModel.dailyConsumptionResult.collectAsState()

    Scaffold(modifier = Modifier.fillMaxSize().background(AppColors.backgroundGray)) {
        // The handlers passed below are wrapped in remember(viewModel), so ConsumptionContent gets
        // the same function objects on each recomposition until the view model changes. Menu
        // clicks go straight to MenuComponent, so navigation is handled outside this screen.
        SpritzMainContainer(
            isWeb = windowSizeClass == WindowSizeClass.Expanded,
            menuItem = menuItem,
            title = menuItem.title,
            subtitle = "Acqua ed energia elettrica dei campi.",
            descriptionTitle = "Monitoraggio consumi",
            descriptionSubtitle = "Analisi dei consumi di acqua ed energia elettrica",
            showButton = false,
            content = {
                // Only Expanded gets the wide layout.
                ConsumptionContent(
                    windowSizeClass == WindowSizeClass.Expanded, uiState, timeseriesResults, dailyConsumption,
                    remember(viewModel) { viewModel::onFilterSelected },
                    remember(viewModel) { viewModel::onDailyDateSelected },
                    remember(viewModel) { viewModel::onCustomRangeSelected },
                    remember(viewModel) { viewModel::onDailyConsumptionRangeSelected },
                    remember(viewModel) { viewModel::exportEnergyProduction },
                    remember(viewModel) { viewModel::exportDailyConsumption },
                )
            },
            onClickItem = { menuComponent.onClickMenuItem(it) },
            removeContentPadding = true
        )
    }
}

/**
 * The wide and the narrow layout: the filter with its day or range, the water and power figures,
 * the power series and the daily bars with their own range. Wide windows put the cards side by
 * side.
 */
@Composable
private fun ConsumptionContent(
    isWeb: Boolean,
    uiState: ConsumptionUiState,
    timeseriesResults: List<TimeSeriesTestResult>,
    dailyConsumption: TimeSeriesTestResult?,
    onFilterSelected: (DataFilter) -> Unit,
    onDailyDateSelected: (Long) -> Unit,
    onCustomRangeSelected: (Long, Long) -> Unit,
    onDailyConsumptionRangeSelected: (Long, Long) -> Unit,
    onExportEnergyProduction: (ExportFormat) -> Unit,
    onExportDailyConsumption: (ExportFormat) -> Unit,
) {
    // now is read on every recomposition, but the remembered picker states below use it only the
    // first time. Later values of now therefore never move dates the user has chosen.
    val now = Clock.System.now().toEpochMilliseconds()
    // The single-day picker defaults to yesterday: now minus 86,400,000 ms.
    val datePickerState = rememberDatePickerState(initialSelectedDateMillis = now - DAY_MILLIS)
    // The filter's custom range defaults to the last seven days: now minus 604,800,000 ms, up to
    // now.
    val rangePickerState = rememberDateRangePickerState(now - 7 * DAY_MILLIS, now)
    // The daily bar chart keeps its own range, defaulting to the last 180 days and separate from
    // the filter's custom range.
    val dailyRangePickerState = rememberDateRangePickerState(now - 180 * DAY_MILLIS, now)
    // There is one flag per dialog, and each dialog clears its own flag on confirm or dismiss.
    var showDatePicker by remember { mutableStateOf(false) }
    var showRangePicker by remember { mutableStateOf(false) }
    var showDailyRangePicker by remember { mutableStateOf(false) }

    // Confirming hides the dialog and reports the day only if one is selected; a null selection is
    // dropped without a callback.
    if (showDatePicker) {
        DatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = {
                TextButton(onClick = {
                    showDatePicker = false
                    datePickerState.selectedDateMillis?.let(onDailyDateSelected)
                }, content = ComposableSingletonsConsumptionScreenKt.confirmLabel)
            },
            dismissButton = {
                TextButton(onClick = { showDatePicker = false }, content = ComposableSingletonsConsumptionScreenKt.cancelLabel)
            }
        ) { DatePicker(state = datePickerState) }
    }
    if (showRangePicker) {
        RangeDialog(rangePickerState, onCustomRangeSelected) { showRangePicker = false }
    }
    // Both range dialogs use RangeDialog but with different states and handlers, so the filter
    // range and the chart range never overwrite each other.
    if (showDailyRangePicker) {
        RangeDialog(dailyRangePickerState, onDailyConsumptionRangeSelected) { showDailyRangePicker = false }
    }

    // verticalScroll comes after padding, so the padding stays fixed around the edges while the
    // content scrolls inside it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.backgroundLightGrey)
            .padding(horizontal = if (isWeb) 40.dp else 16.dp, vertical = 16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // The picker works on titles: onValueChange maps a title back to the first filter with
        // that title, and a title matching none is ignored.
        CustomPicker(
            isWeb = isWeb,
            modifier = if (isWeb) Modifier else Modifier.fillMaxWidth(),
            value = uiState.selectedFilter.title,
            onValueChange = { title -> consumptionFilters.firstOrNull { it.title == title }?.let(onFilterSelected) },
            placeholder = DataFilter.DAILY.title,
            options = consumptionFilters.map { it.title },
            containerColor = AppColors.mainOrange,
            textColor = Color.White,
            iconColor = Color.White
        )
        // Only the control for the selected filter is shown: a single day for DAILY, a range for
        // CUSTOM. A hidden picker keeps its selection because its state is remembered above.
        if (uiState.selectedFilter == DataFilter.DAILY) {
            CustomSingleDatePicker(isWeb = isWeb, datePickerState = datePickerState, onClick = { showDatePicker = true })
        }
        if (uiState.selectedFilter == DataFilter.CUSTOM) {
            CustomDateRangePicker(isWeb = isWeb, dateRangePickerState = rangePickerState, onClick = { showRangePicker = true })
        }

        Text("Consumi idrici", style = AppTextStyle.brownTitle)
        // Each card is a lambda that takes a modifier, so CardRow decides the card's width.
        val waterCards: List<@Composable (Modifier) -> Unit> = listOf(
            { SensorValueCard(isWeb, it, "Flusso cumulativo", value = uiState.cumulativeFlow, measureUnit = "m³", icon = Res.drawable.water_icon, isLoading = uiState.isLoading) },
            { SensorValueCard(isWeb, it, "Temperatura acqua", value = uiState.temperature, measureUnit = "°C", icon = Res.drawable.temperature_icon, isLoading = uiState.isLoading) },
            { BatteryCard(uiState.batteryStatus, it) },
        )
        CardRow(isWeb, waterCards)

        Text("Consumi elettrici", style = AppTextStyle.brownTitle)
        val powerCards: List<@Composable (Modifier) -> Unit> = listOf(
            { SensorValueCard(isWeb, it, "Potenza istantanea", value = uiState.instantPower, measureUnit = "W", icon = Res.drawable.electricity_icon, isLoading = uiState.isLoading) },
            { SensorValueCard(isWeb, it, "Potenza media quartoraria", value = uiState.quartAveragePower, measureUnit = "W", icon = Res.drawable.electricity_icon, isLoading = uiState.isLoading) },
        )
        CardRow(isWeb, powerCards)

        // There is one ChartCard per series, in the order the view model supplies them.
        timeseriesResults.forEachIndexed { index, result ->
            // The last series is the produced energy, the one that can be exported.
            val export = if (index == timeseriesResults.lastIndex) onExportEnergyProduction else null
            ChartCard(result.sensor.displayName, export, ComposableSingletonsConsumptionScreenKt.exportMenuIcon) {
                CardChartContent(result = result, backgroundChartEnabled = isWeb)
            }
        }

        // The daily chart always offers export, whatever data it currently holds.
        ChartCard("Consumo giornaliero (Wh)", onExportDailyConsumption, ComposableSingletonsConsumptionScreenKt.exportMenuIcon) {
            CustomDateRangePicker(isWeb = isWeb, dateRangePickerState = dailyRangePickerState, onClick = { showDailyRangePicker = true })
            Spacer(Modifier.height(8.dp))
            // Points come only from a SUCCESS result, so LOADING, ERROR or a null result show the
            // empty message. zip stops at the shorter list, null values are dropped with their
            // timestamps, and each label is the first ten characters of its timestamp. Example:
            // values [1200, null, 900] with three timestamps give two bars.
            val points = dailyConsumption?.takeIf { it.status == TestStatus.SUCCESS }?.response?.data
                ?.let { data -> data.dataPoints.zip(data.timestamps).mapNotNull { (value, time) -> value?.let { it to time.take(10) } } }
            // This covers both a missing result and a result whose values are all null.
            if (points.isNullOrEmpty()) {
                Text("Nessun dato disponibile", color = Color.Gray, modifier = Modifier.padding(vertical = 40.dp))
            } else {
                SimpleBarChart(
                    dataPoints = points.map { it.first },
                    labels = points.map { it.second },
                    barColor = AppColors.mainGreen,
                    unit = " Wh",
                    modifier = Modifier.fillMaxWidth().height(260.dp)
                )
            }
        }
    }
}

/**
 * A shared range dialog; onDismiss is also called after a confirm, so the caller's flag is always
 * cleared.
 */
@Composable
private fun RangeDialog(state: DateRangePickerState, onSelected: (Long, Long) -> Unit, onDismiss: () -> Unit) {
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                onDismiss()
                val start = state.selectedStartDateMillis
                val end = state.selectedEndDateMillis
                if (start != null && end != null) onSelected(start, end)
            }, content = ComposableSingletonsConsumptionScreenKt.confirmLabel)
        },
        dismissButton = { TextButton(onClick = onDismiss, content = ComposableSingletonsConsumptionScreenKt.cancelLabel) }
    ) { DateRangePicker(state = state, modifier = Modifier.height(500.dp)) }
}

/**
 * In a Row each card gets weight 1f, so n cards split the width equally, for example a third each
 * for the three water cards. In a Column each card takes the full width.
 */
@Composable
private fun CardRow(isWeb: Boolean, cards: List<@Composable (Modifier) -> Unit>) {
    if (isWeb) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) { cards.forEach { it(Modifier.weight(1f)) } }
    } else {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) { cards.forEach { it(Modifier.fillMaxWidth()) } }
    }
}

/** The water meter's battery: its level as a bar when it is a number, else as given. */
@Composable
private fun BatteryCard(batteryStatus: String, modifier: Modifier) {
    // Container and content colors, enabled and disabled, are all white.
    Card(modifier = modifier, colors = CardColors(Color.White, Color.White, Color.White, Color.White)) {
        Column(Modifier.padding(16.dp)) {
            Text("Batteria", style = AppTextStyle.cardGrayLabel)
            Spacer(Modifier.height(8.dp))
            // toFloatOrNull needs the whole string to be a number: "85" becomes 0.85 on the bar,
            // while "85%" or a word fails to parse and is shown as text.
            val level = batteryStatus.toFloatOrNull()
            if (level != null) {
                PercentageProgressBar(progress = level / 100f, modifier = Modifier.fillMaxWidth())
            } else {
                LegendWidget(color = AppColors.mainGreen, value = batteryStatus)
            }
        }
    }
}

/** A titled chart card; with onExport, the "Esporta" icon opens a menu of the export formats. */
@Composable
private fun ChartCard(
    title: String,
    onExport: ((ExportFormat) -> Unit)?,
    exportIcon: @Composable () -> Unit,
    content: @Composable () -> Unit
) {
    // Every chart card has a fixed height of 400dp, whatever its content.
    Card(
        modifier = Modifier.fillMaxWidth().height(400.dp),
        colors = CardColors(Color.White, Color.White, Color.White, Color.White)
    ) {
        Column(Modifier.padding(16.dp).fillMaxWidth()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(title, color = AppColors.darkGrey, modifier = Modifier.weight(1f))
                if (onExport != null) {
                    // expanded is declared inside the if, so a card without onExport keeps no menu
                    // state.
                    var expanded by remember { mutableStateOf(false) }
                    Box {
                        IconButton(onClick = { expanded = true }, content = exportIcon)
                        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                            // The menu has one item per ExportFormat entry, in declaration order;
                            // choosing one closes the menu before calling onExport.
                            ExportFormat.entries.forEach { format ->
                                DropdownMenuItem(text = { Text(format.label) }, onClick = {
                                    expanded = false
                                    onExport(format)
                                })
                            }
                        }
                    }
                }
            }
            Spacer(Modifier.width(8.dp))
            content()
        }
    }
}
