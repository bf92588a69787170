package cc.pribetia.spritz.feature.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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

// ---------------------------------------------------------------------------
// Web layout – dati meteo, irradiazione, trend del terreno e consumi.
// ---------------------------------------------------------------------------

private val timeFilterOptions = listOf(
    "Ultima ora", "Ultime 16 ore", "Ultimi 7 giorni", "Ultimi 3 mesi",
    "Ultimi 6 mesi", "Ultimo anno", "Giornaliero", "Da..a..",
)

/**
 * Emits its sections as siblings with no wrapping container. How they stack depends on the
 * caller's layout.
 */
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

        // The weighted spacer takes all remaining row width, pushing the filter picker and any
        // date picker to the right edge.
        Spacer(modifier = Modifier.weight(1f))

        // The picker reports the chosen label, and filterForTitle maps it back to a DataFilter. A
        // null result is silently dropped, so every entry in timeFilterOptions must be recognised
        // by filterForTitle or choosing it does nothing. The current choice is shown from
        // selectedFilter.title, so those titles have to match these labels.
        CustomPicker(
            isMobile = true,
            selectedOption = uiState.selectedFilter.title,
            onOptionSelected = { title ->
                filterForTitle(title)?.let(onFilterSelected)
            },
            placeholder = "Ultima ora",
            onDismissRequest = {},
            items = timeFilterOptions,
            iconTint = AppColors.mainOrange,
            backgroundColor = Color.White,
            textColor = Color.White,
        )

        // Only the Daily and Custom filters need an extra date input. The 16 dp gap is emitted
        // together with the picker, so other filters leave no trailing space.
        if (uiState.selectedFilter == DataFilter.DAILY) {
            Spacer(modifier = Modifier.width(16.dp))
            CustomSingleDatePicker(
                isMobile = true,
                datePickerState = singleDatePickerState,
                onShowDatePicker = onShowSingleDateDialog,
            )
        }
        if (uiState.selectedFilter == DataFilter.CUSTOM) {
            Spacer(modifier = Modifier.width(16.dp))
            CustomDateRangePicker(
                isMobile = true,
                rangePickerState = dateRangePickerState,
                onShowDatePicker = onShowRangeDateDialog,
            )
        }
    }
    Spacer(modifier = Modifier.height(16.dp))
    // Each card has weight 1f, so the four cards share equally the width left after the three 8 dp
    // spacers.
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
    IrradiationAndWetnessCard(
        isMobile = true,
        par = uiState.parValue,
        bagnaturaFogliare = uiState.bagnaturaFogliare,
        temperaturaFogliare = uiState.temperaturaFogliare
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

    WaterConsumptionCard(isMobile = true)
    Spacer(modifier = Modifier.height(16.dp))
    // All four CardColors slots are white, including the content colour, so a Text without an
    // explicit colour would render white on white. That is why every Text in these cards sets its
    // own colour.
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
            // A null series shows the placeholder text instead of a chart.
            uiState.consumptionTimeSeries?.let { series ->
                CardChartContent(
                    timeSeries = series,
                    isWebLayout = true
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
    // now is read on every recomposition, but rememberDateRangePickerState uses its initial dates
    // only when the state is first created, so the preset range stays anchored to the first
    // composition. With oneDay = 86,400,000 ms, the start is now minus 15,552,000,000 ms.
    // Multiplying the Int 180 by the Long oneDay yields a Long, so it cannot overflow Int.
    val now = Clock.System.now().toEpochMilliseconds()
    val consumptionRangePickerState = rememberDateRangePickerState(
        initialSelectedStartDateMillis = now - (180 * oneDay),
        initialSelectedEndDateMillis = now,
    )

    // Plain remember keeps the flag only across recompositions. It is not saved across
    // configuration changes.
    var showConsumptionRangeDialog by remember { mutableStateOf(false) }

    if (showConsumptionRangeDialog) {
        // Cancel and an outside tap close the dialog directly. OK passes the range and the close
        // action to confirmDateRangeSelection, so whether the dialog closes on OK is decided
        // there.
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
                    Text("OK")
                }
            },
            dismissButton = {
                TextButton(onClick = { showConsumptionRangeDialog = false }) {
                    Text("Annulla")
                }
            }
        ) {
            // A fixed height bounds the range picker inside the dialog.
            DateRangePicker(
                state = consumptionRangePickerState,
                modifier = Modifier.height(500.dp)
            )
        }
    }

    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Both cards have weight 1f, so they split the row equally after the 16 dp gap.
        Card(
            modifier = Modifier
                .weight(1f)
                .height(450.dp),
            colors = CardColors(Color.White, Color.White, Color.White, Color.White),
        ) {
            // Passes the Card's ColumnScope so the helper can use column-scoped modifiers. Opening
            // the dialog only flips the local flag above.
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
                uiState.productionTimeSeries?.let { series ->
                    CardChartContent(
                        timeSeries = series,
                        isWebLayout = true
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
