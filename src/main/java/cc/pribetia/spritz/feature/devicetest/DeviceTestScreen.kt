/*
 * Shows a screen that runs one KPI call for each device sensor and lists the outcome of each call.
 * DeviceTestScreen gets an ApiRepository from Koin and wraps it in a DeviceTestViewModel. It
 * collects the view model's results and isRunning flows as Compose state and passes both down to
 * DeviceTestContent, whose button calls runAllTests. The content draws a TestSummary of status
 * counts, then one DeviceResultCard per device that has results, with one SensorResultRow per
 * result. Counts and groupings are worked out again from the current results list on every
 * recomposition, and the view model is the only holder of state.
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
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
fun DeviceTestScreen(
    windowSizeClass: WindowSizeClass = rememberWindowSizeClass(),
) {
    val repository: ApiRepository = koinInject()
    // remember keeps a single view model across recompositions; without it each recomposition
    // would build a new instance, its flows would start over and the shown results would be lost.
    val viewModel: DeviceTestViewModel = remember { DeviceTestViewModel(repository) }

    // collectAsState subscribes to the view model's flows, so every new results list or running
    // flag triggers a recomposition with the latest value.
    val results by viewModel.results.collectAsState()
    val isRunning by viewModel.isRunning.collectAsState()

    Scaffold(
        modifier = Modifier.fillMaxSize().background(color = AppColors.backgroundGray),
    ) {
        // isWeb is true only for the Expanded window size class, so compact and medium widths get
        // the non-web layout of the container.
        SpritzMainContainer(
            isWeb = windowSizeClass == WindowSizeClass.Expanded,
            menuItem = MenuItem.DATA,
            title = "Test Dispositivi",
            subtitle = "Verifica la connessione KPI per tutti i dispositivi e sensori.",
            descriptionTitle = "Test API KPI",
            descriptionSubtitle = "Prova tutti i device e sensori con una chiamata KPI ciascuno",
            false,
            content = {
                DeviceTestContent(
                    results = results,
                    isRunning = isRunning,
                    onRunTests = { viewModel.runAllTests() },
                )
            },
            onClickItem = { },
            true,
        )
    }
}

@Composable
fun DeviceTestContent(
    results: List<SensorTestResult>,
    isRunning: Boolean,
    onRunTests: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = AppColors.backgroundLightGrey)
            .padding(horizontal = 24.dp, vertical = 16.dp)
            .verticalScroll(rememberScrollState()),
    ) {
        // Run tests button
        Button(
            onClick = onRunTests,
            modifier = Modifier.fillMaxWidth(),
            enabled = !isRunning,
            colors = ButtonDefaults.buttonColors(containerColor = AppColors.mainGreen),
        ) {
            // The spinner and its 8dp gap appear only while a run is in progress; the button is
            // disabled then through enabled = !isRunning, so this button cannot start a second run
            // on top of the first.
            if (isRunning) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = Color.White,
                    strokeWidth = 2.dp,
                )
                Spacer(modifier = Modifier.width(8.dp))
            }
            Text(
                text = if (isRunning) "Test in corso..." else "Avvia test KPI per tutti i dispositivi",
            )
        }

        // When results is empty only the button is shown, with no summary and no cards.
        if (results.isNotEmpty()) {
            Spacer(modifier = Modifier.height(16.dp))

            // Summary
            TestSummary(results = results)
            Spacer(modifier = Modifier.height(16.dp))

            // Group by device
            Device.entries.forEach { device ->
                val deviceResults = results.filter { it.device == device }
                // Cards follow the declaration order of Device.entries, not the order of results,
                // and a device with no results gets no card; the filter makes one pass over
                // results for each device.
                if (deviceResults.isNotEmpty()) {
                    DeviceResultCard(device = device, results = deviceResults)
                    Spacer(modifier = Modifier.height(12.dp))
                }
            }
        }
    }
}

@Composable
fun TestSummary(results: List<SensorTestResult>) {
    // The three counts cover every result, because TestStatus has exactly the four values matched
    // by the exhaustive when in SensorResultRow; for 2 SUCCESS, 1 ERROR, 1 PENDING and 1 LOADING
    // the summary reads Totale 5, OK 2, Errori 1, In attesa 2.
    val ok = results.count { it.status == TestStatus.SUCCESS }
    val errors = results.count { it.status == TestStatus.ERROR }
    // Waiting counts queued (PENDING) and in-flight (LOADING) results together.
    val waiting = results.count { it.status == TestStatus.PENDING || it.status == TestStatus.LOADING }

    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Color.White),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
        ) {
            SummaryItem(label = "Totale", value = results.size.toString(), color = AppColors.darkGrey)
            // These green, red and amber values are the same ones SensorResultRow uses for each
            // status, so the summary colours match the row indicators only while both places stay
            // in step.
            SummaryItem(label = "OK", value = ok.toString(), color = Color(0xFF2E7D32))
            SummaryItem(label = "Errori", value = errors.toString(), color = Color(0xFFC62828))
            SummaryItem(label = "In attesa", value = waiting.toString(), color = Color(0xFFF57F17))
        }
    }
}

@Composable
fun SummaryItem(
    label: String,
    value: String,
    color: Color,
) {
    // The number goes above its label, and both are centred in the slot that SpaceEvenly gives
    // them.
    Column(
        modifier = Modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = value,
            style = TextStyle(
                color = color,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
            ),
        )
        Text(
            text = label,
            style = TextStyle(
                color = AppColors.lightGrey,
                fontSize = 12.sp,
            ),
        )
    }
}

@Composable
fun DeviceResultCard(
    device: Device,
    results: List<SensorTestResult>,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Color.White),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
        ) {
            Text(
                text = device.displayName,
                style = TextStyle(
                    color = AppColors.darkGrey,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                ),
            )
            Text(
                text = "ID: ${device.akenzaId}",
                style = TextStyle(
                    color = AppColors.lightGrey,
                    fontSize = 11.sp,
                ),
            )
            Spacer(modifier = Modifier.height(12.dp))

            // Rows keep the order they had in the list passed in, which for the caller above is
            // their order in the view model's results.
            results.forEach { result ->
                SensorResultRow(result = result)
                Spacer(modifier = Modifier.height(6.dp))
            }
        }
    }
}

@Composable
fun SensorResultRow(result: SensorTestResult) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Status indicator
        val (indicatorColor, statusLabel) = when (result.status) {
            // This when has no else branch, so adding a TestStatus value stops compilation here
            // until it is mapped; statusLabel is read only by the else branch further down, which
            // only PENDING reaches.
            TestStatus.PENDING -> Color.Gray to "In attesa"
            TestStatus.LOADING -> Color(0xFFF57F17) to "Caricamento..."
            TestStatus.SUCCESS -> Color(0xFF2E7D32) to "OK"
            TestStatus.ERROR -> Color(0xFFC62828) to "Errore"
        }

        // An empty Spacer works as a 10dp status dot; clip comes before background, so only the
        // circle is filled.
        Spacer(
            modifier = Modifier
                .size(10.dp)
                .clip(CircleShape)
                .background(indicatorColor),
        )
        Spacer(modifier = Modifier.width(8.dp))

        // Sensor info
        Column(modifier = Modifier.weight(1f)) {
            // The weight(1f) column takes all width left over, so the status text on the right
            // keeps its own size and the sensor name gets the rest.
            Text(
                text = result.sensor.displayName,
                style = TextStyle(
                    color = AppColors.darkGrey,
                    fontSize = 14.sp,
                ),
            )
            Text(
                text = "key: ${result.sensor.key} | acc: ${result.sensor.defaultAccumulator.name}",
                style = TextStyle(
                    color = AppColors.lightGrey,
                    fontSize = 11.sp,
                ),
            )
        }

        // Value or error
        Spacer(modifier = Modifier.width(8.dp))
        // PENDING is the only status that reaches else, since the other three are matched by name.
        when (result.status) {
            TestStatus.LOADING -> {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    color = Color(0xFFF57F17),
                    strokeWidth = 2.dp,
                )
            }
            TestStatus.SUCCESS -> {
                // The response is nullable even on success; if it is null, the string template
                // prints "kpi: null" and does not fail.
                val value = result.response?.kpi
                Text(
                    text = "kpi: $value",
                    style = TextStyle(
                        color = Color(0xFF2E7D32),
                        fontSize = 12.sp,
                    ),
                )
            }
            TestStatus.ERROR -> {
                // A failed result with no message falls back to the generic "Errore".
                Text(
                    text = result.error ?: "Errore",
                    style = TextStyle(
                        color = Color(0xFFC62828),
                        fontSize = 11.sp,
                    ),
                )
            }
            else -> {
                Text(
                    text = statusLabel,
                    style = TextStyle(
                        color = Color.Gray,
                        fontSize = 12.sp,
                    ),
                )
            }
        }
    }
}
