/*
 * Draws the dashboard screen and lays it out as a web or a mobile layout, depending on the window
 * size class. DashboardScreen resolves DashboardViewModel from the current Koin scope and collects
 * its uiState. When the class is Expanded it renders DashboardScreenWebContent, and in every other
 * case DashboardScreenMobileContent. Each layout shows a map of the state's markers and then the
 * field details: a time filter, an optional date or range field, weather cards, an irradiation
 * card, three soil trend charts and the consumption cards. Picker states and dialog flags live in
 * local remembered state. Only confirmed date selections travel up through the callbacks that
 * DashboardScreen builds around the view model.
 */
package cc.pribetia.spritz.feature.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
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
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.DateRangePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberDateRangePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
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
import cc.pribetia.spritz.data.MenuItem
import cc.pribetia.spritz.data.calculateCenter
import cc.pribetia.spritz.data.device.Device
import cc.pribetia.spritz.feature.devicetest.TestStatus
import cc.pribetia.spritz.ui.common.CardChartContent
import cc.pribetia.spritz.ui.common.ChartLine
import cc.pribetia.spritz.ui.common.CustomDateRangePicker
import cc.pribetia.spritz.ui.common.CustomPicker
import cc.pribetia.spritz.ui.common.CustomSingleDatePicker
import cc.pribetia.spritz.ui.common.DashboardMeteoCard
import cc.pribetia.spritz.ui.common.IrradiationAndWetnessCard
import cc.pribetia.spritz.ui.common.LatLng
import cc.pribetia.spritz.ui.common.MapMarker
import cc.pribetia.spritz.ui.common.MultiLineChart
import cc.pribetia.spritz.ui.common.SimpleBarChart
import cc.pribetia.spritz.ui.common.SpritzMainContainer
import cc.pribetia.spritz.ui.common.SpritzMap
import cc.pribetia.spritz.ui.common.WaterConsumptionCard
import cc.pribetia.spritz.ui.theme.AppColors
import cc.pribetia.spritz.ui.theme.AppTextStyle
import cc.pribetia.spritz.utils.WindowSizeClass
import cc.pribetia.spritz.utils.formatDateFromMillis
import cc.pribetia.spritz.utils.rememberWindowSizeClass
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import org.koin.compose.currentKoinScope
import spritz.composeapp.generated.resources.Res
import spritz.composeapp.generated.resources.humidity_icon
import spritz.composeapp.generated.resources.pressure_icon
import spritz.composeapp.generated.resources.rain_icon
import spritz.composeapp.generated.resources.sun_icon
import spritz.composeapp.generated.resources.temperature_icon
import spritz.composeapp.generated.resources.uv_icon
import spritz.composeapp.generated.resources.wind_dir_icon
import spritz.composeapp.generated.resources.wind_icon

// ============================================================
// Dashboard-specific components
// ============================================================

private val timeFilterOptions = DataFilter.entries.map { it.title }

/**
 * One fixed color for each field. buildSoilLines pairs each device with the same color, so a field
 * has the same line color in the humidity, conductivity and temperature charts.
 */
private val CampoAColor = Color(0xFFDCA11D)
private val CampoBColor = Color(0xFF944B00)
private val CampoCColor = Color(0xFF9DD1F1)
private val CampoDColor = Color(0xFF8FAB5A)

/**
 * Both CustomPickers work with display titles, so this maps a title back to its DataFilter. It
 * returns the first entry whose title matches, or null when none matches. Callers use ?.let, so an
 * unknown title changes nothing.
 */
private fun filterForTitle(title: String): DataFilter? = DataFilter.entries.find { it.title == title }

// Turns an ISO date ("yyyy-MM-dd..." with optional "T" time part) into a "dd/MM" label;
// returns the input unchanged when it cannot be parsed.
private fun formatDayLabel(isoDate: String): String = try {
    // Splitting on "T" drops the time part, and the remaining "yyyy-MM-dd" string then splits into
    // year, month and day. If there are fewer than three parts, indexing throws and the catch
    // below handles it.
    val datePart = isoDate.split("T")[0]
    val parts = datePart.split("-")
    // Parsing to Int and padding back normalises the field to two digits. A day of "5" becomes
    // "05", and "005" becomes 5 and then "05". A non-numeric part throws NumberFormatException.
    val day = parts[2].toInt().toString().padStart(2, '0')
    val month = parts[1].toInt().toString().padStart(2, '0')
    "$day/$month"
} catch (e: Exception) {
    // Any parse failure falls back to the raw string, so the bar chart still gets a label for that
    // point instead of failing.
    isoDate
}

/**
 * Entry composable for the dashboard. Its Scaffold hosts SpritzMainContainer, which receives the
 * layout-specific content and the menu click handler.
 */
