// Stand-in for the backend that the app calls, which can't be had here: a small working server
// on Ktor, written from the app's calls (network/ApiServiceImpl.kt) and reusing the app's
// @Serializable classes for the bodies. Compiled in test scope; tests start it in-process on a
// free port, the README's command starts it with the sample data in stubs/backend/sample.
package stub.backend

import cc.pribetia.spritz.data.IrrigationRule
import cc.pribetia.spritz.data.IrrigationRuleRequest
import cc.pribetia.spritz.data.LoginRequest
import cc.pribetia.spritz.data.LoginResponse
import cc.pribetia.spritz.data.RefreshRequest
import cc.pribetia.spritz.data.RegisterRequest
import cc.pribetia.spritz.data.WorkspaceAssetResponse
import cc.pribetia.spritz.data.device.KpiRawResponse
import cc.pribetia.spritz.data.device.KpiRequest
import cc.pribetia.spritz.data.device.KpiResponse
import cc.pribetia.spritz.data.device.TimeSeriesRequest
import cc.pribetia.spritz.data.device.TimeSeriesResponse
import cc.pribetia.spritz.data.device.TimeSeriesResponseData
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.application.install
import io.ktor.server.request.path
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.RoutingCall
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** One sensor reading: the device's akenzaId, the sensor's data key, when, and the value. */
data class Reading(val deviceId: String, val key: String, val time: Instant, val value: Double)

