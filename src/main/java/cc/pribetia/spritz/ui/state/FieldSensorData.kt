package cc.pribetia.spritz.ui.state

/**
 * Data class that represents the latest sensor readings for a specific field.
 * Contains soil moisture, temperature, and conductivity measurements.
 */
data class FieldSensorData(
    val soilTemperature: Double? = null,
    val soilHumidity: Double? = null,
    val soilConductivity: Double? = null
)