@Composable
fun DashboardScreen(
    menuComponent: MenuComponent,
    menuItem: MenuItem,
    windowSizeClass: WindowSizeClass = rememberWindowSizeClass(),
) {
    val scope = currentKoinScope()
    // remember without keys fetches the view model once, on first composition. Later
    // recompositions keep the same instance even if the Koin scope object changes.
    val dashboardViewModel = remember { scope.get<DashboardViewModel>() }
    // collectAsState turns the view model's uiState into Compose state, so every new state value
    // recomposes the layouts below with fresh data.
    val uiState by dashboardViewModel.uiState.collectAsState()

    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.backgroundGray),
    ) {
        // isWeb uses the same Expanded test as the when below, so the container's web styling and
        // the web content always appear together.
        SpritzMainContainer(
            isWeb = windowSizeClass == WindowSizeClass.Expanded,
            menuItem = menuItem,
            title = "Dashboard",
            subtitle = "Controllo intelligente dei consumi per campi più sostenibili.",
            descriptionTitle = "Panoramica dati",
            descriptionSubtitle = "Vista aggregata dei dati disponibili, utile per il monitoraggio.",
            showButton = true,
            content = {
                when(windowSizeClass) {
                    WindowSizeClass.Expanded -> {
                        // Each callback object is created inside remember keyed on the view model.
                        // The same instances are passed on every recomposition, and they are
                        // rebuilt only if the view model instance changes.
                        DashboardScreenWebContent(
                            uiState = uiState,
                            onFilterSelected = remember(dashboardViewModel) { DashboardFilterSelectedWeb(dashboardViewModel) },
                            onDailyDateSelected = remember(dashboardViewModel) { DailyDateSelectedWeb(dashboardViewModel) },
                            onCustomRangeSelected = remember(dashboardViewModel) { CustomRangeSelectedWeb(dashboardViewModel) },
                            onDailyConsumptionRangeSelected = remember(dashboardViewModel) { DailyConsumptionRangeSelectedWeb(dashboardViewModel) },
                        )
                    }
                    else -> {
                        // The mobile layout gets its own set of callback objects with the same
                        // keying. The same four events therefore reach the view model through
                        // mobile-specific wrappers.
                        DashboardScreenMobileContent(
                            uiState = uiState,
                            onFilterSelected = remember(dashboardViewModel) { DashboardFilterSelectedMobile(dashboardViewModel) },
                            onDailyDateSelected = remember(dashboardViewModel) { DailyDateSelectedMobile(dashboardViewModel) },
                            onCustomRangeSelected = remember(dashboardViewModel) { CustomRangeSelectedMobile(dashboardViewModel) },
                            onDailyConsumptionRangeSelected = remember(dashboardViewModel) { DailyConsumptionRangeSelectedMobile(dashboardViewModel) },
                        )
                    }
                }
            },
            onClickItem = remember(menuComponent){ menuComponent::onClickMenuItem },
            removeContentPadding = true,
        )
    }
}

/** Labels of the date dialogs' buttons. */
internal object Strings {
    /**
     * Shared by every DatePickerDialog in this file, both for the single-date dialogs and for the
     * range dialogs.
     */
    const val ACTION_CONFIRM = "Conferma"
    const val ACTION_CANCEL = "Annulla"
}

