/*
 * Pairs ISO-8601 duration codes with Italian labels for one minute, one hour and one day.
 */
package cc.pribetia.spritz.data.device

enum class BucketInterval(val value: String, val displayName: String) {
    ONE_MINUTE("PT1M", "1 minuto"),
    ONE_HOUR("PT1H", "1 ora"),
    ONE_DAY("P1D", "1 giorno")
}
