/*
 * Declares the remote calls the app makes, each a suspending function that returns a decoded
 * response, or Unit when nothing comes back. Device data calls take the device id apart from the
 * request body.
 */
package cc.pribetia.spritz.network

import cc.pribetia.spritz.data.ExportFormat
import cc.pribetia.spritz.data.IrrigationRule
import cc.pribetia.spritz.data.IrrigationRuleRequest
import cc.pribetia.spritz.data.LoginRequest
import cc.pribetia.spritz.data.LoginResponse
import cc.pribetia.spritz.data.RefreshRequest
import cc.pribetia.spritz.data.RefreshResponse
import cc.pribetia.spritz.data.RegisterRequest
import cc.pribetia.spritz.data.WorkspaceAssetResponse
import cc.pribetia.spritz.data.device.KpiRawResponse
import cc.pribetia.spritz.data.device.KpiRequest
import cc.pribetia.spritz.data.device.KpiResponse
import cc.pribetia.spritz.data.device.TimeSeriesRequest
import cc.pribetia.spritz.data.device.TimeSeriesResponse

interface ApiService {
    suspend fun login(body: LoginRequest): LoginResponse
    suspend fun register(body: RegisterRequest)
    suspend fun refresh(body: RefreshRequest): RefreshResponse
    suspend fun getRawKpi(deviceId: String, body: KpiRequest): KpiRawResponse
    suspend fun getKpi(deviceId: String, body: KpiRequest): KpiResponse
    suspend fun getTimeSeries(deviceId: String, body: TimeSeriesRequest): TimeSeriesResponse
    /**
     * Returns the export as raw bytes. The format is passed beside the body, so the same
     * TimeSeriesRequest shape serves getTimeSeries too.
     */
    suspend fun exportTimeSeries(deviceId: String, body: TimeSeriesRequest, exportFormat: ExportFormat): ByteArray
    suspend fun getWorkspaceAssets(): WorkspaceAssetResponse
    suspend fun getIrrigationRules(): List<IrrigationRule>
    suspend fun createIrrigationRule(body: IrrigationRuleRequest)
    suspend fun deleteIrrigationRule(pk: Int)
}
