package cc.pribetia.spritz.feature.automation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import cc.pribetia.spritz.ui.theme.AppColors

/**
 * This is the mobile layout shell: a padded, scrolling light-grey column with a 16dp top gap above
 * the form card.
 */
@Composable
fun AddAutomationScreenMobileContent(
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
  // The background comes before the padding, so the grey also fills the 16dp inset. Scrolling
  // comes after the padding, so the inset stays fixed around the moving content.
  Column(
    modifier = Modifier
      .fillMaxSize()
      .background(AppColors.backgroundLightGrey)
      .padding(16.dp)
      .verticalScroll(rememberScrollState()),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    Spacer(Modifier.height(16.dp))
    AddAutomationDetailMobile(
      uiState = uiState,
      openTimePickerState = openTimePickerState,
      closeTimePickerState = closeTimePickerState,
      onFieldChanged = onFieldChanged,
      onMinHumidityChanged = onMinHumidityChanged,
      onMaxHumidityChanged = onMaxHumidityChanged,
      onIrrigationTimeChanged = onIrrigationTimeChanged,
      onSensorDepthChanged = onSensorDepthChanged,
      onSave = onSave,
    )
  }
}

/**
 * This is the form body. The time picker states and every field value come from the caller, and
 * edits are reported through the callbacks rather than stored here.
 */
@Composable
fun AddAutomationDetailMobile(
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
  // Only dialog visibility is local. `remember` keeps it across recompositions but not across
  // activity recreation, so both dialogs start closed again.
  var showOpenPicker by remember { mutableStateOf(false) }
  var showClosePicker by remember { mutableStateOf(false) }

  // The dialog is composed only while its flag is true. Dismiss and confirm both just hide it,
  // because the picker writes straight into the hoisted state.
  if (showOpenPicker) {
    SpritzTimePickerDialog(
      title = "Orario apertura",
      state = openTimePickerState,
      onDismiss = { showOpenPicker = false },
      onConfirm = { showOpenPicker = false },
    )
  }

  if (showClosePicker) {
    SpritzTimePickerDialog(
      title = "Orario chiusura",
      state = closeTimePickerState,
      onDismiss = { showClosePicker = false },
      onConfirm = { showClosePicker = false },
    )
  }

  Card(
    modifier = Modifier.fillMaxSize(),
    colors = CardColors(
      containerColor = Color.White,
      contentColor = Color.White,
      disabledContainerColor = Color.White,
      disabledContentColor = Color.White,
    ),
  ) {
    Column(
      modifier = Modifier
        .background(Color.White)
        .padding(16.dp)
        .verticalScroll(rememberScrollState()),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      // ── Electrovalve ───────────────────────────────────────────────────────
      SpritzLabelledDropdown(
        label = "Electrovalve",
        options = stubElectrovalves,
        selected = uiState.electrovalve,
        hint = "Seleziona una valvola",
        onSelected = { onFieldChanged(it) },
      )

      Spacer(Modifier.height(16.dp))

      // ── Name ───────────────────────────────────────────────────────────────
      SpritzLabelledTextField(
        label = "Name",
        value = uiState.name,
        placeholder = "Work in Garden",
        onValueChange = { onFieldChanged(it) },
      )

      Spacer(Modifier.height(16.dp))

      // ── Description ────────────────────────────────────────────────────────
      SpritzLabelledTextField(
        label = "Description",
        value = uiState.description,
        placeholder = "Work in Garden",
        onValueChange = { onFieldChanged(it) },
      )

      Spacer(Modifier.height(20.dp))

      // ── Open / Close Time ──────────────────────────────────────────────────
      SpritzTimeRangePicker(
        openTime = openTimePickerState.hour.toHHMM(openTimePickerState.minute),
        closeTime = closeTimePickerState.hour.toHHMM(closeTimePickerState.minute),
        onOpenTimeClick = { showOpenPicker = true },
        onCloseTimeClick = { showClosePicker = true },
      )

      Spacer(Modifier.height(20.dp))

      // ── Sensor ─────────────────────────────────────────────────────────────
      SpritzLabelledDropdown(
        label = "Sensor",
        options = stubSensors,
        selected = uiState.sensor,
        hint = "Seleziona un sensore",
        onSelected = { onFieldChanged(it) },
      )

      Spacer(Modifier.height(16.dp))

      // ── Umidità minima / massima ───────────────────────────────────────────
      SpritzLabelledTextField(
        label = "Umidità minima (%)",
        value = uiState.minHumidity,
        placeholder = "es. 38",
        keyboardType = KeyboardType.Number,
        onValueChange = { onMinHumidityChanged(it) },
      )

      Spacer(Modifier.height(16.dp))

      SpritzLabelledTextField(
        label = "Umidità massima (%)",
        value = uiState.maxHumidity,
        placeholder = "es. 45",
        keyboardType = KeyboardType.Number,
        onValueChange = { onMaxHumidityChanged(it) },
      )

      Spacer(Modifier.height(20.dp))

      // ── Tempo irrigazione ──────────────────────────────────────────────────
      SpritzDurationPicker(
        label = "Tempo irrigazione",
        value = uiState.irrigationDuration,
        onValueChange = { onIrrigationTimeChanged(it) },
        labelColor = AppColors.primary,
      )

      Spacer(Modifier.height(16.dp))

      // ── Sensor Depth ──────────────────────────────────────────────────────
      SpritzDurationPicker(
        label = "Sensor Dph",
        value = uiState.sensorDepthHours + 2.0,
        onValueChange = { onSensorDepthChanged(it) },
        labelColor = AppColors.primary,
      )

      Spacer(Modifier.height(16.dp))

      // ── Priorità ───────────────────────────────────────────────────────────
      SpritzSlider(
        label = "Priorità",
        value = uiState.priority.toFloat(),
        valueFormatter = { v -> "${v.format(1)}" },
        onValueChange = { },
        labelColor = AppColors.primary,
      )

      Spacer(Modifier.height(24.dp))

      // ── Save Button ────────────────────────────────────────────────────────
      SpritzFilledButton(
        text = "Save",
        isLoading = uiState.isSaving,
        onClick = { onSave() },
        modifier = Modifier.fillMaxWidth(),
      )

      // ── Error message ──────────────────────────────────────────────────────
      uiState.errorMessage?.let { msg ->
        Spacer(Modifier.height(8.dp))
        Text(
          text = msg,
          style = MaterialTheme.typography.bodySmall,
          color = Color(0xFFB00020),
        )
      }
    }
  }
}

// ─── Inline stub data ────────────────────────────────────────────────────────

private val stubElectrovalves = listOf(
  Electrovalve("ev-1", "Giardino – Zona Nord"),
  Electrovalve("ev-2", "Frutteto – Settore A"),
  Electrovalve("ev-3", "Vigneto – Blocco Sud"),
)

/**
 * These are fixed in-file options for the dropdowns. The list order is the order shown to the
 * user.
 */
private val stubSensors = listOf(
  Sensor("s-1", "Sensore Suolo – Nord"),
  Sensor("s-2", "Sensore Suolo – Sud"),
  Sensor("s-3", "Sensore Meteo Generale"),
)
