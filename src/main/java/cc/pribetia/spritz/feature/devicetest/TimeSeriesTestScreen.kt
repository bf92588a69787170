/*
 * Runs a time-series API test over every device and sensor and shows the results. The screen
 * builds a TimeSeriesTestViewModel around the injected ApiRepository and collects its results and
 * isRunning streams as Compose state. It passes both into TimeSeriesTestContent, whose button
 * starts viewModel.runAllTests. TimeSeriesTestContent shows a status summary, then one card per
 * device that has results, and each card holds one TimeSeriesSensorRow per result. Every
 * composable below the screen only reads the list it is given, so all new data has to arrive
 * through the view model's state.
 */
package cc.pribetia.spritz.feature.devicetest

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.pribetia.spritz.data.MenuItem
import cc.pribetia.spritz.data.device.Device
import cc.pribetia.spritz.repository.ApiRepository
import cc.pribetia.spritz.ui.common.SpritzMainContainer
import cc.pribetia.spritz.ui.theme.AppColors
import cc.pribetia.spritz.utils.WindowSizeClass
import cc.pribetia.spritz.utils.rememberWindowSizeClass
import org.koin.compose.koinInject

@Composable
fun TimeSeriesTestScreen(windowSizeClass: WindowSizeClass? = rememberWindowSizeClass()) {
    val apiRepository = koinInject<ApiRepository>()
    // remember has no keys, so the same view model is kept across recompositions for as long as
    // this composable stays in the composition. Leaving and re-entering the composition creates a
    // new one.
    val viewModel = remember { TimeSeriesTestViewModel(apiRepository) }

    // Calling collectAsState with no initial value only compiles for a StateFlow, so both values
    // are always defined. Each new emission recomposes the readers of .value.
    val results = viewModel.results.collectAsState()
    val isRunning = viewModel.isRunning.collectAsState()

    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.backgroundGray)
    ) {
        // A null size class counts as not expanded.
        val expanded = windowSizeClass == WindowSizeClass.Expanded
        // Menu selection is ignored on this screen. The lambda is remembered so the container gets
        // the same instance on every recomposition.
        val navSelected: (MenuItem) -> Unit = remember {
            { menuItem: MenuItem -> }
        }

        SpritzMainContainer(
            expanded,
            MenuItem.DATA,
            "Test Time Series",
            "Verifica le time series per tutti i dispositivi e sensori.",
            "Test API Time Series",
            "Prova tutti i device e sensori con una chiamata time series ciascuno",
            false,
            {
                // The state values are read inside this lambda, so a change recomposes only the
                // content and not the whole Scaffold.
                TimeSeriesTestContent(
                    results = results.value,
                    isRunning = isRunning.value,
                    onRunTests = remember(viewModel) { { viewModel.runAllTests() } }
                )
            },
            navSelected,
            true
        )
    }
}

@Composable
fun TimeSeriesTestContent(
    results: List<TimeSeriesTestResult>,
    isRunning: Boolean,
    onRunTests: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.backgroundLightGrey)
            .padding(horizontal = 24.dp, vertical = 16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Disabling while isRunning stops the button from starting a second run before the current
        // one reports completion.
        Button(
            onClick = onRunTests,
            modifier = Modifier.fillMaxWidth(),
            enabled = !isRunning,
            colors = ButtonDefaults.buttonColors(containerColor = AppColors.mainGreen)
        ) {
            if (isRunning) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = Color.White,
                    strokeWidth = 2.dp
                )
                Spacer(modifier = Modifier.width(8.dp))
            }
            Text(text = if (isRunning) "Test in corso..." else "Avvia test Time Series per tutti i dispositivi")
        }

        // Before the first result exists, only the button is shown.
        if (results.isNotEmpty()) {
            Spacer(modifier = Modifier.height(16.dp))
            TimeSeriesTestSummary(results = results)
            Spacer(modifier = Modifier.height(16.dp))

            // Cards follow the declaration order of Device.entries, not the order of the results,
            // and devices with no results get no card. Each device filters the whole list, so the
            // work grows with devices times results.
            Device.entries.forEach { device ->
                val deviceResults = results.filter { it.device == device }
                if (deviceResults.isNotEmpty()) {
                    TimeSeriesDeviceCard(device = device, results = deviceResults)
                    Spacer(modifier = Modifier.height(12.dp))
                }
            }
        }
    }
}

