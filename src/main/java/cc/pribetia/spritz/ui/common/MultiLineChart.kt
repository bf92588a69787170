/*
 * Draws a multi-series line chart in Compose, scaling all series to one shared Y range taken from
 * the combined minimum and maximum values. A Canvas computes margins in pixels, then draws the
 * grid with Y labels, the axes, one polyline per series and rotated X labels taken from the
 * longest series. When the longest series has more than maxVisiblePoints points, the canvas is
 * widened and scrolled through a ScrollState that is shared with MultiLineScrollbar. The scrollbar
 * reads that state to place its thumb and writes to it when dragged. A legend row follows, and two
 * private formatters turn timestamps and Y values into label text.
 */
package cc.pribetia.spritz.ui.common

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.pribetia.spritz.ui.theme.AppColors
import kotlinx.coroutines.launch
import kotlin.math.ceil
import kotlin.math.floor

/**
 * Draws one or more data series as straight-segment polylines on a shared Y-scale.
 *
 * **Y-scale:** [yTickCount] + 1 grid lines between the floor and ceiling of the data range.
 * **X-axis:** labelled with the timestamps of the longest series, if it has any.
 * When more than [maxVisiblePoints] points are present, the canvas widens
 * (60.dp per point) and becomes horizontally scrollable.
 *
 * A custom in-sync scrollbar appears below the scrollable canvas to indicate
 * additional content.
 */
