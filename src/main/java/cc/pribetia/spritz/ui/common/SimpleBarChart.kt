/*
 * Draws a vertical bar chart on a Compose Canvas, scaling each bar against the ceiling of the
 * largest value and optionally adding grid lines, Y tick labels, axes, value labels and slanted X
 * labels. When there are more bars than maxVisiblePoints, the canvas is sized at 60 dp per bar
 * inside a horizontal scroll, and a custom scrollbar below shares the same ScrollState. The
 * scrollbar reads that state to place its thumb and writes it back when dragged. formatBarValue
 * turns numbers into text for both the ticks and the bar labels.
 */
package cc.pribetia.spritz.ui.common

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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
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
import androidx.compose.ui.unit.times
import kotlin.math.ceil
import kotlinx.coroutines.launch

/**
 * 简单垂直柱状图（Y 轴网格线 + 顶部 max 刻度 +
 * 左侧刻度标签 + 坐标轴 + 每根柱子上方数值）。
 *
 * - [dataPoints]: 各柱高度（独立值，非累积）
 * - [labels]: 每根柱对应的 X 轴标签（可选；为 null 时不画 X 轴标签）
 * - [barColor]: 柱色
 * - [gridColor]: 网格线 + 坐标轴的颜色
 * - [unit]: 柱上数值的后缀（如 "EXP"）
 * - [yTickCount]: Y 轴刻度间隔数（第 0 条 = 顶部 max，第 yTickCount 条 = 底部 0）
 * - [maxVisiblePoints]: 柱子超过此数量时启用横向滚动（默认 10）
 */
