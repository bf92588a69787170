/*
 * Shows a pannable, zoomable map of slippy-map raster tiles with tappable pins and one info popup
 * at a time. The free functions convert between latitude/longitude and fractional tile
 * coordinates, where one tile is 256 dp. SpritzMap picks a starting center and zoom (fitted to the
 * markers when asked), holds a live center and fractional zoom that touch and scroll gestures
 * change, and lays out the tiles, pins and popup from the same fractional center tile. Children
 * are drawn in order: gesture layer, tiles, tap-to-close overlay, pins, popup, then the
 * attribution. Only integer zoom levels fetch tiles.
 */
package cc.pribetia.spritz.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cc.pribetia.spritz.LocalAppFontFamily
import cc.pribetia.spritz.ui.theme.AppColors

import coil3.compose.AsyncImage

import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.roundToInt
import kotlin.math.sinh
import kotlin.math.tan

/**
 * Logical size of one tile. Tile and pin maths work in dp units of this size, and tile drawing
 * converts to pixels with the screen density.
 */
private const val TILE_DP = 256.0

/**
 * Fractional Web Mercator tile column: there are 2^zoom columns across 360° of longitude. For
 * example, lng 0 at zoom 1 gives 180/360*2 = 1.0, the border between the two columns.
 */
internal fun lngToTileX(lng: Double, zoom: Int) = (lng + 180.0) / 360.0 * (1 shl zoom)

/**
 * Fractional tile row, growing southward. Lat 0 gives ln(0 + 1) = 0, so 0.5 * 2^zoom, which is 1.0
 * at zoom 1.
 */
internal fun latToTileY(lat: Double, zoom: Int): Double {
    val rad = lat * PI / 180.0
    return (1.0 - ln(tan(rad) + 1.0 / cos(rad)) / PI) / 2.0 * (1 shl zoom)
}

/**
 * Inverse of lngToTileX. For example, tx 1.0 at zoom 1 gives 0.5*360 - 180 = 0°.
 */
internal fun tileXToLng(tx: Double, zoom: Int) = tx / (1 shl zoom) * 360.0 - 180.0

/**
 * Inverse of latToTileY. At ty = 2^zoom/2, n is 0 and atan(sinh 0) gives 0°.
 */
internal fun tileYToLat(ty: Double, zoom: Int): Double {
    val n = PI * (1.0 - 2.0 * ty / (1 shl zoom))
    return atan(sinh(n)) * 180.0 / PI
}

/**
 * Clamps x and y to 0..2^zoom-1, so columns or rows beyond the edge of the world repeat the edge
 * tile. At zoom 2, x -1 becomes 0 and x 5 becomes 3.
 */
private fun tileUrl(zoom: Int, x: Int, y: Int): String {
    val max = (1 shl zoom) - 1
    val cx = x.coerceIn(0, max)
    val cy = y.coerceIn(0, max)
    // Spreads requests over three subdomains by (x + y) mod 3. Neighbouring tiles therefore
    // alternate hosts.
    val s = listOf("a", "b", "c")[((cx + cy) % 3).coerceAtLeast(0)]
    // The system property spritz.tileUrl, if set, names another tile server: "<it>zoom/x/y.png".
    return System.getProperty("spritz.tileUrl")?.let { "$it$zoom/$cx/$cy.png" }
        ?: "https://$s.tile.openstreetmap.org/$zoom/$cx/$cy.png"
}

/**
 * Find the highest zoom level (≤ 18) such that the bounding box of all
 * positions fits inside [mapW] × [mapH] dp.
 *
 * @param paddingFraction fraction of each extent added as padding (default 0.25 = 25% margin).
 */
private fun fitZoom(
    minLat: Double,
    maxLat: Double,
    minLng: Double,
    maxLng: Double,
    mapW: Double,
    mapH: Double,
    paddingFraction: Double = 0.25,
): Int {
    // Add padding so markers are not on the very edge of the map.
    val latPad = (maxLat - minLat).coerceAtLeast(0.001) * paddingFraction
    // The 0.001° floor keeps the padding non-zero when every marker shares one latitude or
    // longitude.
    val lngPad = (maxLng - minLng).coerceAtLeast(0.001) * paddingFraction
    val pMinLat = minLat - latPad
    val pMaxLat = maxLat + latPad
    val pMinLng = minLng - lngPad
    val pMaxLng = maxLng + lngPad
    // Tries zoom levels from the closest down and returns the first one whose padded box fits. For
    // example, markers 1° of longitude apart pad to 1.5°. At z 9 that spans 1.5/360*512 = 2.13
    // tiles, and at z 8 it spans 1.07 tiles. A 360 dp map holds 1.41 tiles, so z 8 is chosen,
    // provided the latitude span also fits.
    for (z in 18 downTo 1) {
        val lngSpan = (pMaxLng - pMinLng) / 360.0 * (1 shl z)
        // Rows grow southward, so the southern edge minus the northern edge gives a positive span.
        val latSpan = latToTileY(pMinLat, z) - latToTileY(pMaxLat, z)
        if (lngSpan <= mapW / TILE_DP && latSpan <= mapH / TILE_DP) return z
    }
    // Reached when even zoom 1 is too wide; zoom 1 is used anyway.
    return 1
}

