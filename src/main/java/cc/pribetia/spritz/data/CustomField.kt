/*
 * A serializable holder for one required GPS_COORDINATES value.
 */
package cc.pribetia.spritz.data

import kotlinx.serialization.Serializable

@Serializable
data class CustomField(
    val GPS_COORDINATES: GPSCOORDINATES
)