@Composable
fun MultiLineChart(
    lines: List<ChartLine>,
    modifier: Modifier = Modifier.fillMaxWidth().height(120.dp),
    gridColor: Color = Color(0xFFE0E0E0),
    showAxes: Boolean = true,
    yTickCount: Int = 4,
    maxVisiblePoints: Int = 10,
) {
    // Draws nothing unless at least one series has two or more points, since a polyline needs two.
    // A series with a single point is skipped when drawing, but its value still counts toward the
    // Y range.
    if (lines.isEmpty() || lines.all { it.dataPoints.size < 2 }) return

    val textMeasurer = rememberTextMeasurer()
    val labelStyle = remember { TextStyle(fontSize = 9.sp) }

    // The longest series sets the canvas width and provides the X labels
    val longestLine = lines[lines.indices.maxByOrNull { lines[it].dataPoints.size } ?: 0]
    val totalPoints = longestLine.dataPoints.size
    val scrollState = rememberScrollState()
    val itemWidth = 60.dp
    // With the default of 10 and a longest series of 12 points, the canvas becomes 12 × 60.dp =
    // 720.dp wide and scrolls horizontally.
    val needsScroll = totalPoints > maxVisiblePoints

    val allPoints = lines.flatMap { it.dataPoints }
    // Guards min() and max(), which throw NoSuchElementException on an empty list.
    if (allPoints.isEmpty()) return

    // The minimum and maximum are taken over every series, so all lines share one scale.
    val dataMin = allPoints.min()
    val dataMax = allPoints.max()

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // --- Canvas (chart) ---
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .then(
                    if (needsScroll) Modifier
                        .horizontalScroll(scrollState)
                        .width(itemWidth * totalPoints)
                    else Modifier
                ),
        ) {
            val canvasWidth = size.width
            val canvasHeight = size.height

            // The left margin leaves room for the Y labels. The bottom margin grows to 50.dp when
            // rotated timestamp labels must fit below the X axis.
            val marginLeft = (if (showAxes) 40f else 4f).dp.toPx()
            val marginBottom =
                (if (showAxes) (if (longestLine.timestamps.isNotEmpty()) 50f else 28f) else 4f).dp.toPx()
            val marginTop = 8.dp.toPx()
            val marginRight = 8.dp.toPx()

            val graphWidth = canvasWidth - marginLeft - marginRight
            val graphHeight = canvasHeight - marginTop - marginBottom

            // Y range
            val yFloor = floor(dataMin).toFloat()
            val yCeil = ceil(dataMax).toFloat()
            // With data from 2.3 to 7.8, the floor is 2, the ceiling is 8 and the range is 6. If
            // every value is the same whole number, floor equals ceiling, and the range is forced
            // to 1 so that pointY never divides by zero.
            val yRange = (yCeil - yFloor).let { if (it == 0f) 1f else it }

            // Maps yCeil to marginTop and yFloor to the bottom of the plot. For a range of 2 to 8
            // and a graphHeight of 100px, the value 5 lands at marginTop + 3/6 × 100 = marginTop +
            // 50.
            fun pointY(value: Double) =
                marginTop + (yCeil - value.toFloat()) / yRange * graphHeight

            // --- Horizontal grid + Y labels ---
            for (i in 0..yTickCount) {
                // The inclusive loop draws yTickCount + 1 lines, with i = 0 at the top (yCeil).
                // For yTickCount 4 and range 2 to 8, the labels read 8, 6.5, 5, 3.5 and 2, so they
                // need not be whole numbers.
                val frac = i.toFloat() / yTickCount
                val py = marginTop + graphHeight * frac
                val value = yCeil - frac * yRange
                drawLine(
                    color = gridColor,
                    start = Offset(marginLeft, py),
                    end = Offset(canvasWidth - marginRight, py),
                    strokeWidth = 0.5f.dp.toPx(),
                )
                if (showAxes) {
                    // The label is right-aligned 4.dp left of the plot area and vertically centred
                    // on its grid line.
                    val tl = textMeasurer.measure(formatChartValue(value.toDouble()), labelStyle)
                    drawText(
                        tl, color = Color.Gray,
                        topLeft = Offset(marginLeft - tl.size.width - 4.dp.toPx(), py - tl.size.height / 2f)
                    )
                }
            }

            // --- Axes ---
            if (showAxes) {
                // Vertical axis along the left edge of the plot area.
                drawLine(
                    color = gridColor,
                    start = Offset(marginLeft, marginTop),
                    end = Offset(marginLeft, marginTop + graphHeight),
                    strokeWidth = 1.dp.toPx(),
                )
                // Horizontal axis along the bottom edge of the plot area.
                drawLine(
                    color = gridColor,
                    start = Offset(marginLeft, marginTop + graphHeight),
                    end = Offset(canvasWidth - marginRight, marginTop + graphHeight),
                    strokeWidth = 1.dp.toPx(),
                )
            }

            // --- Draw each series as a polyline ---
            for (line in lines) {
                // Fewer than two points would make segCount zero.
                if (line.dataPoints.size < 2) continue

                val segCount = line.dataPoints.size - 1
                // Each series spreads its own points across the full graphWidth, so a shorter
                // series is stretched rather than aligned by index with the longest. Three points
                // on 300px fall at offsets 0, 150 and 300.
                val stepX = graphWidth / segCount

                val path = Path()
                line.dataPoints.forEachIndexed { i, v ->
                    val px = marginLeft + stepX * i
                    val py = pointY(v)
                    // The first point starts the path, and each later point adds a straight
                    // segment.
                    if (i == 0) path.moveTo(px, py)
                    else path.lineTo(px, py)
                }
                drawPath(
                    path = path,
                    color = line.color,
                    style = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round)
                )
            }

            // --- X labels (timestamps, rotated 45°) ---
            if (showAxes && longestLine.timestamps.isNotEmpty()) {
                // Labels use the longest series' spacing, so label i sits under point i of that
                // series.
                val segCount = longestLine.dataPoints.size - 1
                val stepX = graphWidth / segCount
                val labels = longestLine.timestamps.map { formatChartTimestamp(it) }
                labels.forEachIndexed { i, label ->
                    val px = marginLeft + stepX * i
                    // Labels start 4.dp below the X axis. Rotating 45° clockwise around each
                    // label's top-left corner slants it down and to the right into the bottom
                    // margin.
                    val py = marginTop + graphHeight + 4.dp.toPx()
                    val tl = textMeasurer.measure(label, labelStyle)
                    rotate(degrees = 45f, pivot = Offset(px, py)) {
                        drawText(tl, color = Color.Gray, topLeft = Offset(px, py))
                    }
                }
            }
        }

        // --- Custom scrollbar (only when content exceeds viewport) ---
        if (needsScroll) {
            // The scrollbar and its spacer appear only when the canvas is scrollable.
            Spacer(modifier = Modifier.height(6.dp))
            MultiLineScrollbar(
                scrollState = scrollState,
                color = AppColors.mainOrange,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
            )
        }

        // --- Legend ---
        Spacer(modifier = Modifier.height(8.dp))
        // The legend has one entry per series, including series too short to be drawn.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            for (line in lines) {
                Row(
                    modifier = Modifier.padding(horizontal = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The coloured dot uses the same colour as the series' stroke.
                    Spacer(
                        modifier = Modifier
                            .size(10.dp)
                            .clip(CircleShape)
                            .background(line.color)
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(
                        text = line.label,
                        style = TextStyle(color = AppColors.darkGrey, fontSize = 12.sp),
                    )
                }
            }
        }
    }
}

/**
 * A minimal, in-sync horizontal scrollbar track with a thumb.
 * Dragging horizontally on the track scrolls the linked [scrollState].
 */
