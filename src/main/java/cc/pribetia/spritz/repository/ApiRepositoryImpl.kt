/*
 * Turns the network calls of ApiService into Result values, so callers receive failures as data
 * instead of catching exceptions. Each method builds a request object from its arguments, awaits
 * the matching suspend service call, and wraps the reply in Result.success; any caught Exception
 * becomes Result.failure. The four time-series and KPI methods work the same way: they pick an
 * accumulator, address the device by its akenzaId and the sensor by its key, and send the time
 * range as a TimeRange. The class keeps no state beyond the injected service, so its methods have
 * no required call order.
 */
package cc.pribetia.spritz.repository

import cc.pribetia.spritz.data.ExportFormat
import cc.pribetia.spritz.data.IrrigationRule
import cc.pribetia.spritz.data.IrrigationRuleRequest
import cc.pribetia.spritz.data.LoginRequest
import cc.pribetia.spritz.data.LoginResponse
import cc.pribetia.spritz.data.RefreshRequest
import cc.pribetia.spritz.data.RefreshResponse
import cc.pribetia.spritz.data.RegisterRequest
import cc.pribetia.spritz.data.WorkspaceAssetResponse
import cc.pribetia.spritz.data.device.Accumulator
import cc.pribetia.spritz.data.device.Bucket
import cc.pribetia.spritz.data.device.BucketInterval
import cc.pribetia.spritz.data.device.Device
import cc.pribetia.spritz.data.device.KpiRawResponse
import cc.pribetia.spritz.data.device.KpiRequest
import cc.pribetia.spritz.data.device.KpiResponse
import cc.pribetia.spritz.data.device.Sensor
import cc.pribetia.spritz.data.device.TimeRange
import cc.pribetia.spritz.data.device.TimeSeriesData
import cc.pribetia.spritz.data.device.TimeSeriesRequest
import cc.pribetia.spritz.data.device.TimeSeriesResponse
import cc.pribetia.spritz.network.ApiService

/**
 * Every method is a thin wrapper over one service call. Nothing here adds headers, tokens or
 * retries, so a failed call is reported once and left to the caller.
 */
class ApiRepositoryImpl(private val apiService: ApiService): ApiRepository {