class StandInBackend(
    private val readings: List<Reading>,
    private val assets: WorkspaceAssetResponse,
    users: Map<String, Pair<String, String>> = emptyMap(),
) {
    /** username → (first name, password) */
    val users = ConcurrentHashMap(users)
    private val accessTokens = ConcurrentHashMap<String, String>()
    private val refreshTokens = ConcurrentHashMap<String, String>()
    /** Every rule, each with its owner's username. */
    val rules = ConcurrentHashMap<Int, IrrigationRule>()
    private val nextRuleId = AtomicInteger(1)
    private var server: EmbeddedServer<*, *>? = null
    /** The path of every call received, in order. */
    val calls = java.util.concurrent.ConcurrentLinkedQueue<String>()
    /** Every query of readings: data key, from, to and bucket interval ("" for a KPI). */
    val queries = java.util.concurrent.ConcurrentLinkedQueue<List<String>>()

    /** Starts on 127.0.0.1 at this port (0: a free one) and returns the port. */
    fun start(port: Int = 0): Int {
        val started = embeddedServer(CIO, port = port, host = "127.0.0.1") {
            install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true; encodeDefaults = true }) }
            intercept(ApplicationCallPipeline.Monitoring) { calls.add(context.request.path()) }
            routing {
                post("/api/register/") {
                    val body = runCatching { call.receive<RegisterRequest>() }.getOrNull()
                    when {
                        body == null || body.username.isBlank() || body.password.isBlank() -> call.respond(HttpStatusCode.BadRequest)
                        users.putIfAbsent(body.username, body.firstName to body.password) != null ->
                            call.respond(HttpStatusCode.BadRequest, mapOf("username" to listOf("A user with that username already exists.")))
                        else -> call.respond(HttpStatusCode.Created, mapOf("username" to body.username, "first_name" to body.firstName))
                    }
                }
                post("/api/token/") {
                    val body = runCatching { call.receive<LoginRequest>() }.getOrNull()
                    if (body == null || users[body.username]?.second != body.password) {
                        call.respond(HttpStatusCode.Unauthorized)
                    } else {
                        call.respond(issueTokens(body.username))
                    }
                }
                post("/api/token/refresh/") {
                    val refresh = runCatching { call.receive<RefreshRequest>() }.getOrNull()?.refresh
                    val user = refresh?.let { refreshTokens.remove(it) }
                    if (user == null) call.respond(HttpStatusCode.Unauthorized) else call.respond(issueTokens(user))
                }
                post("/api/akenza/v3/devices/{id}/query/time-series/aggregation") {
                    call.authorized() ?: return@post
                    val body = runCatching { call.receive<TimeSeriesRequest>() }.getOrNull()
                        ?: return@post call.respond(HttpStatusCode.BadRequest)
                    val series = aggregate(call.parameters["id"]!!, body)
                    call.respond(TimeSeriesResponse(TimeSeriesResponseData(series.map { it.second }, series.map { it.first.toString() })))
                }
                post("/api/export/akenza/v3/devices/{id}/query/time-series/aggregation") {
                    call.authorized() ?: return@post
                    val body = runCatching { call.receive<TimeSeriesRequest>() }.getOrNull()
                        ?: return@post call.respond(HttpStatusCode.BadRequest)
                    val series = aggregate(call.parameters["id"]!!, body)
                    val title = "${call.parameters["id"]} ${body.data.key}"
                    when (call.request.queryParameters["export_format"]) {
                        "csv" -> call.respondBytes(Exports.csv(series), ContentType.parse("text/csv"))
                        "excel" -> call.respondBytes(Exports.xlsx(series, body.data.key),
                            ContentType.parse("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"))
                        "jpg" -> call.respondBytes(Exports.jpg(series, title), ContentType.Image.JPEG)
                        else -> call.respond(HttpStatusCode.BadRequest)
                    }
                }
                post("/api/akenza/v3/devices/{id}/query/aggregated/hourly/kpi") {
                    call.authorized() ?: return@post
                    val body = runCatching { call.receive<KpiRequest>() }.getOrNull()
                        ?: return@post call.respond(HttpStatusCode.BadRequest)
                    val values = inRange(call.parameters["id"]!!, body.dataKey, body.interval.from, body.interval.to)
                    if (values.isEmpty()) return@post call.respond(HttpStatusCode.NotFound)
                    call.respond(KpiResponse(body.dataKey, call.parameters["id"]!!, accumulate(body.accumulator, values.map { it.value })))
                }
                post("/api/akenza/v3/devices/{id}/query/raw/kpi") {
                    call.authorized() ?: return@post
                    val body = runCatching { call.receive<KpiRequest>() }.getOrNull()
                        ?: return@post call.respond(HttpStatusCode.BadRequest)
                    val latest = inRange(call.parameters["id"]!!, body.dataKey, body.interval.from, body.interval.to).lastOrNull()
                        ?: return@post call.respond(HttpStatusCode.NotFound)
                    call.respond(KpiRawResponse(body.dataKey, call.parameters["id"]!!, plain(latest.value)))
                }
                get("/api/akenza/v3/assets") {
                    call.authorized() ?: return@get
                    call.respond(assets)
                }
                get("/api/irrigation-rules/") {
                    val user = call.authorized() ?: return@get
                    call.respond(rules.values.filter { it.user == user }.sortedBy { it.id })
                }
                post("/api/irrigation-rules/create/") {
                    val user = call.authorized() ?: return@post
                    val body = runCatching { call.receive<IrrigationRuleRequest>() }.getOrNull()
                    if (body == null || listOf(body.field, body.irrigationTime, body.sensorDepth).any { it.isBlank() }) {
                        return@post call.respond(HttpStatusCode.BadRequest)
                    }
                    val id = nextRuleId.getAndIncrement()
                    val rule = IrrigationRule(id, user, body.field, body.minHumidity, body.maxHumidity, body.irrigationTime,
                        body.always, body.openHour, body.closeHour, body.sensorDepth, Instant.now().toString())
                    rules[id] = rule
                    call.respond(HttpStatusCode.Created, rule)
                }
                delete("/api/irrigation-rules/{pk}/delete/") {
                    val user = call.authorized() ?: return@delete
                    val pk = call.parameters["pk"]?.toIntOrNull()
                    if (pk == null || rules[pk]?.user != user) return@delete call.respond(HttpStatusCode.NotFound)
                    rules.remove(pk)
                    call.respond(HttpStatusCode.NoContent)
                }
                get("/tiles/{z}/{x}/{y}.png") {
                    // Every z, x and y gets the same plain tile from Exports.tile, unlike a real
                    // map tile server, which sends the part of the map at those coordinates.
                    call.respondBytes(Exports.tile, ContentType.Image.PNG)
                }
            }
        }.start(wait = false)
        server = started
        return runBlocking { started.engine.resolvedConnectors().first().port }
    }

    fun stop() {
        server?.stop(0, 1000)
    }

    private fun issueTokens(user: String): LoginResponse {
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        accessTokens[access] = user
        refreshTokens[refresh] = user
        return LoginResponse(access, refresh)
    }

    /** The user of the call's bearer token; otherwise answers 401 and gives null. */
    private suspend fun RoutingCall.authorized(): String? {
        val token = request.headers["Authorization"]?.removePrefix("Bearer ")
        val user = token?.let { accessTokens[it] }
        if (user == null) respond(HttpStatusCode.Unauthorized)
        return user
    }

    /** The device's readings of this key inside [from, to], oldest first. */
    private fun inRange(deviceId: String, key: String, from: String, to: String, interval: String = ""): List<Reading> {
        queries.add(listOf(key, from, to, interval))
        val start = Instant.parse(from)
        val end = Instant.parse(to)
        return readings.filter { it.deviceId == deviceId && it.key == key && !it.time.isBefore(start) && !it.time.isAfter(end) }
            .sortedBy { it.time }
    }

    /** The readings grouped into UTC buckets of the request's interval, each aggregated by its method. */
    fun aggregate(deviceId: String, body: TimeSeriesRequest): List<Pair<Instant, Double>> {
        val size = when (body.bucket.interval) {
            "PT1M" -> 60_000L
            "PT1H" -> 3_600_000L
            "P1D" -> 86_400_000L
            else -> throw IllegalArgumentException("interval ${body.bucket.interval}")
        }
        return inRange(deviceId, body.data.key, body.timestamp.from, body.timestamp.to, body.bucket.interval)
            .groupBy { it.time.toEpochMilli() / size * size }
            .map { (start, group) -> Instant.ofEpochMilli(start) to accumulate(body.bucket.aggregation, group.map { it.value }) }
    }

    private fun accumulate(method: String, values: List<Double>): Double = when (method) {
        "AVG" -> values.average()
        "SUM" -> values.sum()
        "MIN" -> values.min()
        "MAX" -> values.max()
        "FIRST" -> values.first()
        else -> values.last()
    }

    private fun plain(value: Double): String = if (value == Math.rint(value)) value.toLong().toString() else value.toString()
}
