/*
 * A fixed catalogue of field devices, each pairing an Italian display label, an identifier string
 * passed as akenzaId, and the sensors that device reports. Being an enum, the set is closed at
 * compile time, so supporting a new device means adding a constant here. Nothing here indexes
 * devices by identifier, so finding a device from an identifier means scanning the entries.
 */
package cc.pribetia.spritz.data.device

/**
 * The sensors keep the order written in each constant, and identifiers are not checked for
 * uniqueness, so a repeated identifier would go unnoticed.
 */
enum class Device(
    val displayName: String,
    val akenzaId: String,
    val sensors: List<Sensor>
) {
    BAGNATURA_FOGLIARE(
        "Bagnatura fogliare",
        "02bb3b5b76b3921c",
        listOf(Sensor.TEMPERATURA, Sensor.BAGNATURA_FOGLIARI)
    ),

    /**
     * CAMPO_1 to CAMPO_4 share the same three soil sensors and differ only in label and
     * identifier.
     */
    CAMPO_1(
        "Campo 1",
        "02dd2b47a3023a71",
        listOf(Sensor.SOIL_CONDUCTIVITY, Sensor.SOIL_TEMPERATURE, Sensor.SOIL_HUMIDITY)
    ),

    CAMPO_2(
        "Campo 2",
        "0285a3352df1a3bc",
        listOf(Sensor.SOIL_CONDUCTIVITY, Sensor.SOIL_TEMPERATURE, Sensor.SOIL_HUMIDITY)
    ),

    CAMPO_3(
        "Campo 3",
        "024ceb528c707c26",
        listOf(Sensor.SOIL_CONDUCTIVITY, Sensor.SOIL_TEMPERATURE, Sensor.SOIL_HUMIDITY)
    ),

    CAMPO_4(
        "Campo 4",
        "02b9eeefb793605e",
        listOf(Sensor.SOIL_CONDUCTIVITY, Sensor.SOIL_TEMPERATURE, Sensor.SOIL_HUMIDITY)
    ),

    /**
     * This constant lists a single sensor, so the device yields just one series.
     */
    DAILY_CONSUMPTION_PLUG1(
        "Consumo giornaliero PLUG1",
        "021be0b9bc1dca0c",
        listOf(Sensor.DAILY_CONSUMPTION_WH)
    ),

    ENERGY_METER_PLUG_AGAVE(
        "Energy meter Plug Agave",
        "027c3b457ff16908",
        listOf(
            Sensor.TOTAL_ACT_ENERGY,
            Sensor.TOTAL_PROD_ACT_ENERGY,
            Sensor.INSTANT_POWER,
            Sensor.QUART_AVERAGE_POWER
        )
    ),

    PAR_SENSOR(
        "Spritz PAR Sensor",
        "0204697e8f42c52e",
        listOf(Sensor.PAR_VALUE)
    ),

    /**
     * This refers to Sensor.TEMPERATURE, a different constant from the Sensor.TEMPERATURA used by
     * BAGNATURA_FOGLIARE.
     */
    WATER_METER(
        "Water Meter LoRaWAN",
        "02c881984c5c688a",
        listOf(
            Sensor.TEMPERATURE,
            Sensor.CUMULATIVE_FLOW,
            Sensor.BATTERY
        )
    ),

    /**
     * With eight sensors, this constant lists the most of any device; the others list between one
     * and four.
     */
    WEATHER_STATION(
        "Weather Station",
        "0245c2bd6ffd2cb2",
        listOf(
            Sensor.LIGHT_INTENSITY,
            Sensor.RAIN,
            Sensor.BAROMETRIC_PRESSURE,
            Sensor.AIR_TEMPERATURE,
            Sensor.AIR_HUMIDITY,
            Sensor.WIND_DIRECTION,
            Sensor.UV_INDEX,
            Sensor.WIND_SPEED
        )
    );
}