    /**
     * Sends the credentials in a LoginRequest. The print calls write to standard output with no
     * trailing newline, so their messages run together on one line.
     */
    override suspend fun login(email: String, password: String): Result<LoginResponse> {
        return try {
            val response = apiService.login(LoginRequest(email, password))
            print("success")
            Result.success(response) //the returned value is a success
        } catch (e: Exception) {
            print("error")
            print(e.toString())
            Result.failure(e)
        }
    }
    /**
     * The service reply is discarded, so a success here only means the call did not throw.
     */
    override suspend fun register(email: String, name: String, password: String): Result<Unit> {
        return try {
            apiService.register(RegisterRequest(email, name, password))
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * A failed refresh comes back as a failure value, not an exception. Callers must check it
     * before reading any token from the result.
     */
    override suspend fun refresh(refreshToken: String): Result<RefreshResponse> {
        return try {
            print("Calling refresh api")
            val response = apiService.refresh(RefreshRequest(refreshToken))
            Result.success(response)
        } catch (e: Exception) {
            Result.failure(e) // raise error in caller
        }
    }

    /**
     * Returns the exported file as raw bytes rather than a parsed response, so the caller decides
     * how to save or decode them.
     */
    override suspend fun exportTimeSeries(device: Device,
                                          sensor: Sensor,
                                          from: String,
                                          to: String,
                                          exportFormat: ExportFormat,
                                          bucketInterval: BucketInterval,
                                          accumulator: Accumulator?
                                          ): Result<ByteArray> {
        return try {
            // A null accumulator falls back to the sensor's default. Its name is sent as the
            // bucket aggregation, so both must name a method the server accepts.
            val acc = accumulator ?: sensor.defaultAccumulator
            // The export format goes in as a separate argument, not inside TimeSeriesRequest, so
            // the request body matches the one getTimeSeries builds.
            val response = apiService.exportTimeSeries(device.akenzaId,
                TimeSeriesRequest(
                    data = TimeSeriesData(sensor.key),
                    timestamp = TimeRange(from, to),
                    bucket = Bucket(
                        interval = bucketInterval.value,
                        aggregation = acc.name
                    ),

                ), exportFormat = exportFormat)
            Result.success(response)
        } catch (e: Exception) {
            Result.failure(e) // raise error in caller
        }
    }

    /**
     * Builds the same request body as exportTimeSeries but returns a parsed TimeSeriesResponse for
     * display.
     */
    override suspend fun getTimeSeries(device: Device,
                                       sensor: Sensor,
                                       from: String,
                                       to: String,
                                       bucketInterval: BucketInterval,
                                       accumulator: Accumulator?
                                      ): Result<TimeSeriesResponse> {
        return try {
            // This fallback is repeated in all four data methods. Changing it in only one would
            // make charts, exports and KPIs aggregate the same sensor differently.
            val acc = accumulator ?: sensor.defaultAccumulator
            val response = apiService.getTimeSeries(device.akenzaId, TimeSeriesRequest(
                data = TimeSeriesData(sensor.key),
                timestamp = TimeRange(from, to),
                bucket = Bucket(
                    interval = bucketInterval.value,
                    aggregation = acc.name
                )
            ))
            Result.success(response)
        } catch (e: Exception) {
            Result.failure(e) // raise error in caller
        }
    }

    /**
     * In KpiRequest the field named interval holds the time range, while bucketInterval holds the
     * bucket size. The two are easy to swap by mistake.
     */
    override suspend fun getKpi(device: Device,
                                sensor: Sensor,
                                from: String,
                                to: String,
                                bucketInterval: BucketInterval,
                                accumulator: Accumulator?
    ): Result<KpiResponse> {
        return try {
            val acc = accumulator ?: sensor.defaultAccumulator
            // The KPI request carries the bucket interval as a plain string rather than as a bucket,
            // with the accumulator name beside it.
            val response = apiService.getKpi(device.akenzaId, KpiRequest(
                dataKey = sensor.key,
                accumulator = acc.name,
                interval = TimeRange(from, to),
                bucketInterval = bucketInterval.value
            ))
            Result.success(response)
        } catch (e: Exception) {
            Result.failure(e) // raise error in caller
        }
    }

    /**
     * Sends the same KpiRequest as getKpi. Only the service endpoint and the response type,
     * KpiRawResponse, differ.
     */
    override suspend fun getRawKpi(device: Device,
                                sensor: Sensor,
                                from: String,
                                to: String,
                                bucketInterval: BucketInterval,
                                accumulator: Accumulator?
                                ): Result<KpiRawResponse> {
        return try {
            val acc = accumulator ?: sensor.defaultAccumulator
            val response = apiService.getRawKpi(device.akenzaId, KpiRequest(
                dataKey = sensor.key,
                accumulator = acc.name,
                interval = TimeRange(from, to),
                bucketInterval = bucketInterval.value
            ))
            Result.success(response)
        } catch (e: Exception) {
            Result.failure(e) // raise error in caller
        }
    }

    /**
     * The humidity bounds, hours and depth are forwarded as given, with no check here such as
     * minHumidity not exceeding maxHumidity. Whether bad values are rejected depends on the
     * service call throwing.
     */
    override suspend fun createIrrigationRule(
        field: String,
        minHumidity: Double,
        maxHumidity: Double,
        irrigationTime: String,
        always: Boolean,
        openHour: String,
        closeHour: String,
        sensorDepth: String,
    ): Result<Unit> {
        return try {
            apiService.createIrrigationRule(
                IrrigationRuleRequest(
                    field = field,
                    minHumidity = minHumidity,
                    maxHumidity = maxHumidity,
                    irrigationTime = irrigationTime,
                    always = always,
                    openHour = openHour,
                    closeHour = closeHour,
                    sensorDepth = sensorDepth,
                )
            )
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * An empty list is still a success and is distinct from a failed request, so callers should
     * not treat "no rules" as an error.
     */
    override suspend fun getIrrigationRules(): Result<List<IrrigationRule>> {
        return try {
            Result.success(apiService.getIrrigationRules())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Deletes the rule identified by pk. The reply is discarded and the result carries only
     * success or the caught exception.
     */
    override suspend fun deleteIrrigationRule(pk: Int): Result<Unit> {
        return try {
            apiService.deleteIrrigationRule(pk)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Fetches the workspace assets in one call with no arguments. The whole response is returned
     * unchanged inside the Result.
     */
    override suspend fun getWorkspaceAssets(): Result<WorkspaceAssetResponse> {
        return try {
            Result.success(apiService.getWorkspaceAssets())
        } catch (e: Exception) {
            Result.failure(e) // raise error in caller
        }
    }
}
