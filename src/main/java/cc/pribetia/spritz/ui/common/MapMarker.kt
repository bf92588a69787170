/*
 * Holds one map marker: its id, position, title and description.
 */
package cc.pribetia.spritz.ui.common

data class MapMarker(
    val id: String,
    val position: LatLng,
    val title: String,
    val description: String,
)
