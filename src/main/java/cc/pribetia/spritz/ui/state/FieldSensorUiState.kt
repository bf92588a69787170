package cc.pribetia.spritz.ui.state

import cc.pribetia.spritz.data.DataFilter
import cc.pribetia.spritz.data.IrrigationRule
import cc.pribetia.spritz.data.device.Device
import kotlin.time.Instant

/**
 * Data class representing the UI state for the field sensor screen.
 *
 * @property fieldData Map of field devices to their latest sensor readings
 * @property selectedField Currently selected field device, null if none selected
 * @property selectedFilter Current data time range filter
 * @property selectedDate Selected date for filtering events, null if none selected
 * @property customFrom Start date for custom range filter, null if not set
 * @property customTo End date for custom range filter, null if not set
 * @property isLoading True when data is being loaded
 * @property error Error message, null if no error
 * @property irrigationRules List of irrigation rules associated with selected field device
 * @property isDeletingRule Flag indicating if an irrigation rule is being deleted
 */
data class FieldSensorUiState(
    val fieldData: Map<Device, FieldSensorData> = emptyMap(),
    val selectedField: Device? = null,
    val selectedFilter: DataFilter = DataFilter.LAST_HOUR,
    val selectedDate: Instant? = null,
    val customFrom: Instant? = null,
    val customTo: Instant? = null,
    val isLoading: Boolean = false,
    val error: String? = null,

    val irrigationRules: List<IrrigationRule> = emptyList(),
    val isDeletingRule: Boolean = false
)
