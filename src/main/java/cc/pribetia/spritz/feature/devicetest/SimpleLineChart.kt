/*
 * Draws a line chart of a list of doubles on a Compose Canvas, with optional grid, y-axis labels,
 * dots, value labels above each point and rotated timestamp labels under the x axis, as either a
 * stroked line or a gradient-filled area. SimpleLineChart works out paddings and a y-range rounded
 * outward to whole numbers, then sends every point through xPosition and yPosition so the line,
 * fill, dots and labels all line up. When there are more points than maxVisiblePoints, the canvas
 * asks for 60 dp per point inside a horizontal scroll. CustomScrollbar shares that same
 * ScrollState, drawing a thumb from it and turning drags on its track into scroll positions.
 * formatValue and formatTimestamp turn raw numbers and ISO timestamps into short label text.
 */
package cc.pribetia.spritz.feature.devicetest

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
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
import kotlinx.coroutines.launch
import kotlin.math.ceil
import kotlin.math.floor

@Composable
fun SimpleLineChart(
    dataPoints: List<Double>,
    modifier: Modifier = Modifier.fillMaxWidth().height(120.dp),
    lineColor: Color = Color(0xFF006635),
    gridColor: Color = Color(0xFFE0E0E0),
    backgroundChartEnabled: Boolean = false,
    labels: List<String>? = null,
    unit: String = "",
    showAxes: Boolean = true,
    showAllDots: Boolean = true,
    showValueLabels: Boolean = true,
    yTickCount: Int = 4,
    maxVisiblePoints: Int = 10,
) {
    // Fewer than two points draws nothing: an empty list would make min() throw, and stepX divides
    // by size - 1.
    if (dataPoints.size < 2) return

    val textMeasurer = rememberTextMeasurer()
    // remember keeps the same style objects across recompositions instead of rebuilding them on
    // each one.
    val yLabelStyle = remember { TextStyle(fontSize = 9.sp) }
    val valueTextStyle = remember { TextStyle(fontSize = 8.sp) }

    val scrollState = rememberScrollState()
    val totalPoints = dataPoints.size
    val pointWidth = 60.dp
    // With the default limit of 10, a 12-point series scrolls and asks for a 720 dp wide canvas.
    val needsScroll = totalPoints > maxVisiblePoints

    Column(modifier = modifier) {
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .then(
                    if (needsScroll) Modifier
                        .horizontalScroll(scrollState)
                        .width(pointWidth * totalPoints)
                    else Modifier
                ),
        ) {
            val width = size.width
            val height = size.height

            val minValue = dataPoints.min()
            val maxValue = dataPoints.max()

            // Left padding leaves room for the y labels, bottom padding for the rotated date
            // labels (50 dp) or just the axis (28 dp), and top padding for the value labels above
            // the highest point.
            val leftPad = (if (showAxes) 40 else 4).dp.toPx()
            val bottomPad = (if (showAxes && labels != null) 50 else if (showAxes) 28 else 4).dp.toPx()
            val topPad = (if (showValueLabels) 16 else 4).dp.toPx()
            val rightPad = 8.dp.toPx()

            val graphWidth = width - leftPad - rightPad
            val graphHeight = height - topPad - bottomPad

            // The range is widened to whole numbers, so min 3.2 and max 7.8 give 3 to 8 with a
            // range of 5. When every value is the same whole number, floor equals ceil and the
            // range is forced to 1 to keep yPosition from dividing by zero; the line then sits on
            // the top grid line.
            val rawMin = floor(minValue).toFloat()
            val rawMax = ceil(maxValue).toFloat()
            val rawRange = (rawMax - rawMin).let { if (it == 0f) 1f else it }

            // horizontal grid lines + axis labels
            for (i in 0..yTickCount) {
                // The loop runs yTickCount + 1 times: i = 0 is the top line labelled rawMax, and i
                // = yTickCount is the bottom line labelled rawMin.
                val fraction = i.toFloat() / yTickCount
                val y = topPad + graphHeight * fraction

                drawLine(
                    color = gridColor,
                    start = Offset(x = leftPad, y = y),
                    end = Offset(x = width - rightPad, y = y),
                    strokeWidth = 0.5.dp.toPx(),
                )

                if (showAxes) {
                    val value = rawMax - fraction * rawRange
                    val label = formatValue(value.toDouble())
                    val result = textMeasurer.measure(label, yLabelStyle)
                    // The label is right-aligned so it ends 4 dp left of the plot edge, and it is
                    // centred vertically on its grid line.
                    val labelX = leftPad - result.size.width - 4.dp.toPx()
                    val labelY = y - result.size.height / 2f
                    drawText(result, color = Color.Gray, topLeft = Offset(labelX, labelY))
                }
            }

            // axis lines
            if (showAxes) {
                val bottomY = topPad + graphHeight
                // Y axis
                drawLine(gridColor, Offset(leftPad, topPad), Offset(leftPad, bottomY), strokeWidth = 1.dp.toPx())
                // X axis
                drawLine(gridColor, Offset(leftPad, bottomY), Offset(width - rightPad, bottomY), strokeWidth = 1.dp.toPx())
            }

            // Points are spread evenly, so the first lands on leftPad and the last on width -
            // rightPad.
            val stepX = graphWidth / (dataPoints.size - 1)

            val linePath = Path().apply {
                dataPoints.forEachIndexed { i, value ->
                    val x = xPosition(leftPad, stepX, i)
                    val y = yPosition(topPad, rawMax, rawRange, graphHeight, value)
                    if (i == 0) moveTo(x, y) else lineTo(x, y)
                }
            }

            // The fill path traces the same points as the line, then drops to the baseline under
            // the last point, runs back under the first and closes, giving the area under the
            // curve.
            val fillPath = Path().apply {
                dataPoints.forEachIndexed { i, value ->
                    val x = xPosition(leftPad, stepX, i)
                    val y = yPosition(topPad, rawMax, rawRange, graphHeight, value)
                    if (i == 0) moveTo(x, y) else lineTo(x, y)
                }

                val bottomY = topPad + graphHeight
                val lastX = xPosition(leftPad, stepX, dataPoints.lastIndex)
                val firstX = xPosition(leftPad, stepX, 0)

                lineTo(lastX, bottomY)
                lineTo(firstX, bottomY)
                close()
            }

            // Only one of the two paths is drawn, so turning the gradient fill on removes the
            // stroked line.
            if (backgroundChartEnabled) {
                val gradientBrush = Brush.verticalGradient(
                    colors = listOf(lineColor, lineColor.copy(alpha = 0.05f)),
                    startY = topPad,
                    endY = topPad + graphHeight
                )
                drawPath(path = fillPath, brush = gradientBrush, style = Fill)
            } else {
                drawPath(
                    path = linePath,
                    color = lineColor,
                    style = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round)
                )
            }

            // When showAllDots is false, only the first and last points get dots.
            val dotIndices = if (showAllDots) dataPoints.indices.toList() else listOf(0, dataPoints.lastIndex)

            dotIndices.forEach { i ->
                val x = xPosition(leftPad, stepX, i)
                val y = yPosition(topPad, rawMax, rawRange, graphHeight, dataPoints[i])

                // The 4 dp white circle under the 3 dp coloured one leaves a 1 dp white ring that
                // sets each dot off from the line.
                drawCircle(Color.White, radius = 4.dp.toPx(), center = Offset(x = x, y = y))
                drawCircle(lineColor, radius = 3.dp.toPx(), center = Offset(x = x, y = y))
            }

            // value labels above dots
            if (showValueLabels) {
                dataPoints.forEachIndexed { i, value ->
                    val x = xPosition(leftPad, stepX, i)
                    val y = yPosition(topPad, rawMax, rawRange, graphHeight, value)
                    val label = formatValue(value) + unit
                    val result = textMeasurer.measure(label, valueTextStyle)
                    val labelX = x - result.size.width / 2f
                    // Each label is centred on its point and ends 5 dp above it.
                    val labelY = y - result.size.height - 5.dp.toPx()
                    drawText(result, color = lineColor, topLeft = Offset(labelX, labelY))
                }
            }

            // x-axis date labels
            if (showAxes && labels != null) {
                // Labels are matched to points by index, so the i-th label is drawn under the i-th
                // point.
                val formatted = labels.map { formatTimestamp(it) }
                formatted.forEachIndexed { i, label ->
                    val x = xPosition(leftPad, stepX, i)
                    val bottomY = topPad + graphHeight
                    val labelY = bottomY + 4.dp.toPx()
                    val result = textMeasurer.measure(label, yLabelStyle)

                    // Rotating 45 degrees about the label's own top-left corner makes the text
                    // slope down and to the right from just under its point.
                    withTransform({
                        rotate(degrees = 45f, pivot = Offset(x, labelY))
                    }) {
                        drawText(result, color = Color.Gray, topLeft = Offset(x, labelY))
                    }
                }
            }
        }

        // The scrollbar and its spacer appear only when the canvas scrolls.
        if (needsScroll) {
            Spacer(Modifier.height(6.dp))
            CustomScrollbar(
                scrollState = scrollState,
                color = lineColor,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
            )
        }
    }
}

