/*
 * Holds one latitude/longitude pair as doubles, serializable through kotlinx.serialization.
 */
package cc.pribetia.spritz.data

import kotlinx.serialization.Serializable

@Serializable
data class GPSCOORDINATES(val latitude:Double,val longitude:Double)