/**
 * Web layout. It owns two picker states and two visibility flags, and it draws the matching
 * dialogs above the scrolling column. FieldDataDetailWeb gets the states and the "show" lambdas
 * but never the flags themselves, so only this composable opens or closes these dialogs.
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
    // The initial date is yesterday: now minus 24*60*60*1000 = 86,400,000 ms. That product fits in
    // Int and is widened when subtracted from the Long. The initial value only applies when the
    // state is first created; recompositions keep the existing state.
    val dailyPickerState = rememberDatePickerState(
        initialSelectedDateMillis = Clock.System.now().toEpochMilliseconds() - 24 * 60 * 60 * 1000
    )
    // This flag decides whether the single-date dialog is in the composition. Every way of closing
    // the dialog sets it back to false.
    var showDailyPicker by remember { mutableStateOf(false) }
    val now = Clock.System.now().toEpochMilliseconds()
    // The default range covers the last seven days. 7*24*60*60*1000 = 604,800,000 ms, which is
    // still below Int's maximum of 2,147,483,647. The state is used for the CUSTOM filter's range
    // field.
    val dateRangePickerState = rememberDateRangePickerState(
        initialSelectedStartDateMillis = now - 7 * 24 * 60 * 60 * 1000,
        initialSelectedEndDateMillis = now
    )
    // Visibility flag for the CUSTOM-filter range dialog.
    var showFirstPicker by remember { mutableStateOf(false) }

    if (showDailyPicker) {
        // The remembered lambda keeps one dismiss handler across recompositions while the dialog
        // is showing.
        val onDismiss = remember { {
            showDailyPicker = false
        } }
        val confirmButton: @Composable () -> Unit = {
            val onClick = { dailyPickerState.selectedDateMillis?.let {
                onDailyDateSelected(
                    it
                )
            }
                showDailyPicker = false }
            TextButton(onClick = onClick) { Text(Strings.ACTION_CONFIRM) }
        }
        val dismissButton: @Composable () -> Unit = {
            TextButton(onClick = {
                showDailyPicker = false
            }) { Text(Strings.ACTION_CANCEL) }
        }
        // Dismiss and Cancel only clear the flag, so onDailyDateSelected is never called on those
        // paths.
        DatePickerDialog(
            onDismissRequest = onDismiss,
            confirmButton = confirmButton,
            dismissButton = dismissButton
        ) {
            // This is the same state object that FieldDataDetailWeb passes to its date field.
            // Dates tapped in the dialog stay in that state even after Cancel; only Confirm
            // reports them upward.
            DatePicker(dailyPickerState)
        }
    }


    if (showFirstPicker) {
        val onDismiss = remember { {
            showFirstPicker = false
        } }
        // The range is passed on only when both ends are chosen. The dialog closes either way.
        val confirmButton: @Composable () -> Unit = {
            val onClick = {
                confirmDateRangeSelection(dateRangePickerState, onCustomRangeSelected) { showFirstPicker = false } }
            TextButton(onClick = onClick) { Text(Strings.ACTION_CONFIRM) }
        }
        DatePickerDialog(
            onDismissRequest = onDismiss,
            confirmButton = confirmButton,
            dismissButton = {
                TextButton(onClick = {
                    showFirstPicker = false
                }) { Text(Strings.ACTION_CANCEL) }
            }
        ) {
            // The fixed 500dp height bounds the range picker inside the dialog.
            DateRangePicker(state = dateRangePickerState, modifier = Modifier.height(500.dp))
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
        // markerContent may be null. In that case calculateCenter gets an empty list and the map
        // gets no pins.
        val markers = uiState.markerContent
        val center = calculateCenter(markers ?: emptyList())
        // Each marker becomes a pin at its GPS latitude and longitude, with its name as the title
        // and empty strings for the id and description.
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

        // Both openers are remembered without keys, so FieldDataDetailWeb gets the same lambda
        // instances on every recomposition. They only raise the flags read above.
        val onShowDailyPicker = remember { { showDailyPicker = true } }

        val onShowDateRangePicker = remember { { showFirstPicker = true } }

        // The arguments are positional. onShowDailyPicker and onShowDateRangePicker are both () ->
        // Unit, so swapping them would still compile but would open the wrong dialog.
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

private fun MutableState<Boolean>.readFlag(): Boolean {
    return value
}

private fun MutableState<Boolean>.writeFlag(nextValue: Boolean) {
    value = nextValue
}

private fun MutableState<Boolean>.readRangeFlag(): Boolean {
    return value
}

private fun MutableState<Boolean>.writeRangeFlag(nextValue: Boolean) {
    value = nextValue
}

private fun onDatePickerConfirm(
    dateState: DatePickerState,
    isOpen: MutableState<Boolean>,
    onDateSelected: (Long) -> Unit,
) {
    isOpen.writeFlag(false)
    dateState.selectedDateMillis?.let { onDateSelected(it) }
}

private fun onDateRangePickerConfirm(
    dateState: DateRangePickerState,
    onRangeSelected: (Long, Long) -> Unit,
    isOpen: MutableState<Boolean>,
) {
    isOpen.writeRangeFlag(false)
    val start = dateState.selectedStartDateMillis ?: return
    val end = dateState.selectedEndDateMillis ?: return
    onRangeSelected(start, end)
}

// Mobile layout: the map above the field details, plus the daily date and range picker dialogs.
@Composable
fun DashboardScreenMobileContent(
    uiState: DashboardUiState,
    onFilterSelected: (DataFilter) -> Unit,
    onDailyDateSelected: (Long) -> Unit,
    onCustomRangeSelected: (Long, Long) -> Unit,
    onDailyConsumptionRangeSelected: (Long, Long) -> Unit,
) {
    // Explicit Long literals keep the arithmetic in Long. Yesterday is 86,400,000 ms before now.
    val defaultYesterdayMillis = Clock.System.now().toEpochMilliseconds() - (24L * 60 * 60 * 1000)
    val datePickerState = rememberDatePickerState(initialSelectedDateMillis = defaultYesterdayMillis)
    var showDailyDatePicker by remember { mutableStateOf(false) }
    val now = Clock.System.now().toEpochMilliseconds()
    // The default custom range is the last seven days: 604,800,000 ms before now.
    val weekAgoMillis = now - (7L * 24 * 60 * 60 * 1000)
    val dateRangePickerState = rememberDateRangePickerState(
        initialSelectedStartDateMillis = weekAgoMillis,
        initialSelectedEndDateMillis = now
    )
    var showDailyRangePicker by remember { mutableStateOf(false) }

    // This dialog mirrors the web daily dialog. Confirm reports a non-null selection and then
    // closes; a null selection only closes.
    if (showDailyDatePicker) {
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

    // Range dialog for the CUSTOM filter. Confirm logic is written inline here.
    if (showDailyRangePicker) {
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
        val center = calculateCenter(markerContent ?: emptyList())
        // The marker-to-pin mapping matches the web layout. Only the map height differs: 220dp
        // here, 300dp on web.
        val mapMarkers = markerContent?.map { marker ->
            MapMarker(
                id = "",
                position = LatLng(marker.GPS_COORDINATES.latitude, marker.GPS_COORDINATES.longitude),
                title = marker.name,
                description = ""
            )
        }?.toList() ?: emptyList()

        SpritzMap(
            center = center,
            markers = mapMarkers,
            modifier = Modifier.fillMaxWidth().height(220.dp)
        )

        Spacer(modifier = Modifier.height(16.dp))

        // The show lambdas here are not remembered, so each recomposition passes new instances.
        // They only set the local flags that drive the two dialogs above.
        FieldDataDetailMobile(
            uiState = uiState,
            onFilterSelected = onFilterSelected,
            singleDatePickerState = datePickerState,
            onShowSingleDateDialog = { showDailyDatePicker = true },
            dateRangePickerState = dateRangePickerState,
            onShowRangeDateDialog = { showDailyRangePicker = true },
            onDailyConsumptionRangeSelected = onDailyConsumptionRangeSelected
        )
    }
}

// One chart line per field; fields with fewer than two data points are left out.
@Composable
private fun buildSoilLines(data: Map<Device, SoilTimeSeries>): List<ChartLine> {
    // The order of this list sets the order in which lines are passed to MultiLineChart. The label
    // and color for each device are fixed here.
    val colors =
            listOf(
                    Triple(Device.CAMPO_1, "Campo 1", CampoAColor),
                    Triple(Device.CAMPO_2, "Campo 2", CampoBColor),
                    Triple(Device.CAMPO_3, "Campo 3", CampoCColor),
                    Triple(Device.CAMPO_4, "Campo 4", CampoDColor)
            )

    return colors.mapNotNull { (device, label, color) ->
        val timeSeries = data[device]
        // Example: with data for CAMPO_1 (five points) and CAMPO_3 (one point), only a "Campo 1"
        // line is produced. CAMPO_3 has too few points, and CAMPO_2 and CAMPO_4 have no entry.
        if (timeSeries != null && timeSeries.dataPoints.size >= 2) {
            ChartLine(
                    label = label,
                    dataPoints = timeSeries.dataPoints,
                    timestamps = timeSeries.timestamps,
                    color = color
            )
        } else null
    }
}

/**
 * Card wrapping a multi-line chart of one soil measure across the four fields. When buildSoilLines
 * returns no lines, it shows a gray placeholder instead of the chart.
 */