/**
 * Draws a rounded track with a thumb whose size and position follow scrollState; dragging anywhere
 * on the track moves the content in proportion to the drag.
 */
@Composable
private fun CustomScrollbar(
    scrollState: ScrollState,
    color: Color,
    modifier: Modifier = Modifier,
    trackHeight: Dp = 8.dp,
) {
    val density = LocalDensity.current
    // The track width starts at 0 and is filled in by onSizeChanged; until then, drags are ignored
    // and the thumb shows at its minimum width at the start.
    var trackWidthPx by remember { mutableStateOf(0f) }
    val scope = rememberCoroutineScope()
    val cornerRadius = trackHeight / 2

    Box(
        modifier = modifier
            .height(trackHeight)
            .clip(RoundedCornerShape(cornerRadius))
            .background(color.copy(alpha = 0.08f))
            .onSizeChanged { trackWidthPx = it.width.toFloat() }
            .pointerInput(Unit) {
                detectHorizontalDragGestures { _, dragAmount ->
                    val max = scrollState.maxValue.toFloat()
                    if (max <= 0f || trackWidthPx <= 0f) return@detectHorizontalDragGestures

                    // The track width is treated as the visible width. For a 300 px track and
                    // maxValue 900, viewport is 0.25, so the thumb is 75 px (but never under 24
                    // dp) and can travel 225 px. A 45 px drag then scrolls 45 / 225 * 900 = 180
                    // px.
                    val viewport = trackWidthPx / (trackWidthPx + max)
                    val thumbWidthPx = (trackWidthPx * viewport).coerceAtLeast(24.dp.toPx())
                    // The floor of 1 px keeps the division below finite when the thumb fills the
                    // whole track.
                    val scrollableTrack = (trackWidthPx - thumbWidthPx).coerceAtLeast(1f)

                    val scrollDelta = dragAmount / scrollableTrack * max
                    // The result is truncated to an Int and clamped, so drags past either end stop
                    // at 0 or maxValue.
                    val newValue = (scrollState.value + scrollDelta).toInt().coerceIn(0, scrollState.maxValue)
                    // scrollTo suspends, so it runs in the composition's coroutine scope rather
                    // than inside the gesture callback.
                    scope.launch { scrollState.scrollTo(newValue) }
                }
            }
    ) {
        // Reading scrollState.value here redraws the thumb whenever the content scrolls. With the
        // numbers above, a value of 450 gives fraction 0.5 and a thumb offset of 112 px.
        val max = scrollState.maxValue.toFloat()
        val fraction = if (max > 0f) scrollState.value.toFloat() / max else 0f
        val viewport = if (max > 0f) trackWidthPx / (trackWidthPx + max) else 1f
        val thumbWidth = with(density) {
            (trackWidthPx * viewport).coerceAtLeast(24.dp.toPx()).toDp()
        }
        val scrollableTrack = (trackWidthPx - with(density) { thumbWidth.toPx() }).coerceAtLeast(0f)
        val thumbOffset = (fraction * scrollableTrack).toInt()

        Box(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .offset { IntOffset(thumbOffset, 0) }
                .width(thumbWidth)
                .height(trackHeight)
                .clip(RoundedCornerShape(cornerRadius))
                .background(color)
        )
    }
}

