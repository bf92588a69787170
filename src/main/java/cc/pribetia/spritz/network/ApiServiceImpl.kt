/*
 * Implements ApiService as thin Ktor calls: each method posts, gets or deletes against a relative
 * path, sends request objects as JSON, and decodes the reply into the declared return type. Apart
 * from login, refresh and register, every call reads the access token from PreferenceRepository
 * while building the request and adds a bearer header only when one is stored; with none, the
 * request goes out without it. The class holds no state of its own beyond the injected client and
 * repository.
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
import cc.pribetia.spritz.repository.PreferenceRepository

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class ApiServiceImpl(
    private val httpClient: HttpClient,
    private val preferenceRepository: PreferenceRepository,
) : ApiService {

    /**
     * Sends the credentials without a bearer header and hands the decoded LoginResponse back to
     * the caller.
     */
    override suspend fun login(body: LoginRequest): LoginResponse {
        return httpClient.post("api/token/") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()
    }

    /**
     * Like login, this call carries no bearer header; the token to refresh travels only inside the
     * RefreshRequest body.
     */
    override suspend fun refresh(body: RefreshRequest): RefreshResponse {
        return httpClient.post("api/token/refresh/") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()
    }

    /**
     * The response body is never read; a refusal (a taken username) throws, since the client
     * expects success.
     */
    override suspend fun register(body: RegisterRequest) {
        httpClient.post("api/register/") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }
    }

    override suspend fun exportTimeSeries(
        deviceId: String,
        body: TimeSeriesRequest,
        exportFormat: ExportFormat
    ): ByteArray {
        // Decoding as ByteArray keeps the exported file as raw bytes in whatever format
        // exportFormat.queryParam asked for, sent as the export_format query parameter.
        return httpClient.post("api/export/akenza/v3/devices/$deviceId/query/time-series/aggregation") {
            parameter("export_format", exportFormat.queryParam)
            contentType(ContentType.Application.Json)
            // The token is looked up on each request, so a newly saved token applies from the next
            // call on; a null token just skips the header.
            preferenceRepository.getAccessToken()?.let { auth -> bearerAuth(auth) }
            setBody(body)
        }.body<ByteArray>()
    }

    override suspend fun getTimeSeries(
        deviceId: String,
        body: TimeSeriesRequest
    ): TimeSeriesResponse {
        return httpClient.post("api/akenza/v3/devices/$deviceId/query/time-series/aggregation") {
            contentType(ContentType.Application.Json)
            preferenceRepository.getAccessToken()?.let { auth -> bearerAuth(auth) }
            setBody(body)
        }.body()
    }

    override suspend fun getKpi(
        deviceId: String,
        body: KpiRequest
    ): KpiResponse {
        // Same KpiRequest body as getRawKpi, but this path asks for hourly aggregated values and
        // decodes into KpiResponse rather than KpiRawResponse.
        return httpClient.post("api/akenza/v3/devices/$deviceId/query/aggregated/hourly/kpi") {
            contentType(ContentType.Application.Json)
            preferenceRepository.getAccessToken()?.let { auth -> bearerAuth(auth) }
            setBody(body)
        }.body()
    }

    override suspend fun getRawKpi(
        deviceId: String,
        body: KpiRequest
    ): KpiRawResponse {
        return httpClient.post("api/akenza/v3/devices/$deviceId/query/raw/kpi") {
            contentType(ContentType.Application.Json)
            preferenceRepository.getAccessToken()?.let { auth -> bearerAuth(auth) }
            setBody(body)
        }.body()
    }

    override suspend fun createIrrigationRule(body: IrrigationRuleRequest) {
        // The response body is never read, so only a thrown exception tells the caller that
        // creation did not go through.
        httpClient.post("api/irrigation-rules/create/") {
            contentType(ContentType.Application.Json)
            preferenceRepository.getAccessToken()?.let { auth -> bearerAuth(auth) }
            setBody(body)
        }
    }

    override suspend fun getIrrigationRules(): List<IrrigationRule> {
        // The explicit List<IrrigationRule> type argument tells body which element type to decode
        // the JSON array into.
        return httpClient.get("api/irrigation-rules/") {
            preferenceRepository.getAccessToken()?.let { auth -> bearerAuth(auth) }
        }.body<List<IrrigationRule>>()
    }

    override suspend fun deleteIrrigationRule(pk: Int) {
        // The rule's pk is placed into the path itself, so the rule is picked by URL and not by a
        // request body.
        httpClient.delete("api/irrigation-rules/$pk/delete/") {
            preferenceRepository.getAccessToken()?.let { auth -> bearerAuth(auth) }
        }
    }

    override suspend fun getWorkspaceAssets(): WorkspaceAssetResponse {
        return httpClient.get("api/akenza/v3/assets") {
            // Appending through the url builder adds workspaceId as a query parameter on top of
            // the relative path.
            url { parameters.append("workspaceId", "YOUR_WORKSPACE_ID") }

            contentType(ContentType.Application.Json)
            preferenceRepository.getAccessToken()?.let { auth -> bearerAuth(auth) }
        }.body<WorkspaceAssetResponse>()
    }
}