@Composable
fun SoilTrendChart(title: String, data: Map<Device, SoilTimeSeries>) {
    val lines = buildSoilLines(data)

    // CardColors is given white for all four slots: container, content, disabled container and
    // disabled content.
    Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardColors(Color.White, Color.White, Color.White, Color.White)
    ) {
        Column(modifier = Modifier.padding(16.dp).fillMaxWidth()) {
            Text(text = title, color = AppColors.darkGrey)
            Spacer(modifier = Modifier.height(8.dp))
            // An empty map, or a map in which no field has at least two points, reaches this
            // branch and shows "Nessun dato disponibile".
            if (lines.isNotEmpty()) {
                MultiLineChart(
                        lines = lines,
                        modifier = Modifier.fillMaxWidth().height(350.dp)
                )
            } else {
                Text("Nessun dato disponibile", color = Color.Gray, modifier = Modifier.padding(vertical = 40.dp))
            }
        }
    }
}

/**
 * Emits its children straight into the caller's scrolling Column without a container of its own,
 * so each title, card and spacer stacks vertically in DashboardScreenMobileContent's column.
 */
@Composable
fun FieldDataDetailMobile(
    uiState: DashboardUiState,
    onFilterSelected: (DataFilter) -> Unit,
    // Callback per i date picker
    singleDatePickerState: DatePickerState,
    onShowSingleDateDialog: () -> Unit,
    dateRangePickerState: DateRangePickerState,
    onShowRangeDateDialog: () -> Unit,
    onDailyConsumptionRangeSelected: (startDate: Long, endDate: Long) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(text = "Dati Stazione Meteo", style = AppTextStyle.brownTitle)
        Spacer(modifier = Modifier.height(8.dp))
        // The "updated" subtitle is a fixed string and is not read from uiState.
        Text(
            text = "Aggiornato il --/--/----",
            style = AppTextStyle.graySubtitle
        )
    }
    Spacer(modifier = Modifier.height(16.dp))

    // Filtro principale
    val currentSelectedTitle = uiState.selectedFilter.title
    // The arguments are partly positional: the first false is the mobile flag, and the {} after
    // placeholder is the trailing-icon click handler. The web call passes it by name as
    // onTrailingIconClick.
    CustomPicker(
        false,
        Modifier.fillMaxWidth(),
        value = currentSelectedTitle,
        onValueChange = { newTitle ->
            filterForTitle(newTitle)?.let(onFilterSelected) // Usa ?.let per chiamare solo se non null
        },
        placeholder = "Ultima ora",
        {},
        options = timeFilterOptions,
        containerColor = AppColors.mainOrange,
        textColor = Color.White,
        iconColor = Color.White,
    )

    // selectedFilter holds one value at a time. So at most one of the date field or the range
    // field shows, and any other filter shows neither.
    if (uiState.selectedFilter == DataFilter.DAILY) {
        Spacer(modifier = Modifier.height(8.dp))
        CustomSingleDatePicker(
            false,
            modifier = Modifier.fillMaxWidth(),
            datePickerState = singleDatePickerState,
            onClick = onShowSingleDateDialog
        )
    }

    if (uiState.selectedFilter == DataFilter.CUSTOM) {
        Spacer(modifier = Modifier.height(8.dp))
        CustomDateRangePicker(
            false,
            modifier = Modifier.fillMaxWidth(),
            dateRangePickerState = dateRangePickerState,
            onClick = onShowRangeDateDialog
        )
    }

    // Meteo cards
    Spacer(modifier = Modifier.height(16.dp))
    // Each DashboardMeteoCard pairs two uiState readings with their titles, units and icons. The
    // mobile layout stacks the four cards vertically at full width.
    DashboardMeteoCard(
        modifier = Modifier.fillMaxWidth(),
        topTitle = "Umidità ambientale",
        topValue = uiState.airHumidity,
        topUnit = "%",
        topIcon = Res.drawable.humidity_icon,
        bottomTitle = "Temperatura ambientale",
        bottomValue = uiState.airTemperature,
        bottomUnit = "°C",
        bottomIcon = Res.drawable.temperature_icon
    )
    Spacer(modifier = Modifier.height(8.dp))
    DashboardMeteoCard(
        modifier = Modifier.fillMaxWidth(),
        topTitle = "Velocità del vento",
        topValue = uiState.windSpeed,
        topUnit = "m/s",
        topIcon = Res.drawable.wind_icon,
        bottomTitle = "Direzione del vento",
        bottomValue = uiState.windDirection,
        bottomUnit = "°",
        bottomIcon = Res.drawable.wind_dir_icon
    )
    Spacer(modifier = Modifier.height(8.dp))

    DashboardMeteoCard(
        modifier = Modifier.fillMaxWidth(),
        topTitle = "Luminosità ambientale",
        topValue = uiState.lightIntensity,
        topUnit = "Lux",
        topIcon = Res.drawable.sun_icon,
        bottomTitle = "UV ambientale",
        bottomValue = uiState.uvIndex,
        bottomUnit = "Index",
        bottomIcon = Res.drawable.uv_icon
    )
    Spacer(modifier = Modifier.height(8.dp))
    DashboardMeteoCard(
        modifier = Modifier.fillMaxWidth(),
        topTitle = "Pluviometro ambientale",
        topValue = uiState.rain,
        topUnit = "mm/h",
        topIcon = Res.drawable.rain_icon,
        bottomTitle = "Pressione barometrica",
        bottomValue = uiState.barometricPressure,
        bottomUnit = "Pa",
        bottomIcon = Res.drawable.pressure_icon
    )

    // Solar and leaf card
    Spacer(modifier = Modifier.height(24.dp))
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(text = "Irradiazione solare e bagnatura fogliare", style = AppTextStyle.brownTitle)
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = "Aggiornato il --/--/----",
            style = AppTextStyle.graySubtitle
        )
    }
    Spacer(modifier = Modifier.height(16.dp))
    // Passes the PAR value, leaf wetness and leaf temperature from uiState to the shared card,
    // with isWeb false.
    IrradiationAndWetnessCard(
        false,
        irradiation = uiState.parValue,
        wetness = uiState.bagnaturaFogliare,
        temperature = uiState.temperaturaFogliare
    )

    // Soil card
    Spacer(modifier = Modifier.height(24.dp))
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(text = "Trend Terreno", style = AppTextStyle.brownTitle)
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = "Temperatura, umidità ed EC nei diversi campi",
            style = AppTextStyle.graySubtitle
        )
    }
    Spacer(modifier = Modifier.height(16.dp))
    // The three soil charts use the same device-to-color mapping, so a field's line color matches
    // across humidity, conductivity and temperature.
    SoilTrendChart(
        title = "Umidità",
        data = uiState.soilHumidityData
    )
    Spacer(modifier = Modifier.height(16.dp))
    SoilTrendChart(
        title = "Conducibilità elettrica",
        data = uiState.soilConductivityData
    )
    Spacer(modifier = Modifier.height(16.dp))
    SoilTrendChart(
        title = "Temperatura",
        data = uiState.soilTemperatureData
    )

    // Consumption monitoring
    Spacer(modifier = Modifier.height(24.dp))
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(text = "Monitoraggio consumi", style = AppTextStyle.brownTitle)
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = "Analisi dei consumi di acqua ed energia elettrica",
            style = AppTextStyle.graySubtitle
        )
    }
    Spacer(modifier = Modifier.height(16.dp))
    // The water card is called with only the layout flag. None of this screen's uiState is passed
    // to it.
    WaterConsumptionCard(false)

    Spacer(modifier = Modifier.height(16.dp))
    // Grafico dei consumi energetici
    Card(
        modifier = Modifier.fillMaxWidth().height(350.dp),
        colors = CardColors(
            containerColor = Color.White,
            contentColor = Color.White,
            disabledContainerColor = Color.White,
            disabledContentColor = Color.White
        )
    ) {
        Column(modifier = Modifier.padding(16.dp).fillMaxWidth()) {
            Text(
                text = "Andamento consumo energetico (Wh)",
                color = AppColors.darkGrey
            )
            Spacer(modifier = Modifier.height(8.dp))
            // When consumptionTimeSeries is null, the card shows a placeholder instead of the
            // chart. The chart's background is disabled on mobile.
            if (uiState.consumptionTimeSeries != null) {
                CardChartContent(
                    result = uiState.consumptionTimeSeries,
                    backgroundChartEnabled = false
                )
            } else {
                Text(
                    text = "Nessun dato disponibile",
                    color = Color.Gray,
                    modifier = Modifier.padding(
                        horizontal = 0.dp,
                        vertical = 40.dp
                    )
                )
            }
        }
    }
    Spacer(modifier = Modifier.height(16.dp))

    // 1. Stato per il DateRangePicker, inizializzato sugli ultimi 180 giorni.
    val todayMillis = Clock.System.now().toEpochMilliseconds();
    // This local val shadows the dateRangePickerState parameter. From here to the end of the
    // function, that name refers to the consumption range state. The CUSTOM-filter field above
    // still uses the parameter's state.
    val dateRangePickerState = rememberDateRangePickerState(
        initialSelectedStartDateMillis = todayMillis - (60L * 60L * 24L * 180L * 1000L), // 180 giorni fa
        initialSelectedEndDateMillis = todayMillis
    )

    // 2. Stato per mostrare/nascondere il dialog che contiene il DateRangePicker
    var showDateDialog by remember { mutableStateOf(false) }

    // 3. Dialog per il DateRangePicker
    if (showDateDialog) {
        // Confirm reports the picker's start and end once both are picked, then closes the dialog.
        // Dismissing only closes the dialog: the picker state keeps any new selection, but
        // onDailyConsumptionRangeSelected is not called.
        DatePickerDialog(
            onDismissRequest = { showDateDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmDateRangeSelection(dateRangePickerState, onDailyConsumptionRangeSelected) {
                        showDateDialog = false
                    } }
                ) { Text(Strings.ACTION_CONFIRM) }
            },
            dismissButton = {
                TextButton(onClick = { showDateDialog = false }) { Text(Strings.ACTION_CANCEL) }
            },
            content = {
                DateRangePicker(
                    state = dateRangePickerState,
                    modifier = Modifier.height(500.dp)
                )
            }
        )
    }

    // Fixed-height white card that holds the text button showing the consumption range and opening
    // its dialog.
    Card(
        modifier = Modifier.fillMaxWidth().height(420.dp),
        colors = CardColors(
            containerColor = Color.White,
            contentColor = Color.White,
            disabledContainerColor = Color.White,
            disabledContentColor = Color.White
        )
    ) {
        // Apre il dialog per scegliere l'intervallo dei consumi giornalieri
        Column(modifier = Modifier.padding(16.dp).fillMaxWidth()) {
            // Shows the local range state's dates ("--" for an unset end). The text follows the
            // picker state, so after a dismiss it can differ from the last range passed to the
            // callback.
            TextButton(onClick = { showDateDialog = true }) {
                Text(
                    text = "${dateRangePickerState.selectedStartDateMillis?.formatDateFromMillis() ?: "--"} - ${dateRangePickerState.selectedEndDateMillis?.formatDateFromMillis() ?: "--"}",
                    color = AppColors.darkGrey
                )
            }
        }
    }

    Spacer(modifier = Modifier.height(16.dp))

    // The production chart follows the same null check as the consumption chart, showing a
    // placeholder when productionTimeSeries is null.
    Card(
        modifier = Modifier.fillMaxWidth().height(350.dp),
        colors = CardColors(
            containerColor = Color.White,
            contentColor = Color.White,
            disabledContainerColor = Color.White,
            disabledContentColor = Color.White
        )
    ) {
        Column(modifier = Modifier.padding(16.dp).fillMaxWidth()) {
            Text(
                text = "Andamento produzione energetica (Wh)",
                color = AppColors.darkGrey
            )
            Spacer(modifier = Modifier.height(8.dp))
            if (uiState.productionTimeSeries != null) {
                CardChartContent(
                    result = uiState.productionTimeSeries,
                    backgroundChartEnabled = false
                )
            } else {
                Text(
                    text = "Nessun dato disponibile",
                    color = Color.Gray,
                    modifier = Modifier.padding(
                        horizontal = 0.dp,
                        vertical = 40.dp
                    )
                )
            }
        }
    }

    Spacer(modifier = Modifier.height(16.dp))
}