@Composable
fun TimeSeriesTestSummary(results: List<TimeSeriesTestResult>) {
    val successCount = results.count { it.status == TestStatus.SUCCESS }
    val errorCount = results.count { it.status == TestStatus.ERROR }
    // LOADING and PENDING are both shown as waiting. For example, 3 SUCCESS, 1 ERROR and 1 LOADING
    // display as Totale 5, OK 3, Errori 1, In attesa 1.
    val pendingCount = results.count { it.status == TestStatus.PENDING || it.status == TestStatus.LOADING }

    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            SummaryItem("Totale", "${results.size}", AppColors.darkGrey)
            SummaryItem("OK", "$successCount", Color(0xFF2E7D32))
            SummaryItem("Errori", "$errorCount", Color(0xFFC62828))
            SummaryItem("In attesa", "$pendingCount", Color(0xFFF57F17))
        }
    }
}

@Composable
fun TimeSeriesDeviceCard(
    device: Device,
    results: List<TimeSeriesTestResult>
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = device.displayName,
                style = TextStyle(color = AppColors.darkGrey, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            )
            Text(
                text = "ID: ${device.akenzaId}",
                style = TextStyle(color = AppColors.lightGrey, fontSize = 11.sp)
            )

            Spacer(modifier = Modifier.height(12.dp))

            // filter keeps list order, so sensor rows appear in the order the view model stored
            // them.
            results.forEach { result ->
                TimeSeriesSensorRow(result = result)
                Spacer(modifier = Modifier.height(10.dp))
            }
        }
    }
}

@Composable
fun TimeSeriesSensorRow(result: TimeSeriesTestResult) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Only SUCCESS draws content. Every other status leaves an empty column that still takes
        // up its 24dp padding.
        when (result.status) {

            TestStatus.SUCCESS -> {
                val dataPoints = result.response?.data?.dataPoints ?: emptyList()
                val timestamps: List<String> = result.response?.data?.timestamps ?: emptyList()

                // zip stops at the shorter list, and mapNotNull drops each null value together
                // with its timestamp, so values and labels stay aligned. For example, values [1.0,
                // null, 3.0, 4.0] with timestamps [a, b, c] give data [1.0, 3.0] and dates [a, c].
                val chartData = dataPoints.zip(timestamps).mapNotNull { (value, ts) ->
                    value?.let { it to ts }
                }
                val data = chartData.map { it.first }
                val dates = chartData.map { it.second }

                // A line needs at least two points. With exactly one point, neither branch runs
                // and the row shows nothing.
                if (data.size >= 2) {
                    Column(
                        // A fixed height: the weights below split it, which a scrolling parent can't.
                        modifier = Modifier.height(200.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // Weights share the height left after unweighted children. Here that is
                        // 200 − 8 = 192dp, so the chart gets about 172.8dp and the legend row
                        // about 19.2dp.
                        SimpleLineChart(
                            dataPoints = data,
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(0.9f),
                            lineColor = result.sensor.color,
                            labels = dates,
                        )

                        Spacer(modifier = Modifier.height(8.dp))

                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(0.1f),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.Top
                        ) {

                            // The Spacer, clipped to a circle and filled with the sensor colour,
                            // serves as the legend dot that matches the chart line.
                            Spacer(
                                modifier = Modifier
                                    .size(10.dp)
                                    .clip(CircleShape)
                                    .background(result.sensor.color)
                            )

                            Spacer(modifier = Modifier.width(8.dp))
                            Text(
                                text = result.sensor.displayName,
                                style = TextStyle(color = AppColors.darkGrey, fontSize = 14.sp)
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(8.dp))

                } else if (data.isEmpty()) {
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = "Nessun datapoint nel periodo",
                        modifier = Modifier.fillMaxSize(),
                        textAlign = TextAlign.Center,
                        style = TextStyle(color = Color(0xFFF57F17), fontSize = 11.sp)
                    )
                }
            }

            else -> {}
        }
    }
}

/**
 * Scales by ten, rounds to the nearest integer and scales back. kotlin.math.round sends ties to
 * the even integer, so 2.345 gives "2.3" and 2.25 gives "2.2" (22.5 rounds to 22). Double.toString
 * always prints at least one decimal, so 3.0 prints as "3.0".
 */
private fun Double.roundToOneDecimal(): String {
    val rounded = kotlin.math.round(this * 10) / 10.0
    return rounded.toString()
}