@Composable
fun SimpleBarChart(
    dataPoints: List<Double>,
    modifier: Modifier = Modifier.fillMaxWidth().height(120.dp),
    barColor: Color = Color(0xFF006635),
    gridColor: Color = Color(0xFFE0E0E0),
    labels: List<String>? = null,
    unit: String = "",
    showAxes: Boolean = true,
    showValueLabels: Boolean = true,
    yTickCount: Int = 4,
    maxVisiblePoints: Int = 10,
) {
    // Returning early keeps dataPoints.max() from throwing on an empty list and the bar band from
    // dividing by zero.
    if (dataPoints.isEmpty()) return

    val measurer = rememberTextMeasurer()
    val tickStyle = remember { TextStyle(fontSize = 9.sp) }
    val valueStyle = remember { TextStyle(fontSize = 8.sp) }
    val scrollState = rememberScrollState()
    // needsScroll also decides below whether the scrollbar is composed at all.
    val needsScroll = dataPoints.size > maxVisiblePoints
    val barBandDp = 60.dp  // 每根柱子所需宽度（含间隙）
    // For example, 15 bars request 15 × 60 = 900 dp of canvas width.
    val scrollableWidthDp = dataPoints.size * barBandDp

    Column(modifier = modifier) {
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .then(
                    if (needsScroll) Modifier
                        .horizontalScroll(scrollState)
                        .width(scrollableWidthDp)
                    else Modifier,
                ),
        ) {
            val canvasW = size.width
            val canvasH = size.height

            // Rounding up the top value puts a whole number at the top tick, e.g. a largest value
            // of 12.3 gives 13. An all-zero series gives 0, so 1 is used instead to keep the
            // divisions below finite.
            val raw = ceil(dataPoints.max()).toFloat()
            val maxVal = if (raw == 0f) 1f else raw
            val leftPad = if (showAxes) 40.dp.toPx() else 4.dp.toPx()
            // Axes with labels get 50 dp for the rotated X labels, axes without labels get 28 dp,
            // and a chart without axes gets only 4 dp.
            val bottomPad: Float = if (showAxes && labels != null) 50.dp.toPx() else if (!showAxes) 4.dp.toPx() else 28.dp.toPx()
            // The extra top room leaves space for the value text above the tallest bar.
            val topPad = (if (showValueLabels) 16.dp else 4.dp).toPx()
            val rightPad = 8.dp.toPx()
            // The plot area is the canvas minus all four paddings; bars, grid lines and axes are
            // all placed relative to it.
            val plotW = canvasW - leftPad - rightPad
            val plotH = canvasH - topPad - bottomPad

            // ── Y 轴刻度 + 网格线 ──
            if (yTickCount >= 0) {
                for (tick in 0..yTickCount) {
                    // With yTickCount 4 and maxVal 13, ticks run from the top at 13, 9.75, 6.5,
                    // 3.25 down to 0 at the bottom.
                    // A tick count of 0 draws the top line alone.
                    val frac = tick.toFloat() / yTickCount.coerceAtLeast(1)
                    val y = topPad + plotH * frac
                    // The tick value falls linearly from maxVal at frac 0 to 0 at frac 1.
                    val tickVal = maxVal - frac * maxVal

                    drawLine(
                        color = gridColor,
                        start = Offset(leftPad, y),
                        end = Offset(canvasW - rightPad, y),
                        strokeWidth = 0.5f.dp.toPx(),
                    )

                    if (showAxes) {
                        // Tick text goes through the same rounding as bar values, so a tick of
                        // 9.75 reads "9.8".
                        val result = measurer.measure(formatBarValue(tickVal.toDouble()), tickStyle)
                        // The label is right-aligned 4 dp left of the plot edge and vertically
                        // centred on its grid line.
                        drawText(result, color = Color.Gray,
                            topLeft = Offset(leftPad - result.size.width - 4.dp.toPx(),
                                y - result.size.height / 2f))
                    }
                }
            }

            // ── 坐标轴 ──
            if (showAxes) {
                // Vertical axis along the left plot edge.
                drawLine(color = gridColor, start = Offset(leftPad, topPad),
                    end = Offset(leftPad, topPad + plotH), strokeWidth = 1.dp.toPx())
                // Horizontal axis along the baseline at the bottom of the plot.
                drawLine(color = gridColor, start = Offset(leftPad, topPad + plotH),
                    end = Offset(canvasW - rightPad, topPad + plotH), strokeWidth = 1.dp.toPx())
            }

            // ── 柱子 ──
            val barGap = plotW / dataPoints.size
            // Each bar fills 60% of its band; with plotW 300 and 5 bars the band is 60, the bar 36
            // and the side gap 12.
            val barW = barGap * 0.6f
            // Half the leftover band on each side centres the bar in its band.
            val padX = (barGap - barW) / 2f

            dataPoints.forEachIndexed { idx, value ->
                val cx = leftPad + idx * barGap + padX
                // A value equal to maxVal reaches the top of the plot; the bar grows up from the
                // baseline at topPad + plotH.
                val barH = if (maxVal > 0f) (value.toFloat() / maxVal) * plotH else 0f
                val barY = topPad + plotH - barH

                drawRect(
                    color = barColor,
                    topLeft = Offset(cx, barY),
                    size = Size(barW, barH),
                )

                // 柱子上方数值
                if (showValueLabels && value > 0) {
                    // Only positive values get a label, so zero-height bars stay unlabelled.
                    val result = measurer.measure(
                        "${formatBarValue(value)}${unit}",
                        valueStyle,
                    )
                    // The text is centred over the bar and sits 2 dp above its top.
                    val labelX = cx + barW / 2f - result.size.width / 2f
                    val labelY = barY - result.size.height - 2.dp.toPx()
                    drawText(result, color = barColor, topLeft = Offset(labelX, labelY))
                }

                // X 轴标签（旋转 45° 防截断）
                if (showAxes && labels != null && idx < labels.size) {
                    // Bars past the end of labels get no X label, since idx must be below
                    // labels.size.
                    val labelResult = measurer.measure(labels[idx], tickStyle)
                    val labelX = cx + barW / 2f
                    val labelY = topPad + plotH + 4.dp.toPx()
                    // save and restore limit the translation and rotation to this one label;
                    // without restore every later draw would be shifted and rotated too.
                    drawContext.canvas.save()
                    drawContext.canvas.translate(labelX, labelY)
                    // Rotating 45 degrees about the bar centre, just under the baseline, slants
                    // the text down and to the right.
                    drawContext.canvas.rotate(45f)
                    drawText(labelResult, color = Color.Gray, topLeft = Offset(0f, 0f))
                    drawContext.canvas.restore()
                }
            }
        }

        if (needsScroll) {
            Spacer(Modifier.height(6.dp))
            // The scrollbar gets the chart's ScrollState, so dragging it and swiping the chart
            // move the same content.
            BarChartScrollbar(
                scrollState = scrollState,
                color = barColor,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp),
            )
        }
    }
}

