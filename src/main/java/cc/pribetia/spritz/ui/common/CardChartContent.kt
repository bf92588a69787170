/*
 * Renders the body of a chart card from one time-series test result. On success it pairs each
 * reported value with its timestamp and discards missing values. It then draws a line chart with a
 * colored legend when at least two points remain, or a notice when none do. For other statuses, or
 * when a single point survives, only the padded container is shown.
 */
package cc.pribetia.spritz.ui.common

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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cc.pribetia.spritz.feature.devicetest.SimpleLineChart
import cc.pribetia.spritz.feature.devicetest.TestStatus
import cc.pribetia.spritz.feature.devicetest.TimeSeriesTestResult
import cc.pribetia.spritz.ui.theme.AppColors

@Composable
fun CardChartContent(
    result: TimeSeriesTestResult,
    backgroundChartEnabled: Boolean
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp)
    ) {
        // Any status other than SUCCESS leaves the padded column empty.
        if (result.status == TestStatus.SUCCESS) {
            // Drop missing values while keeping each remaining value paired with its timestamp
            val points = (result.response?.data?.dataPoints ?: emptyList())
                .zip(result.response?.data?.timestamps ?: emptyList())
                .mapNotNull { (value, timestamp) -> value?.let { it to timestamp } }

            // zip stops at the shorter list, so extra values or timestamps are dropped: values
            // [1.0, null, 3.0] with timestamps [a, b, c, d] give pairs (1.0, a) and (3.0, c), so
            // cleanData is [1.0, 3.0] and cleanLabels is [a, c].
            val cleanData = points.map { it.first }
            val cleanLabels = points.map { it.second }

            // A line needs two points; exactly one surviving point matches neither branch and
            // renders nothing.
            if (cleanData.size >= 2) {
                Column(
                    verticalArrangement = Arrangement.Center
                ) {
                    // Weights 0.9 and 0.1 split this column's remaining height between chart and
                    // legend after the fixed 8 dp spacer is measured.
                    SimpleLineChart(
                        dataPoints = cleanData,
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(0.9f),
                        lineColor = result.sensor.color,
                        backgroundChartEnabled = backgroundChartEnabled,
                        labels = cleanLabels
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Row (
                        Modifier
                            .fillMaxWidth()
                            .weight(0.1f),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Top
                    ) {
                        // A content-free spacer clipped to a circle acts as a 10 dp legend dot in
                        // the same color as the plotted line.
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
            } else if (cleanData.isEmpty()) {
                // Reached only for a successful result with no non-null value paired to a
                // timestamp.
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = "Nessun datapoint nel periodo",
                    modifier = Modifier.fillMaxSize(),
                    textAlign = TextAlign.Center,
                    style = TextStyle(color = Color(0xFFF57F17), fontSize = 11.sp)
                )
            }
        }
    }
}