@Composable
private fun MultiLineScrollbar(
    scrollState: ScrollState,
    color: Color,
    modifier: Modifier = Modifier,
    trackHeight: Dp = 8.dp,
) {
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    // Set by onSizeChanged. It stays 0 until first layout; while it is 0, drags are ignored and
    // the thumb uses its minimum width.
    var trackWidthPx by remember { mutableStateOf(0f) }

    Box(
        modifier = modifier
            .height(trackHeight)
            .clip(RoundedCornerShape(trackHeight / 2))
            .background(color.copy(alpha = 0.08f))
            .onSizeChanged { trackWidthPx = it.width.toFloat() }
            .pointerInput(Unit) {
                detectHorizontalDragGestures { _, dragAmount ->
                    val maxScroll = scrollState.maxValue.toFloat()
                    if (maxScroll > 0f && trackWidthPx > 0f) {
                        // The track width stands in for the viewport, and track plus maxScroll
                        // stands in for the content. For a 300px track and a maxScroll of 600, the
                        // fraction is 1/3, the thumb is 100px and thumb travel is 200px. A 10px
                        // drag then scrolls 10/200 × 600 = 30px.
                        val fraction = trackWidthPx / (trackWidthPx + maxScroll)
                        val thumbWidth = (trackWidthPx * fraction).coerceAtLeast(24.dp.toPx())
                        // The floor of 1 avoids dividing by zero when the thumb fills the whole
                        // track.
                        val thumbTravel = (trackWidthPx - thumbWidth).coerceAtLeast(1f)
                        val scrollDelta = (dragAmount / thumbTravel) * maxScroll
                        // Truncates to whole pixels and clamps to the valid scroll range.
                        val newValue = (scrollState.value + scrollDelta).toInt()
                            .coerceIn(0, scrollState.maxValue)
                        // scrollTo is a suspend function, so it runs in the scope remembered by
                        // this composable.
                        scope.launch { scrollState.scrollTo(newValue) }
                    }
                }
            },
    ) {
        // Thumb size reflects the visible fraction of the content, with a 24.dp minimum
        val maxScroll = scrollState.maxValue.toFloat()
        // Reading scrollState.value during composition recomposes the thumb as the canvas scrolls.
        // The result runs from 0 at the start to 1 at the end.
        val scrollFraction = if (maxScroll > 0f) scrollState.value.toFloat() / maxScroll else 0f
        // Uses the same formula as the drag handler, so thumb size and drag speed stay consistent.
        val viewportFraction = if (maxScroll > 0f) trackWidthPx / (trackWidthPx + maxScroll) else 1f
        val thumbWidthDp = with(density) {
            (trackWidthPx * viewportFraction).coerceAtLeast(24.dp.toPx()).toDp()
        }
        // The thumb moves across track width minus thumb width. With the earlier numbers, a scroll
        // value of 300 out of 600 gives 0.5 × 200 = 100px.
        val thumbOffsetPx = (scrollFraction * (trackWidthPx - with(density) { thumbWidthDp.toPx() })
            .coerceAtLeast(0f)).toInt()

        Box(
            Modifier
                .align(Alignment.CenterStart)
                .offset { IntOffset(thumbOffsetPx, 0) }
                .width(thumbWidthDp)
                .height(trackHeight)
                .clip(RoundedCornerShape(trackHeight / 2))
                .background(color)
        )
    }
}

/**
 * Formats an ISO 8601 timestamp to "DD/MM HH:MM".
 */
private fun formatChartTimestamp(isoDate: String): String {
    // Splits on "T", takes day and month from the third and second dash-separated date fields, and
    // takes hour and minute from the first two colon-separated time fields. Seconds and any zone
    // suffix are ignored.
    return try {
        val parts = isoDate.split("T")
        val dateParts = parts[0].split("-")
        val timeParts = parts[1].split(":")
        // A missing "T", too few fields or a non-numeric field throws here and falls through to
        // the catch block.
        val day = dateParts[2].toInt()
        val month = dateParts[1].toInt()
        val hour = timeParts[0].toInt()
        val minute = timeParts[1].toInt()
        "${day.toString().padStart(2, '0')}/${month.toString().padStart(2, '0')} ${
            hour.toString().padStart(2, '0')
        }:${minute.toString().padStart(2, '0')}"
    } catch (_: Exception) {
        // On any parse failure, the raw input is shown as the label.
        isoDate
    }
}

/**
 * Formats a Double value rounded to one decimal, without a trailing ".0".
 */
private fun formatChartValue(value: Double): String {
    // Scales by 10, rounds with Math.rint (ties go to the even neighbour), then scales back. So
    // 3.46 gives 3.5, and 0.25 gives 2.5, which rounds to 2 and yields 0.2.
    val rounded = Math.rint(value * 10.0) / 10.0
    // Whole results print without a decimal, so 4.0 becomes "4". A small negative such as -0.04
    // rounds to -0.0, which equals 0.0, so it prints as "0".
    return if (rounded == rounded.toLong().toDouble()) {
        rounded.toLong().toString()
    } else {
        rounded.toString()
    }
}
