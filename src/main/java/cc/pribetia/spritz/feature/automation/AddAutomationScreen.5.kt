package cc.pribetia.spritz.feature.automation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Detail form for a web automation: opening/closing time-picker dialogs and the card hosting the fields.
@Composable
fun AddAutomationDetailWeb(
    uiState: AddAutomationUiState,
    openTimePickerState: TimePickerState,
    closeTimePickerState: TimePickerState,
    onFieldChanged: (String) -> Unit,
    onMinHumidityChanged: (String) -> Unit,
    onMaxHumidityChanged: (String) -> Unit,
    onIrrigationTimeChanged: (String) -> Unit,
    onSensorDepthChanged: (String) -> Unit,
    onSave: () -> Unit,
) {
    var showOpenTimePicker by remember { mutableStateOf(false) }
    var showCloseTimePicker by remember { mutableStateOf(false) }

    // Confirm and dismiss both only hide the dialog. This function never reads
    // openTimePickerState, so the caller that owns it must read the chosen time.
    if (showOpenTimePicker) {
        SpritzTimePickerDialog(
            "Orario apertura",
            openTimePickerState,
            { showOpenTimePicker = false },
            { showOpenTimePicker = false },
        )
    }

    if (showCloseTimePicker) {
        SpritzTimePickerDialog(
            "Orario chiusura",
            closeTimePickerState,
            { showCloseTimePicker = false },
            { showCloseTimePicker = false },
        )
    }

    // The content color is white as well, so text that inherits it is invisible on the card. The
    // footnote sets InkMuted explicitly for that reason.
    Card(
        modifier = Modifier.fillMaxSize(),
        colors = CardColors(
            containerColor = Color.White,
            contentColor = Color.White,
            disabledContainerColor = Color.White,
            disabledContentColor = Color.White,
        ),
    ) {
        // Padding comes after verticalScroll, so it scrolls together with the fields.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            AutomationNameField(
                state = uiState,
                onFieldChanged = onFieldChanged,
            )

            // Mode selection goes through the same onFieldChanged callback as the name field. The
            // custom fallback shows only while the mode is CUSTOM.
            ModeSelectorGrid(
                selectedMode = uiState.mode,
                showCustomFallback = uiState.mode == TemplateMode.CUSTOM,
                onSelect = { onFieldChanged(it) },
            )

            when (uiState.mode) {
                TemplateMode.HUM_WELL -> HumidityFields(
                    minHumidity = uiState.hwMinHumidity,
                    maxHumidity = uiState.hwMaxHumidity,
                    onMinHumidityChange = onMinHumidityChanged,
                    onMaxHumidityChange = onMaxHumidityChanged,
                )

                TemplateMode.STATIC_WEB -> TimeFields(
                    openTime = uiState.swOpenTime,
                    closeTime = uiState.swCloseTime,
                    onOpenTimeClick = { showOpenTimePicker = true },
                    onCloseTimeClick = { showCloseTimePicker = true },
                )

                // Irrigation reuses the opening-time dialog, so a range picked here lands in
                // openTimePickerState, not a separate state.
                TemplateMode.IRRIGATION -> IrrigationFields(
                    state = uiState,
                    onTimeChanged = onIrrigationTimeChanged,
                    onTimeRangeClick = { showOpenTimePicker = true },
                )

                // CUSTOM, no mode yet, and any other mode add no extra fields. Sensor depth and
                // save still follow.
                TemplateMode.CUSTOM,
                null,
                -> Unit

                else -> Unit
            }

            SensorDepthCard(
                sensorDepth = uiState.sensorDepth,
                onSensorDepthChanged = onSensorDepthChanged,
            )

            Text(
                text = "Se mantieni l'automazione attiva puoi uscire da questa pagina, l'automazione resterà attiva anche senza connessione.",
                style = MaterialTheme.typography.bodySmall.copy(
                    color = InkMuted,
                    lineHeight = 18.sp,
                ),
            )

            SaveButton(
                state = uiState.primaryActionState,
                isSaving = uiState.isSaving,
                onClick = onSave,
                modifier = Modifier.padding(top = 4.dp),
            )
        }
    }
}
