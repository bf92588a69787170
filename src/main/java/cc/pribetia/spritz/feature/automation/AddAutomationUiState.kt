/*
 * Form state for adding an automation: raw text inputs, a loading flag and optional success or
 * error messages.
 */
package cc.pribetia.spritz.feature.automation

data class AddAutomationUiState(
    val field: String = "",
    val minHumidity: String = "",
    val maxHumidity: String = "",
    val irrigationTime: String = "",
    val sensorDepth: String = "",
    val isLoading: Boolean = false,
    val successMessage: String? = null,
    val errorMessage: String? = null,
)
