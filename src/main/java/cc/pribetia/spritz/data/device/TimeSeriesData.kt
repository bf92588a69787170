/*
 * Names a series by key and topic; a decoded topic left out becomes "default".
 */
package cc.pribetia.spritz.data.device

import kotlinx.serialization.Serializable

@Serializable
data class TimeSeriesData(val key: String, val topic: String = "default")