/**
 * Thumb width is trackWidth × trackWidth / (trackWidth + maxScroll), at least 24 dp; with a 300 px
 * track and maxScroll 600 the thumb is 100 px and travels 200 px.
 */
@Composable
private fun BarChartScrollbar(
    scrollState: ScrollState,
    color: Color,
    modifier: Modifier = Modifier,
    trackHeight: Dp = 8.dp,
) {
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    // The track width is 0 until the first onSizeChanged, and drags are ignored while it is 0.
    val trackWidthPx = remember { mutableStateOf(0f) }

    Box(
        modifier = modifier
            .height(trackHeight)
            .clip(RoundedCornerShape(trackHeight / 2))
            .background(color.copy(alpha = 0.08f))
            .onSizeChanged { trackWidthPx.value = it.width.toFloat() }
            .pointerInput(Unit) {
                // A drag is scaled by maxScroll / thumb travel, so in the 300 px example a 10 px
                // drag scrolls 30 px of chart.
                detectHorizontalDragGestures { _, dragAmount ->
                    val maxScroll = scrollState.maxValue.toFloat()
                    if (maxScroll <= 0 || trackWidthPx.value <= 0) return@detectHorizontalDragGestures
                    val totalRange = trackWidthPx.value + maxScroll
                    val visibleFrac = trackWidthPx.value / totalRange
                    val thumbWidthPx = (trackWidthPx.value * visibleFrac).coerceAtLeast(24.dp.toPx())
                    // The minimum of 1 avoids dividing by zero when the thumb fills the whole
                    // track.
                    val scrollableRange = (trackWidthPx.value - thumbWidthPx).coerceAtLeast(1f)
                    val delta = dragAmount / scrollableRange * maxScroll
                    // Clamping keeps the target within 0..maxValue even for large drags.
                    val target = (scrollState.value + delta).toInt()
                        .coerceIn(0, scrollState.maxValue)
                    // scrollTo is a suspending call, so it runs in the remembered coroutine scope.
                    scope.launch { scrollState.scrollTo(target) }
                }
            },
    ) {
        // Reading scrollState here makes the thumb recompose as the chart scrolls.
        val maxScroll = scrollState.maxValue.toFloat()
        val fraction = if (maxScroll > 0) scrollState.value.toFloat() / maxScroll else 0f
        val totalRange = trackWidthPx.value + maxScroll
        val visibleFrac = if (maxScroll > 0) trackWidthPx.value / totalRange else 1f
        val thumbWidthDp = with(density) { (trackWidthPx.value * visibleFrac).coerceAtLeast(24.dp.toPx()).toDp() }
        // The floor of 0 covers a 24 dp minimum thumb that is wider than the track.
        val scrollableRange = (trackWidthPx.value - with(density) { thumbWidthDp.toPx() }).coerceAtLeast(0f)
        val thumbOffsetPx = (fraction * scrollableRange).toInt()

        Box(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .offset { IntOffset(thumbOffsetPx, 0) }
                .width(thumbWidthDp)
                .height(trackHeight)
                .clip(RoundedCornerShape(trackHeight / 2))
                .background(color),
        )
    }
}

/**
 * Rounds to one decimal and drops ".0" for whole numbers, so 13.0 gives "13" and 6.5 stays "6.5".
 * kotlin.math.round rounds ties to even, so 3.25 gives "3.2".
 */
private fun formatBarValue(value: Double): String {
    val rounded = (value * 10).let { kotlin.math.round(it) / 10 }
    return if (rounded == rounded.toLong().toDouble()) rounded.toLong().toString()
    else rounded.toString()
}
