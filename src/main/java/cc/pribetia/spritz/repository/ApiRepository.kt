/*
 * Declares the data operations the app's screens call. It mirrors ApiService but takes Device and
 * Sensor objects and plain from and to strings instead of request bodies. Each outcome is wrapped
 * in Result, so callers read success or failure from the returned value.
 */
package cc.pribetia.spritz.repository

import cc.pribetia.spritz.data.ExportFormat
import cc.pribetia.spritz.data.IrrigationRule
import cc.pribetia.spritz.data.LoginResponse
import cc.pribetia.spritz.data.RefreshResponse
import cc.pribetia.spritz.data.WorkspaceAssetResponse
import cc.pribetia.spritz.data.device.Accumulator
import cc.pribetia.spritz.data.device.BucketInterval
import cc.pribetia.spritz.data.device.Device
import cc.pribetia.spritz.data.device.KpiRawResponse
import cc.pribetia.spritz.data.device.KpiResponse
import cc.pribetia.spritz.data.device.Sensor
import cc.pribetia.spritz.data.device.TimeSeriesResponse

interface ApiRepository {
    suspend fun login(email: String, password: String): Result<LoginResponse>
    suspend fun register(email: String, name: String, password: String): Result<Unit>
    suspend fun refresh(refresh: String): Result<RefreshResponse>
    /**
     * Bucket interval defaults to ONE_HOUR and accumulator to null, so a call with only a device,
     * a sensor and a range asks for hourly buckets. getKpi, getTimeSeries and exportTimeSeries
     * repeat these defaults.
     */
    suspend fun getRawKpi(
        device: Device,
        sensor: Sensor,
        from: String,
        to: String,
        bucketInterval: BucketInterval = BucketInterval.ONE_HOUR,
        accumulator: Accumulator? = null,
    ): Result<KpiRawResponse>
    suspend fun getKpi(
        device: Device,
        sensor: Sensor,
        from: String,
        to: String,
        bucketInterval: BucketInterval = BucketInterval.ONE_HOUR,
        accumulator: Accumulator? = null,
    ): Result<KpiResponse>
    suspend fun getTimeSeries(
        device: Device,
        sensor: Sensor,
        from: String,
        to: String,
        bucketInterval: BucketInterval = BucketInterval.ONE_HOUR,
        accumulator: Accumulator? = null
    ): Result<TimeSeriesResponse>
    /**
     * exportFormat sits before the defaulted parameters, so it must be given even when bucket and
     * accumulator keep their defaults.
     */
    suspend fun exportTimeSeries(
        device: Device,
        sensor: Sensor,
        from: String,
        to: String,
        exportFormat: ExportFormat,
        bucketInterval: BucketInterval = BucketInterval.ONE_HOUR,
        accumulator: Accumulator? = null
    ): Result<ByteArray>
    suspend fun getWorkspaceAssets(): Result<WorkspaceAssetResponse>

    suspend fun getIrrigationRules(): Result<List<IrrigationRule>>
    /**
     * Only the humidity bounds and always are not strings. irrigationTime, the open and close
     * hours and sensorDepth are all passed as text.
     */
    suspend fun createIrrigationRule(field: String, minHumidity: Double, maxHumidity: Double, irrigationTime: String, always: Boolean, openHour: String, closeHour: String, sensorDepth: String): Result<Unit>
    suspend fun deleteIrrigationRule(pk: Int): Result<Unit>
}
