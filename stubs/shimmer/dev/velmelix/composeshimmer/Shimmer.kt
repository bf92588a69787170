// Stand-in for the compose-shimmer library, which no registry serves: a small replacement with
// only the member that the app calls, compiled with the main sources.
package dev.velmelix.composeshimmer

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/**
 * Paints a grey placeholder with a lighter band that sweeps from left to right, once a second.
 */
fun Modifier.shimmerEffect(): Modifier = composed {
    var width by remember { mutableStateOf(0f) }
    val transition = rememberInfiniteTransition(label = "shimmer")
    val progress by transition.animateFloat(
        initialValue = -1f,
        targetValue = 2f,
        animationSpec = infiniteRepeatable(tween(1000, easing = LinearEasing), RepeatMode.Restart),
        label = "shimmer"
    )
    val x = progress * width
    onSizeChanged { width = it.width.toFloat() }.background(
        Brush.linearGradient(
            colors = listOf(Color(0xFFDDDDDD), Color(0xFFF5F5F5), Color(0xFFDDDDDD)),
            start = Offset(x - width / 2, 0f),
            end = Offset(x + width / 2, 0f)
        )
    )
}