/**
 * Draws the map inside the given modifier's bounds. center and zoom are the start position unless
 * autoFit replaces them from the markers. Pins are drawn from markers; tapping one toggles its
 * popup.
 */
@Composable
fun SpritzMap(
    modifier: Modifier = Modifier,
    center: LatLng,
    zoom: Int = 15,
    markers: List<MapMarker> = emptyList(),
    autoFit: Boolean = true,
) {
    // Currently selected marker; its popup is shown while set
    var selectedMarker by remember { mutableStateOf<MapMarker?>(null) }

    // Its maxWidth and maxHeight, in dp, size the tile ranges and positions below. The clip also
    // cuts off tiles and pins that lie past the rounded edge.
    BoxWithConstraints(
        modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Color(0xFFAAD3DF)),
    ) {
        // Pixels per dp. The tile layer and the pan conversion need it.
        val density = LocalDensity.current.density
        val mapW = maxWidth.value.toDouble()
        val mapH = maxHeight.value.toDouble()

        // Auto-fit: compute center + zoom from the projected bounding box when requested.
        val fitInfo =
            remember(autoFit, markers, center, zoom, mapW, mapH) {
                // Two or more markers: centers on the midpoint of their latitude and longitude
                // ranges and fits the zoom to their box. This result is remembered until a key
                // changes, and markers is compared as a list.
                if (autoFit && markers.size >= 2) {
                    val minLat = markers.minOf { it.position.lat }
                    val maxLat = markers.maxOf { it.position.lat }
                    val minLng = markers.minOf { it.position.lng }
                    val maxLng = markers.maxOf { it.position.lng }
                    val cLat = (minLat + maxLat) / 2.0
                    val cLng = (minLng + maxLng) / 2.0
                    val z = fitZoom(minLat, maxLat, minLng, maxLng, mapW, mapH)
                    LatLng(cLat, cLng) to z
                } else if (autoFit && markers.size == 1) {
                    // A single marker has no extent to fit, so the map centers on it at the given
                    // zoom.
                    markers[0].position to zoom
                } else {
                    // Covers autoFit off and an empty marker list.
                    center to zoom
                }
            }
        val effectiveCenter = fitInfo.first
        val effectiveZoom = fitInfo.second

        // Live mutable state — resets when effectiveCenter or effectiveZoom changes.
        val liveCenter = remember(effectiveCenter) { mutableStateOf(effectiveCenter) }
        // Held as a Float so pinch and scroll steps smaller than one level accumulate.
        val liveZoom = remember(effectiveZoom) { mutableStateOf(effectiveZoom.toFloat()) }

        // Zoom used for tiles and projection, so 14.6 shows level 15 tiles. The fractional part
        // never scales the images.
        val currentZoom = liveZoom.value.roundToInt().coerceIn(1, 18)

        // Center tile coordinates (fractional) at currentZoom
        val centerTx = lngToTileX(liveCenter.value.lng, currentZoom)
        // All tiles, pins and the popup are placed relative to this fractional center tile.
        val centerTy = latToTileY(liveCenter.value.lat, currentZoom)

        // Tile ranges to render (one extra ring around the visible area)
        val halfTx = mapW / TILE_DP / 2.0
        // Half the map's extent in tiles. For example, 360 dp gives 0.703 tiles.
        val halfTy = mapH / TILE_DP / 2.0
        // With centerTx 100.4 and halfTx 0.703, the columns run from 98 to 102. This keeps partial
        // tiles filled while the map is panned between recompositions.
        val tMinX = (centerTx - halfTx - 1).toInt()
        val tMaxX = (centerTx + halfTx + 1).toInt()
        val tMinY = (centerTy - halfTy - 1).toInt()
        val tMaxY = (centerTy + halfTy + 1).toInt()

        // ── Gesture layer ────────────────────────────────────────────────────
        // Covers the whole map; sits below markers so marker clicks take priority.
        Box(
            Modifier
                .fillMaxSize()
                .pointerInput(density, liveCenter, liveZoom) {
                    // Keyed on density because the pan conversion below reads it, and on the live
                    // states, which are replaced when the fitted center or zoom changes.
                    detectTransformGestures { _, pan, zoom, _ ->
                        val z = liveZoom.value.roundToInt().coerceIn(1, 18)
                        // Convert pan pixels → tile fraction units
                        val dtx = pan.x / density / TILE_DP
                        // The drag distance in pixels becomes dp, then a fraction of a tile.
                        val dty = pan.y / density / TILE_DP
                        // Update center in tile-coordinate space, then convert back to lat/lng
                        val newTx = lngToTileX(liveCenter.value.lng, z) - dtx
                        // The pan is subtracted because dragging the content right must move the
                        // center west.
                        val newTy = latToTileY(liveCenter.value.lat, z) - dty
                        // Latitude is held near the Mercator limit. Longitude is neither wrapped
                        // nor clamped here; tileUrl clamps the columns.
                        liveCenter.value = LatLng(
                            lat = tileYToLat(newTy, z).coerceIn(-85.0, 85.0),
                            lng = tileXToLng(newTx, z),
                        )
                        // Pinch: zoom is a scale delta (> 1 = zoom in)
                        liveZoom.value = (liveZoom.value + log2(zoom.toDouble()).toFloat()).coerceIn(1f, 18f)
                    }
                }.pointerInput(liveZoom) {
                    // This handler runs in a separate pointerInput, beside the transform detector.
                    // It reacts only to scroll events.
                    awaitPointerEventScope {
                        while (true) {
                            val event = awaitPointerEvent()
                            if (event.type == PointerEventType.Scroll) {
                                // Only the first change's vertical delta is read. Each unit moves
                                // the zoom by 0.02 levels, so a delta of -50 zooms in one level.
                                val scrollY = event.changes.firstOrNull()?.scrollDelta?.y ?: 0f
                                if (scrollY != 0f) {
                                    // Consume so parent scroll doesn't fire.
                                    event.changes.forEach { it.consume() }
                                    // Negative scrollY = scroll up = zoom in.
                                    liveZoom.value = (liveZoom.value - scrollY * 0.02f).coerceIn(1f, 18f)
                                }
                            }
                        }
                    }
                },
        )

        // ── Tiles ─────────────────────────────────────────────────────────────
        val tilePx = (TILE_DP * density).roundToInt()
        // The box size in pixels is rounded like the tile size, so tile offsets share the same
        // grid.
        val boxWPx = (mapW * density).roundToInt()
        val boxHPx = (mapH * density).roundToInt()
        // Each tile is its own image request, keyed by its URL at currentZoom.
        for (tx in tMinX..tMaxX) {
            for (ty in tMinY..tMaxY) {
                // Left edge of the tile in pixels from the box's left. For example, tx 100,
                // centerTx 100.4, tilePx 768 and boxWPx 1080 give -307.2 + 540 = 232.
                val offX = ((tx - centerTx) * tilePx + boxWPx / 2.0).toInt()
                val offY = ((ty - centerTy) * tilePx + boxHPx / 2.0).toInt()
                AsyncImage(
                    model = tileUrl(currentZoom, tx, ty),
                    contentDescription = null,
                    modifier =
                        Modifier.layout { measurable, _ ->
                            val placeable = measurable.measure(Constraints.fixed(tilePx, tilePx))
                            // Reports a tile-sized node but draws the image at the computed offset
                            // from the box's top-left, so the tiles do not depend on the Box's
                            // stacking alignment.
                            layout(tilePx, tilePx) { placeable.place(offX, offY) }
                        },
                    contentScale = ContentScale.FillBounds,
                )
            }
        }

        // Close selected popup (tap blank space)
        if (selectedMarker != null) {
            // This overlay is drawn after the tiles and before the pins. A tap on a pin still
            // reaches the pin, while a tap anywhere else clears the selection, and indication =
            // null hides the ripple.
            val interactionSource = remember { MutableInteractionSource() }
            Box(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            onClick = { selectedMarker = null },
                        ),
            )
        }

        // ── Markers / pins ────────────────────────────────────────────────────
        // Render marker pins
        markers.forEach { marker ->
            val tx = lngToTileX(marker.position.lng, currentZoom)
            // Pins use the same projection as the tiles, but in dp: TILE_DP dp per tile from the
            // map center.
            val ty = latToTileY(marker.position.lat, currentZoom)
            val px = (tx - centerTx) * TILE_DP + mapW / 2.0
            // For example, a marker half a tile south of the center on a 300 dp tall map sits at
            // 128 + 150 = 278 dp.
            val py = (ty - centerTy) * TILE_DP + mapH / 2.0

            // The offsets below assume this 24 dp head plus the 8 dp tail.
            val pinSize = 24.dp
            val pinShadow = 4.dp

            // Marker container (fixed position relative to map)
            val isSelected = selectedMarker?.id == marker.id
            // Shifting by -12 centers the 24 dp head on px. Shifting by -32 (24 head plus 8 tail)
            // puts the tail's bottom on the point.
            Column(
                modifier =
                    Modifier
                        .offset(
                            (px - 12).toFloat().dp,
                            (py - 32).toFloat().dp,
                        ).clickable {
                            // Tapping the selected pin again closes the popup. Selection is
                            // matched by id, not by object identity.
                            selectedMarker = if (isSelected) null else marker
                        },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Pin head (circle)
                Box(
                    modifier =
                        Modifier
                            .size(pinSize)
                            .shadow(pinShadow, CircleShape)
                            .background(if (isSelected) AppColors.mainBrown else AppColors.mainOrange, CircleShape)
                            .border(2.dp, Color.White, CircleShape),
                )

                // Pin tail (line)
                Box(
                    modifier =
                        Modifier
                            .width(2.dp)
                            .height(8.dp)
                            .background(if (isSelected) AppColors.mainBrown else AppColors.mainOrange),
                )
            }
        }

        // Popup for selected marker
        selectedMarker?.let { marker ->
            val tx = lngToTileX(marker.position.lng, currentZoom)
            // The popup is placed from the same projection, so it follows its pin during pans and
            // zooms.
            val ty = latToTileY(marker.position.lat, currentZoom)
            val px = (tx - centerTx) * TILE_DP + mapW / 2.0
            val py = (ty - centerTy) * TILE_DP + mapH / 2.0

            // popupW and popupH only drive placement. The box can render from 160 dp up to popupW
            // wide, and its height follows the text.
            val popupW = 188.0
            val popupH = 100.0

            // Calculate popup position (centered above marker)
            val popupX = (px - popupW / 2).coerceIn(4.0, (mapW - popupW - 4).coerceAtLeast(4.0))
            // Sits above the 32 dp pin with an 8 dp gap, clamped 4 dp inside the map. On a map
            // narrower than 196 dp or shorter than 108 dp the popup keeps to the 4 dp left or top.
            val popupY = (py - 32 - popupH - 8).coerceIn(4.0, (mapH - popupH - 4).coerceAtLeast(4.0))

            // Drawn after the pins, so it sits above them and above the tap-to-close overlay.
            Box(
                modifier =
                    Modifier
                        .offset(popupX.toFloat().dp, popupY.toFloat().dp)
                        .widthIn(min = 160.dp, max = popupW.toFloat().dp)
                        .shadow(8.dp, RoundedCornerShape(10.dp))
                        .background(Color.White, RoundedCornerShape(10.dp))
                        .padding(12.dp),
            ) {
                // A one-line title, up to three lines of description, then a text that closes the
                // popup.
                Column(horizontalAlignment = Alignment.Start) {
                    Text(
                        text = marker.title,
                        maxLines = 1,
                        style =
                            TextStyle(
                                color = AppColors.mainBrown,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = LocalAppFontFamily.current,
                            ),
                    )
                    // Fixed gap between the title and the description.
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = marker.description,
                        maxLines = 3,
                        style =
                            TextStyle(
                                color = AppColors.darkGrey,
                                fontSize = 11.sp,
                                fontFamily = LocalAppFontFamily.current,
                            ),
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // Clears the selection like a blank-space tap, which removes both the popup
                    // and the overlay.
                    Text(
                        text = "Chiudi",
                        style =
                            TextStyle(
                                color = AppColors.mainOrange,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = LocalAppFontFamily.current,
                            ),
                        modifier =
                            Modifier.clickable {
                                selectedMarker = null
                            },
                    )
                }
            }
        }

        // ── OSM attribution ───────────────────────────────────────────────────
        Box(
            modifier =
                Modifier
                    .align(Alignment.BottomEnd)
                    .padding(4.dp)
                    .background(Color.White.copy(alpha = 0.75f), RoundedCornerShape(4.dp))
                    .padding(horizontal = 4.dp, vertical = 2.dp),
        ) {
            // Placed last and aligned bottom-end, so it stays above the tiles, pins and popup.
            Text(
                text = "© OpenStreetMap contributors",
                style =
                    TextStyle(
                        color = Color.Black.copy(alpha = 0.65f),
                        fontSize = 7.sp,
                        fontFamily = LocalAppFontFamily.current,
                    ),
            )
        }
    }
}