private fun xPosition(leftPad: Float, stepX: Float, index: Int) = leftPad + stepX * index

/**
 * The y axis is inverted because screen y grows downward: rawMax maps to topPad and rawMax -
 * rawRange maps to topPad + graphHeight.
 */
private fun yPosition(topPad: Float, rawMax: Float, rawRange: Float, graphHeight: Float, value: Double) =
    topPad + ((rawMax - value.toFloat()) / rawRange) * graphHeight

/** Format ISO date string "2026-04-18T21:00:00Z" → "18/04 21:00" */
private fun formatTimestamp(isoDate: String): String {
    // Any input that doesn't split as expected, such as a missing T, too few fields or a
    // non-numeric part, throws and falls back to the raw string. Seconds and the zone suffix are
    // dropped, and no time-zone conversion is made.
    return try {
        val parts = isoDate.split("T")
        val datePart = parts[0].split("-")
        val timePart = parts[1].split(":")
        val day = datePart[2].toInt()
        val month = datePart[1].toInt()
        val hour = timePart[0].toInt()
        val minute = timePart[1].toInt()
        val dd = day.toString().padStart(2, '0')
        val MM = month.toString().padStart(2, '0')
        val HH = hour.toString().padStart(2, '0')
        val mm = minute.toString().padStart(2, '0')
        "$dd/$MM $HH:$mm"
    } catch (_: Exception) {
        isoDate
    }
}

private fun formatValue(value: Double): String {
    // The value is rounded to one decimal, with ties going to the even neighbour: 3.14 gives "3.1"
    // and 2.25 gives "2.2". Whole results print without ".0", so 7.0 gives "7".
    val rounded = (value * 10).let { kotlin.math.round(it) / 10 }
    return if (rounded == rounded.toLong().toDouble()) {
        rounded.toLong().toString()
    } else {
        rounded.toString()
    }
}
