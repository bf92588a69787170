/*
 * Holds a latitude and longitude together as two Double values.
 */
package cc.pribetia.spritz.ui.common

data class LatLng(
    val lat: Double,
    val lng: Double
)
