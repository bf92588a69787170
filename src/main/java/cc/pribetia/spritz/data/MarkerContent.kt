/*
 * Describes a named map marker with its GPS coordinates, and averages a list of markers into one
 * center point.
 */
package cc.pribetia.spritz.data

import cc.pribetia.spritz.ui.common.LatLng
import kotlinx.serialization.Serializable

@Serializable
data class MarkerContent(
   val name: String,
   val GPS_COORDINATES: GPSCOORDINATES
)

/**
 * Plain arithmetic mean, so latitudes 10 and 20 give 15; an empty list yields NaN for both values.
 */
fun calculateCenter(content: List<MarkerContent>): LatLng {
    val lat = content.map { it.GPS_COORDINATES.latitude }.sum()
    val long = content.map { it.GPS_COORDINATES.longitude }.sum()
    
    return LatLng(lat / content.size.toDouble(), long / content.size.toDouble())
}
