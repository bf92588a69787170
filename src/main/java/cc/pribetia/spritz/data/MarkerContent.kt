package cc.pribetia.spritz.data

import kotlinx.serialization.Serializable

/**
 * GPS_COORDINATES is used as written for the serialized key name.
 */
@Serializable
data class MarkerContent(
   val name: String,
   val GPS_COORDINATES: GPSCOORDINATES
)
