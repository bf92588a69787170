/*
 * Keeps the add-automation form as one immutable state object inside a StateFlow. Each on-changed
 * setter replaces a single text field through copy. createIrrigationRule validates a snapshot of
 * the form, formats the open and close times, sets isLoading and calls ApiRepository in
 * viewModelScope. It then writes a success or error message back into the state, and those
 * messages stay until dismissMessages clears them.
 */
package cc.pribetia.spritz.feature.automation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cc.pribetia.spritz.repository.ApiRepository

import io.ktor.client.plugins.ClientRequestException

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AddAutomationViewModel(
    private val apiRepository: ApiRepository,
) : ViewModel() {

    /**
     * Only this class writes the mutable flow; observers get the read-only uiState view of the
     * same value.
     */
    private val _uiState = MutableStateFlow(AddAutomationUiState())
    val uiState: StateFlow<AddAutomationUiState> = _uiState.asStateFlow()

    fun onFieldChanged(value: String) {
        _uiState.value = _uiState.value.copy(field = value)
    }

    fun onMinHumidityChanged(value: String) {
        _uiState.value = _uiState.value.copy(minHumidity = value)
    }

    fun onMaxHumidityChanged(value: String) {
        _uiState.value = _uiState.value.copy(maxHumidity = value)
    }

    fun onIrrigationTimeChanged(value: String) {
        _uiState.value = _uiState.value.copy(irrigationTime = value)
    }

    fun onSensorDepthChanged(value: String) {
        _uiState.value = _uiState.value.copy(sensorDepth = value)
    }

    fun dismissMessages() {
        _uiState.value = _uiState.value.copy(
            successMessage = null,
            errorMessage = null,
        )
    }

    /**
     * Hours and minutes are not range-checked here; they are only zero-padded into "HH:MM:00"
     * strings.
     */
    fun createIrrigationRule(
        openHour: Int,
        openMinute: Int,
        closeHour: Int,
        closeMinute: Int,
    ) {
        // The coroutine uses this snapshot, so edits made after the call starts do not change the
        // request.
        val state = _uiState.value

        // A comma is accepted as the decimal separator, so "12,5" becomes 12.5, while blank or
        // non-numeric text gives null.
        val minHumidity = state.minHumidity.replace(",", ".").toDoubleOrNull()
        val maxHumidity = state.maxHumidity.replace(",", ".").toDoubleOrNull()

        // Text fields are only checked for emptiness, so whitespace passes, and min and max are
        // not compared with each other.
        if (
            state.field.isEmpty() ||
            minHumidity == null ||
            maxHumidity == null ||
            state.irrigationTime.isEmpty() ||
            state.sensorDepth.isEmpty()
        ) {
            _uiState.value = _uiState.value.copy(
                errorMessage = "Errore, assicurati di compilare tutti i campi",
            )
            return
        }

        // padStart adds a zero only below two digits, for example 9 and 5 give "09:05:00"; longer
        // values stay as they are.
        val startTime = "${
            openHour.toString().padStart(2, '0')
        }:${
            openMinute.toString().padStart(2, '0')
        }:00"

        val endTime = "${
            closeHour.toString().padStart(2, '0')
        }:${
            closeMinute.toString().padStart(2, '0')
        }:00"

        // Old messages are cleared before the request so a stale result is not shown while
        // loading.
        _uiState.value = _uiState.value.copy(
            isLoading = true,
            successMessage = null,
            errorMessage = null,
        )

        viewModelScope.launch {
            // always is fixed to false and sensorDepth is sent as the raw text the user typed.
            val result = apiRepository.createIrrigationRule(
                field = mapFieldDisplayToApiValue(state.field),
                minHumidity = minHumidity,
                maxHumidity = maxHumidity,
                irrigationTime = mapIrrigationTimeToApiValue(
                    state.irrigationTime
                ),
                always = false,
                openHour = startTime,
                closeHour = endTime,
                sensorDepth = state.sensorDepth,
            )

            result.onSuccess {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    successMessage = "Automazione creata con successo",
                )
            }

            // A 400 response reuses the validation message; any other failure gets the generic
            // retry message.
            result.onFailure { throwable ->
                val errorMessage =
                    if (
                        throwable is ClientRequestException &&
                        throwable.response.status.value == 400
                    ) {
                        "Errore, assicurati di compilare tutti i campi"
                    } else {
                        "Errore, riprova piu tardi"
                    }

                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = errorMessage,
                )
            }
        }
    }

    /**
     * Maps the "Campo X" labels to single letters; any other value is sent unchanged.
     */
    private fun mapFieldDisplayToApiValue(field: String): String {
        return when (field) {
            "Campo A" -> "A"
            "Campo B" -> "B"
            "Campo C" -> "C"
            "Campo D" -> "D"
            else -> field
        }
    }

    /**
     * Maps the three Italian labels to day, night or any; unknown values pass through unchanged.
     */
    private fun mapIrrigationTimeToApiValue(value: String): String {
        return when (value) {
            "Solo il giorno" -> "day"
            "Solo la notte" -> "night"
            "Qualsiasi orario" -> "any"
            else -> value
        }
    }
}
