package cc.pribetia.spritz.data.device

import kotlinx.serialization.Serializable

/**
 * Risposta con il valore numerico `kpi` per dataKey e deviceId; topic ha default "default".
 */
@Serializable
data class KpiResponse(
    val dataKey: String,
    val deviceId: String,
    val kpi: Double,
    val topic: String = "default",
)
