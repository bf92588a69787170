// Part of the stand-in backend (see StandInBackend.kt): reads its data files and starts it from
// the command line.
package stub.backend

import cc.pribetia.spritz.data.WorkspaceAssetResponse
import kotlinx.serialization.json.Json
import java.io.File
import java.time.Duration
import java.time.Instant

object SampleData {
    /**
     * Readings, one line each: akenzaId,key,time,values[,every,until]. A time is an ISO instant or
     * an offset from now such as -90m, -2h, -3d (0 is now). Values separated by | are used in
     * turn; with every and until, the reading repeats at that step until that time.
     */
    fun readings(text: String, now: Instant = Instant.now()): List<Reading> =
        text.lines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.flatMap { line ->
            val cols = line.split(",").map { it.trim() }
            val values = cols[3].split("|").map { it.toDouble() }
            val start = time(cols[2], now)
            if (cols.size < 6) {
                listOf(Reading(cols[0], cols[1], start, values[0]))
            } else {
                val step = offset(cols[4])
                val end = time(cols[5], now)
                generateSequence(start) { it.plus(step) }.takeWhile { !it.isAfter(end) }
                    .mapIndexed { i, t -> Reading(cols[0], cols[1], t, values[i % values.size]) }.toList()
            }
        }

    /** Users, one line each: username,first name,password. */
    fun users(text: String): Map<String, Pair<String, String>> =
        text.lines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
            .associate { line -> line.split(",").let { it[0] to (it[1] to it[2]) } }

    fun assets(text: String): WorkspaceAssetResponse = Json { ignoreUnknownKeys = true }.decodeFromString(text)

    private fun time(spec: String, now: Instant): Instant =
        if (spec == "0" || spec.startsWith("-")) now.plus(offset(spec)) else Instant.parse(spec)

    private fun offset(spec: String): Duration {
        if (spec == "0") return Duration.ZERO
        val amount = spec.dropLast(1).toLong()
        return when (spec.last()) {
            'm' -> Duration.ofMinutes(amount)
            'h' -> Duration.ofHours(amount)
            'd' -> Duration.ofDays(amount)
            else -> throw IllegalArgumentException("offset $spec")
        }
    }
}

/** Starts the stand-in with the data files in a folder: stand-in [port] [folder]. */
fun main(args: Array<String>) {
    val dir = File(args.getOrNull(1) ?: "stubs/backend/sample")
    val backend = StandInBackend(
        SampleData.readings(File(dir, "readings.csv").readText()),
        SampleData.assets(File(dir, "assets.json").readText()),
        SampleData.users(File(dir, "users.csv").readText()),
    )
    val port = backend.start(args.getOrNull(0)?.toInt() ?: 8000)
    println("Stand-in backend on http://127.0.0.1:$port/ with the data in $dir")
    Thread.currentThread().join()
}
