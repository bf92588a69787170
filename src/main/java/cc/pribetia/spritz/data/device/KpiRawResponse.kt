/*
 * A serializable KPI record, where topic falls back to "default" when decoded input omits it.
 */
package cc.pribetia.spritz.data.device

import kotlinx.serialization.Serializable

@Serializable
data class KpiRawResponse(
    val dataKey: String,
    val deviceId: String,
    val kpi: String,
    val topic: String = "default"
)
