package cc.pribetia.spritz.feature.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.DateRangePickerState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import cc.pribetia.spritz.ui.common.CardChartContent
import cc.pribetia.spritz.ui.common.CustomDateRangePicker
import cc.pribetia.spritz.ui.common.CustomPicker
import cc.pribetia.spritz.ui.common.CustomSingleDatePicker
import cc.pribetia.spritz.ui.common.DashboardMeteoCard
import cc.pribetia.spritz.ui.common.IrradiationAndWetnessCard
import cc.pribetia.spritz.ui.common.WaterConsumptionCard
import cc.pribetia.spritz.ui.theme.AppColors
import cc.pribetia.spritz.ui.theme.AppTextStyle
import kotlin.time.Clock
import spritz.composeapp.generated.resources.Res
import spritz.composeapp.generated.resources.humidity_icon
import spritz.composeapp.generated.resources.pressure_icon
import spritz.composeapp.generated.resources.rain_icon
import spritz.composeapp.generated.resources.sun_icon
import spritz.composeapp.generated.resources.temperature_icon
import spritz.composeapp.generated.resources.uv_icon
import spritz.composeapp.generated.resources.wind_dir_icon
import spritz.composeapp.generated.resources.wind_icon

/**
 * Emits its sections as siblings with no wrapping container, so the caller's layout decides how
 * they stack and scroll. The caller owns the filter and date-picker states and the dialogs behind
 * the show callbacks. Only the daily-consumption range further down keeps its own state here.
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
    onDailyConsumptionRangeSelected: (startDate: Long?, endDate: Long?) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(text = "Dati Stazione Meteo", style = AppTextStyle.brownTitle)
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = "Aggiornato il --/--/----",
            style = AppTextStyle.graySubtitle
        )
    }
    Spacer(modifier = Modifier.height(16.dp))

    // Filtro principale
    val currentSelectedTitle = uiState.selectedFilter.title
    // The picker works on titles, not filters. A title that filterForTitle maps to null is dropped
    // without calling onFilterSelected, so the entries in timeFilterOptions must stay in step with
    // that mapping.
    CustomPicker(
        false,
        Modifier.fillMaxWidth(),
        initialSelection = currentSelectedTitle,
        onSelectionChange = { newTitle ->
            filterForTitle(newTitle)?.let(onFilterSelected) // Usa ?.let per chiamare solo se non null
        },
        placeholder = "Ultima ora",
        {},
        options = timeFilterOptions,
        backgroundColor = AppColors.mainOrange,
        textColor = Color.White,
        iconTint = Color.White,
    )

    // Only DAILY adds the single-date picker and only CUSTOM adds the range picker. Every other
    // filter shows neither.
    if (uiState.selectedFilter == DataFilter.DAILY) {
        Spacer(modifier = Modifier.height(8.dp))
        CustomSingleDatePicker(
            false,
            modifier = Modifier.fillMaxWidth(),
            datePickerState = singleDatePickerState,
            onShowDialog = onShowSingleDateDialog
        )
    }

    if (uiState.selectedFilter == DataFilter.CUSTOM) {
        Spacer(modifier = Modifier.height(8.dp))
        CustomDateRangePicker(
            false,
            modifier = Modifier.fillMaxWidth(),
            dateRangePickerState = dateRangePickerState,
            onShowDialog = onShowRangeDateDialog
        )
    }

    // Meteo cards
    Spacer(modifier = Modifier.height(16.dp))
    DashboardMeteoCard(
        modifier = Modifier.fillMaxWidth(),
        textLabel1 = "Umidità ambientale",
        value1 = uiState.airHumidity,
        unit1 = "%",
        iconResId = Res.drawable.humidity_icon,
        textLabel2 = "Temperatura ambientale",
        value2 = uiState.airTemperature,
        unit2 = "°C",
        icon2ResId = Res.drawable.temperature_icon
    )
    Spacer(modifier = Modifier.height(8.dp))
    DashboardMeteoCard(
        modifier = Modifier.fillMaxWidth(),
        textLabel1 = "Velocità del vento",
        value1 = uiState.windSpeed,
        unit1 = "m/s",
        iconResId = Res.drawable.wind_icon,
        textLabel2 = "Direzione del vento",
        value2 = uiState.windDirection,
        unit2 = "°",
        icon2ResId = Res.drawable.wind_dir_icon
    )
    Spacer(modifier = Modifier.height(8.dp))

    DashboardMeteoCard(
        modifier = Modifier.fillMaxWidth(),
        textLabel1 = "Luminosità ambientale",
        value1 = uiState.lightIntensity,
        unit1 = "Lux",
        iconResId = Res.drawable.sun_icon,
        textLabel2 = "UV ambientale",
        value2 = uiState.uvIndex,
        unit2 = "Index",
        icon2ResId = Res.drawable.uv_icon
    )
    Spacer(modifier = Modifier.height(8.dp))
    DashboardMeteoCard(
        modifier = Modifier.fillMaxWidth(),
        textLabel1 = "Pluviometro ambientale",
        value1 = uiState.rain,
        unit1 = "mm/h",
        iconResId = Res.drawable.rain_icon,
        textLabel2 = "Pressione barometrica",
        value2 = uiState.barometricPressure,
        unit2 = "Pa",
        icon2ResId = Res.drawable.pressure_icon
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
    SoilTrendChart(
        title = "Umidità",
        timeSeriesMap = uiState.soilHumidityData
    )
    Spacer(modifier = Modifier.height(16.dp))
    SoilTrendChart(
        title = "Conducibilità elettrica",
        timeSeriesMap = uiState.soilConductivityData
    )
    Spacer(modifier = Modifier.height(16.dp))
    SoilTrendChart(
        title = "Temperatura",
        timeSeriesMap = uiState.soilTemperatureData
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
            // A null series shows a placeholder instead of the chart, so CardChartContent is only
            // ever called with a non-null series.
            if (uiState.consumptionTimeSeries != null) {
                CardChartContent(
                    data = uiState.consumptionTimeSeries,
                    isEnergyChart = false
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
    // This local state shadows the dateRangePickerState parameter. From here on the name refers to
    // the consumption range, while the CUSTOM picker above keeps using the caller's state.
    // todayMillis is read again on every recomposition, but the initial selection is applied only
    // when the state is first created. 180 days = 60 × 60 × 24 × 180 × 1000 = 15,552,000,000 ms,
    // which is beyond the Int range and needs the Long literals.
    val dateRangePickerState = rememberDateRangePickerState(
        initialSelectedStartDateMillis = todayMillis - (60L * 60L * 24L * 180L * 1000L), // 180 giorni fa
        initialSelectedEndDateMillis = todayMillis
    )

    // 2. Stato per mostrare/nascondere il dialog che contiene il DateRangePicker
    var showDateDialog by remember { mutableStateOf(false) }

    // 3. Dialog per il DateRangePicker
    if (showDateDialog) {
        // Confirm reports the picker's current start and end, then closes the dialog. Either value
        // can be null, and the end stays null until a second date is picked. Dismissing only
        // closes the dialog: the picker state keeps any new selection, but
        // onDailyConsumptionRangeSelected is not called.
        DatePickerDialog(
            onDismissRequest = { showDateDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        onDailyConsumptionRangeSelected(
                            dateRangePickerState.selectedStartDateMillis,
                            dateRangePickerState.selectedEndDateMillis
                        )
                        showDateDialog = false
                    }
                ) {}
            },
            dismissButton = {
                TextButton(onClick = { showDateDialog = false }) {}
            },
            content = {
                DateRangePicker(
                    state = dateRangePickerState,
                    modifier = Modifier.height(500.dp)
                )
            }
        )
    }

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
            // Shows raw epoch milliseconds from the local range state, and the string template
            // prints "null" for an unset end. The text follows the picker state, so after a
            // dismiss it can differ from the last range passed to the callback.
            TextButton(onClick = { showDateDialog = true }) {
                Text(
                    text = "${dateRangePickerState.selectedStartDateMillis} - ${dateRangePickerState.selectedEndDateMillis}",
                    color = AppColors.darkGrey
                )
            }
        }
    }

    Spacer(modifier = Modifier.height(16.dp))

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
            // Same null handling as the consumption chart: a placeholder text replaces the chart
            // when there is no series.
            if (uiState.productionTimeSeries != null) {
                CardChartContent(
                    data = uiState.productionTimeSeries,
                    isEnergyChart = false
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

/**
 * List order is the order shown in the picker. The first entry matches the picker's placeholder
 * text.
 */
internal val timeFilterOptions = listOf("Ultima ora", "Ultime 24 ore", "Giornaliero", "Personalizzato")
