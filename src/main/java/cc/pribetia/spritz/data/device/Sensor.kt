/*
 * Each telemetry sensor gets the key string used for its data, an Italian display label, a default
 * accumulator for aggregating readings, and a UI color derived from the entry. Entries are fixed
 * at compile time, so adding a sensor means adding a constant here and, if wanted, a color branch
 * below.
 */
package cc.pribetia.spritz.data.device

import androidx.compose.ui.graphics.Color

/**
 * Enum dei sensori (dataKey) supportati dalla telemetria Spritz.
 */
enum class Sensor(val key: String, val displayName: String, val defaultAccumulator: Accumulator) {
    /**
     * TEMPERATURA and TEMPERATURE share the label "Temperatura" but have different keys, so the
     * label alone does not tell them apart.
     */
    TEMPERATURA("Temperatura", "Temperatura", Accumulator.AVG),
    BAGNATURA_FOGLIARI("BagnaturaFogliare", "Bagnatura fogliare", Accumulator.AVG),
    SOIL_CONDUCTIVITY("soilConductivity", "Conducibilità suolo", Accumulator.AVG),
    SOIL_TEMPERATURE("soilTemperature", "Temperatura suolo", Accumulator.AVG),
    SOIL_HUMIDITY("soilHumidity", "Umidità suolo", Accumulator.AVG),
    /**
     * Only DAILY_CONSUMPTION_WH, CUMULATIVE_FLOW and RAIN default to SUM; every other entry except
     * BATTERY uses AVG.
     */
    DAILY_CONSUMPTION_WH("dailyConsumptionWh", "Consumo giornaliero Wh", Accumulator.SUM),
    TOTAL_ACT_ENERGY("totalActEnergy", "Energia attiva totale", Accumulator.AVG),
    TOTAL_PROD_ACT_ENERGY("totalProdActEnergy", "Energia prodotta totale", Accumulator.AVG),
    INSTANT_POWER("instantPower", "Potenza istantanea", Accumulator.AVG),
    QUART_AVERAGE_POWER("quartAveragePower", "Potenza media quartoraria", Accumulator.AVG),
    PAR_VALUE("PARValue", "Valore PAR", Accumulator.AVG),
    TEMPERATURE("temperature", "Temperatura", Accumulator.AVG),
    CUMULATIVE_FLOW("cumulativeFlow", "Flusso cumulativo", Accumulator.SUM),
    /**
     * BATTERY is the only entry whose default accumulator is NONE.
     */
    BATTERY("batteryStatus", "Batteria", Accumulator.NONE),
    LIGHT_INTENSITY("lightIntensity", "Intensità luminosa", Accumulator.AVG),
    RAIN("rain", "Pioggia", Accumulator.SUM),
    BAROMETRIC_PRESSURE("barometricPressure", "Pressione barometrica", Accumulator.AVG),
    AIR_TEMPERATURE("airTemperature", "Temperatura aria", Accumulator.AVG),
    AIR_HUMIDITY("airHumidity", "Umidità aria", Accumulator.AVG),
    WIND_DIRECTION("windDirection", "Direzione vento", Accumulator.AVG),
    UV_INDEX("uvIndex", "Indice UV", Accumulator.AVG),
    WIND_SPEED("windSpeed", "Velocità vento", Accumulator.AVG);

    /** Colore rappresentativo per sensore (solo UI). */
    val color: Color
        get() = when (this) {
            // Colors are ARGB literals with full alpha. Entries without a branch, such as
            // TEMPERATURA, BATTERY or RAIN's neighbour CUMULATIVE_FLOW, fall through to Color.Red.
            Sensor.SOIL_CONDUCTIVITY -> Color(0xFF944B00)
            Sensor.SOIL_TEMPERATURE -> Color(0xFFC31230)
            Sensor.SOIL_HUMIDITY -> Color(0xFF9DD1F1)
            Sensor.AIR_TEMPERATURE -> Color(0xFFE53935)
            Sensor.AIR_HUMIDITY -> Color(0xFF1E88E5)
            Sensor.LIGHT_INTENSITY -> Color(0xFFFDD835)
            Sensor.RAIN -> Color(0xFF0288D1)
            Sensor.BAROMETRIC_PRESSURE -> Color(0xFF7B1FA2)
            Sensor.WIND_DIRECTION -> Color(0xFF00897B)
            Sensor.UV_INDEX -> Color(0xFFFF6F00)
            Sensor.WIND_SPEED -> Color(0xFF43A047)
            // INSTANT_POWER reuses UV_INDEX's color and QUART_AVERAGE_POWER reuses
            // BAROMETRIC_PRESSURE's, so a color does not identify a single sensor.
            Sensor.INSTANT_POWER -> Color(0xFFFF6F00)
            Sensor.QUART_AVERAGE_POWER -> Color(0xFF7B1FA2)
            else -> Color.Red
        }
}