private inline fun readPickerFlag(state: MutableState<Boolean>): Boolean = state.value

private inline fun writePickerFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Shared confirm handler for the web CUSTOM range dialog, the web consumption dialog and the
 * mobile consumption dialog. Example: with a start chosen and the end still null, onDismiss runs
 * and the dialog closes, but onSelected is not called.
 */
private fun confirmDateRangeSelection(
    state: DateRangePickerState,
    onSelected: (Long, Long) -> Unit,
    onDismiss: () -> Unit,
) {
    // The dialog is dismissed before the selection is read, so it closes even when only one end
    // of the range was picked.
    onDismiss()
    val start = state.selectedStartDateMillis
    val end = state.selectedEndDateMillis
    // Both ends must be non-null before the pair is passed on. The order of start and end is
    // passed exactly as the picker state holds it.
    if (start != null && end != null) {
        onSelected(start, end)
    }
}

/**
 * Content of the web daily consumption card: a title, a range field that opens the dialog, and a
 * bar chart built from dailyConsumptionResult. A successful result whose values are all null gives
 * an empty list, so neither the chart nor the placeholder is drawn.
 */
@Composable
private fun rangeCardContent(
    state: DateRangePickerState,
    uiState: DashboardUiState,
    onShowDialog: () -> Unit,
    scope: ColumnScope,
) {
    Column(
        Modifier.padding(16.dp).fillMaxSize(),
        Arrangement.Top,
        Alignment.Start,
    ) {
        Text(
            "Consumo energetico giornaliero (Wh)",
            color = AppColors.darkGrey,
        )
        Spacer(
            modifier = Modifier.height(
                8.dp
            )
        )
        // 1) Date range picker; opening it raises the dialog flag
        CustomDateRangePicker(
            isWeb = true,
            dateRangePickerState = state,
            onClick = onShowDialog,
        )
        Spacer(
            modifier = Modifier.height(
                8.dp
            )
        )
        // 2) Pair each data point with its timestamp, dropping missing values
        val result = uiState.dailyConsumptionResult
        // Only a non-null result with SUCCESS status is charted. A null result or any other status
        // shows the placeholder.
        if (result != null && result.status == TestStatus.SUCCESS) {
            val vals = result.response?.data?.dataPoints ?: emptyList()
            val timestamps = result.response?.data?.timestamps ?: emptyList()
            // zip stops at the shorter list, and mapNotNull drops null values together with their
            // timestamps, so values and labels stay aligned. Example: values [10, null, 30] with
            // four timestamps [a, b, c, d] become the pairs (10, a) and (30, c).
            val combined = vals.zip(timestamps).mapNotNull { (value, timestamp) -> value?.let { it to timestamp } }

            // Both lists are reversed the same way, so each bar keeps its label while the bar
            // order is flipped from the response order. Example: (10, a), (30, c) become values
            // [30, 10] with labels for c and a.
            val values = combined.map { it.first }.reversed()
            val labels = combined.map { formatDayLabel(it.second) }.reversed()

            // 3) Chart
            if (values.isNotEmpty()) {
                // weight(1f) lets the chart take the column height left over inside the 450dp
                // card, after the title and range field.
                SimpleBarChart(
                    dataPoints = values,
                    labels = labels,
                    barColor = Color(0xFF43A047),
                    unit = " Wh",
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

// ---------------------------------------------------------------------------
// Web layout – dati meteo, irradiazione, trend del terreno e consumi.
// ---------------------------------------------------------------------------


@Composable
fun FieldDataDetailWeb(
    uiState: DashboardUiState,
    onFilterSelected: (DataFilter) -> Unit,
    singleDatePickerState: DatePickerState,
    onShowSingleDateDialog: () -> Unit,
    dateRangePickerState: DateRangePickerState,
    onShowRangeDateDialog: () -> Unit,
    onDailyConsumptionRangeSelected: (Long, Long) -> Unit,
) {
    // Header row: title and subtitle on the left, with the filter picker and any date or range
    // field pushed to the right.
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "Dati Stazione Meteo",
                style = AppTextStyle.brownTitle,
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "Aggiornato il --/--/----",
                style = AppTextStyle.graySubtitle,
            )
        }

        // The weighted spacer absorbs all free width in the row, which right-aligns the picker and
        // the optional date field.
        Spacer(modifier = Modifier.weight(1f))

        CustomPicker(
            isWeb = true,
            value = uiState.selectedFilter.title,
            onValueChange = { title ->
                filterForTitle(title)?.let(onFilterSelected)
            },
            placeholder = "Ultima ora",
            onTrailingIconClick = {},
            options = timeFilterOptions,
            iconColor = Color.White,
            containerColor = AppColors.mainOrange,
            textColor = Color.White,
        )

        // As on mobile, DAILY shows the single-date field and CUSTOM shows the range field. Here
        // they sit beside the picker with a 16dp horizontal gap.
        if (uiState.selectedFilter == DataFilter.DAILY) {
            Spacer(modifier = Modifier.width(16.dp))
            CustomSingleDatePicker(
                isWeb = true,
                datePickerState = singleDatePickerState,
                onClick = onShowSingleDateDialog,
            )
        }
        if (uiState.selectedFilter == DataFilter.CUSTOM) {
            Spacer(modifier = Modifier.width(16.dp))
            CustomDateRangePicker(
                isWeb = true,
                dateRangePickerState = dateRangePickerState,
                onClick = onShowRangeDateDialog,
            )
        }
    }
    Spacer(modifier = Modifier.height(16.dp))
    // Each of the four weather cards has weight(1f), so they share the row width equally,
    // separated by 8dp spacers.
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        DashboardMeteoCard(
            modifier = Modifier.weight(1f),
            topTitle = "Umidità ambientale",
            topValue = uiState.airHumidity,
            topUnit = "%",
            topIcon = Res.drawable.humidity_icon,
            bottomTitle = "Temperatura ambientale",
            bottomValue = uiState.airTemperature,
            bottomUnit = "°C",
            bottomIcon = Res.drawable.temperature_icon,
        )
        Spacer(modifier = Modifier.width(8.dp))
        DashboardMeteoCard(
            modifier = Modifier.weight(1f),
            topTitle = "Velocità del vento",
            topValue = uiState.windSpeed,
            topUnit = "m/s",
            topIcon = Res.drawable.wind_icon,
            bottomTitle = "Direzione del vento",
            bottomValue = uiState.windDirection,
            bottomUnit = "°",
            bottomIcon = Res.drawable.wind_dir_icon,
        )
        Spacer(modifier = Modifier.width(8.dp))
        DashboardMeteoCard(
            modifier = Modifier.weight(1f),
            topTitle = "Luminosità ambientale",
            topValue = uiState.lightIntensity,
            topUnit = "Lux",
            topIcon = Res.drawable.sun_icon,
            bottomTitle = "UV ambientale",
            bottomValue = uiState.uvIndex,
            bottomUnit = "Index",
            bottomIcon = Res.drawable.uv_icon,
        )
        Spacer(modifier = Modifier.width(8.dp))
        DashboardMeteoCard(
            modifier = Modifier.weight(1f),
            topTitle = "Pluviometro ambientale",
            topValue = uiState.rain,
            topUnit = "mm/h",
            topIcon = Res.drawable.rain_icon,
            bottomTitle = "Pressione barometrica",
            bottomValue = uiState.barometricPressure,
            bottomUnit = "Pa",
            bottomIcon = Res.drawable.pressure_icon,
        )
    }

    Spacer(modifier = Modifier.height(24.dp))
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "Irradiazione solare e bagnatura fogliare",
            style = AppTextStyle.brownTitle,
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = "Aggiornato il --/--/----",
            style = AppTextStyle.graySubtitle,
        )
    }
    Spacer(modifier = Modifier.height(16.dp))
    // Same irradiation card as on mobile, called by name with isWeb true.
    IrradiationAndWetnessCard(
        isWeb = true,
        irradiation = uiState.parValue,
        wetness = uiState.bagnaturaFogliare,
        temperature = uiState.temperaturaFogliare
    )

    Spacer(modifier = Modifier.height(24.dp))
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "Trend Terreno",
            style = AppTextStyle.brownTitle,
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = "Temperatura, umidità ed EC nei diversi campi",
            style = AppTextStyle.graySubtitle,
        )
    }
    Spacer(modifier = Modifier.height(16.dp))
    // The soil charts span the full width even on web, stacked one under another like the mobile
    // layout.
    SoilTrendChart(
        title = "Umidità",
        data = uiState.soilHumidityData
    )
    Spacer(modifier = Modifier.height(16.dp))
    SoilTrendChart(
        title = "Conducibilità elettrica",
        data = uiState.soilConductivityData
    )
    Spacer(modifier = Modifier.height(16.dp))
    SoilTrendChart(
        title = "Temperatura",
        data = uiState.soilTemperatureData
    )
    Spacer(modifier = Modifier.height(24.dp))
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "Monitoraggio consumi",
            style = AppTextStyle.brownTitle,
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = "Analisi dei consumi di acqua ed energia elettrica",
            style = AppTextStyle.graySubtitle,
        )
    }
    Spacer(modifier = Modifier.height(16.dp))

    WaterConsumptionCard(isWeb = true)
    Spacer(modifier = Modifier.height(16.dp))
    // On web the consumption chart runs with backgroundChartEnabled true, unlike the mobile
    // layout, inside a 400dp card.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .height(400.dp),
        colors = CardColors(Color.White, Color.White, Color.White, Color.White)
    ) {
        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Andamento consumo energetico (Wh)",
                color = AppColors.darkGrey
            )
            Spacer(Modifier.height(8.dp))
            // let's lambda returns Unit, which is never null, so the ?: run branch runs only when
            // consumptionTimeSeries itself is null.
            uiState.consumptionTimeSeries?.let { series ->
                CardChartContent(
                    result = series,
                    backgroundChartEnabled = true
                )
            } ?: run {
                Text(
                    text = "Nessun dato disponibile",
                    color = Color.Gray,
                    modifier = Modifier.padding(vertical = 40.dp)
                )
            }
        }
    }

    Spacer(modifier = Modifier.height(16.dp))

    // Intervallo iniziale: ultimi 180 giorni
    val oneDay = 24 * 60 * 60 * 1000L
    val now = Clock.System.now().toEpochMilliseconds()
    // This state is separate from the dateRangePickerState parameter, so the daily consumption
    // range and the CUSTOM filter range change independently.
    val consumptionRangePickerState = rememberDateRangePickerState(
        initialSelectedStartDateMillis = now - (180 * oneDay),
        initialSelectedEndDateMillis = now,
    )

    var showConsumptionRangeDialog by remember { mutableStateOf(false) }

    // The consumption dialog is drawn here, not inside rangeCardContent. The card only raises the
    // flag through onShowDialog.
    if (showConsumptionRangeDialog) {
        DatePickerDialog(
            onDismissRequest = { showConsumptionRangeDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    confirmDateRangeSelection(
                        state = consumptionRangePickerState,
                        onSelected = onDailyConsumptionRangeSelected,
                        onDismiss = { showConsumptionRangeDialog = false },
                    )
                }) {
                    Text(Strings.ACTION_CONFIRM)
                }
            },
            dismissButton = {
                TextButton(onClick = { showConsumptionRangeDialog = false }) {
                    Text(Strings.ACTION_CANCEL)
                }
            }
        ) {
            DateRangePicker(
                state = consumptionRangePickerState,
                modifier = Modifier.height(500.dp)
            )
        }
    }

    // The daily consumption card (450dp) and the production card (400dp) share the row width
    // equally. Top alignment lines up their upper edges despite the different heights.
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Card(
            modifier = Modifier
                .weight(1f)
                .height(450.dp),
            colors = CardColors(Color.White, Color.White, Color.White, Color.White),
        ) {
            // The card's content lambda runs with a ColumnScope receiver, which is what this
            // passes as scope. The show lambda only sets the dialog flag declared above.
            rangeCardContent(state = consumptionRangePickerState, uiState = uiState, onShowDialog = { showConsumptionRangeDialog = true }, scope = this)

        }
        Spacer(Modifier.width(16.dp))
        Card(
            modifier = Modifier
                .weight(1f)
                .height(400.dp),
            colors = CardColors(Color.White, Color.White, Color.White, Color.White)
        ) {
            Column(
                modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "Andamento produzione energetica (Wh)",
                    color = AppColors.darkGrey
                )
                Spacer(Modifier.height(8.dp))
                // The same let and ?: run pattern as the consumption card: the placeholder appears
                // only when productionTimeSeries is null.
                uiState.productionTimeSeries?.let { series ->
                    CardChartContent(
                        result = series,
                        backgroundChartEnabled = true
                    )
                } ?: run {
                    Text(
                        text = "Nessun dato disponibile",
                        color = Color.Gray,
                        modifier = Modifier.padding(vertical = 40.dp)
                    )
                }
            }
        }
    }
}
