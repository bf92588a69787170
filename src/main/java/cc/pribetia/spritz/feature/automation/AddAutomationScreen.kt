/*
 * Builds the screen for adding an irrigation automation rule: a Koin-supplied view model holds the
 * form state, and the screen shows it as a wide two-column card or a narrow single-column card,
 * depending on the window size class. Every edit goes up through callbacks to the view model and
 * comes back down through its state flow. The humidity inputs are cleaned by filterHumidityInput
 * before they reach the view model. The opening and closing times live in two TimePickerStates
 * created once at the top. Save reads them and passes hour and minute to createIrrigationRule.
 */
package cc.pribetia.spritz.feature.automation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TimePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.pribetia.spritz.LocalAppFontFamily
import cc.pribetia.spritz.MenuComponent
import cc.pribetia.spritz.data.MenuItem
import cc.pribetia.spritz.ui.common.CustomPicker
import cc.pribetia.spritz.ui.common.CustomSingleTimePicker
import cc.pribetia.spritz.ui.common.SpritzMainContainer
import cc.pribetia.spritz.ui.theme.AppColors
import cc.pribetia.spritz.utils.WindowSizeClass
import cc.pribetia.spritz.utils.rememberWindowSizeClass
import org.koin.compose.currentKoinScope

/**
 * Entry composable. It resolves the view model, creates the two time picker states and hands both,
 * with the collected UI state, to the shared main container. The container receives the form as
 * its content slot.
 */
@Composable
fun AddAutomationScreen(
    component: MenuComponent,
    item: MenuItem,
    wsc: WindowSizeClass = rememberWindowSizeClass()
) {
    // The Koin scope comes from the composition, so the view model is taken from whatever scope
    // the caller provides.
    val scope = currentKoinScope()
    // remember keeps the first resolved instance for as long as this composable stays in the
    // composition, so recompositions do not call scope.get again.
    val model = remember { scope.get<AddAutomationViewModel>() }
    // The State is passed on unread, so the value is first read inside AddAutomationScreenContent.
    val uiState = model.uiState.collectAsState()

    // Both picker states are created here, above the layout switch. A change of window size class
    // therefore swaps the form layout but keeps the times already picked. A new rule starts with
    // opening at 8:00 and closing at 20:00.
    val morningPickerState = rememberTimePickerState(initialHour = 8, initialMinute = 0)
    val eveningPickerState = rememberTimePickerState(initialHour = 20, initialMinute = 0)

    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.backgroundGray),
    ) { paddingValues ->
        SpritzMainContainer(
            isWeb = wsc == WindowSizeClass.Expanded,
            menuItem = item,
            title = "Irrigazione automatizzata",
            subtitle = "Apertura e chiusura automatica dell'acqua secondo valori predefiniti.",
            descriptionTitle = "Regole di Irrigazione Intelligente",
            descriptionSubtitle = "Imposta range automatici per un controllo preciso dell'acqua",
            showButton = false,
            content = { AddAutomationScreenContent(wsc, morningPickerState, eveningPickerState, model, uiState) },
            onClickItem = remember(component) {
                { menuItem ->
                    component.onClickMenuItem(menuItem)
                }
            },
            true,
        )
    }
}

/**
 * These option lists are shared by the web and mobile layouts. Each picker shows the matching
 * string field of the UI state as its current value, so the view model sees exactly these texts.
 */
private val fieldOptions = listOf("Campo A", "Campo B", "Campo C", "Campo D")
private val irrigationTimeOptions = listOf("Solo il giorno", "Solo la notte", "Qualsiasi orario")
private val sensorDepthOptions = listOf("0-10cm", "10-20cm", "20-30cm", "30-40cm", ">40cm")

/**
 * Modal wrapper around the Material TimePicker. The picker writes into the given state while the
 * user interacts with it, so the dialog itself keeps no copy of the time.
 */
@Composable
private fun SpritzTimePickerDialog(
    title: String,
    timePickerState: TimePickerState,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Both callers pass callbacks that only clear their visibility flag. After either button the
    // state holds whatever the user last set in the picker.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        confirmButton = { TextButton(onClick = onConfirm) { Text("Conferma") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Annulla") } },
        text = {
            TimePicker(state = timePickerState)
        },
    )
}

/**
 * Reduces free text to a humidity value: digits and at most one decimal point, capped at 100.
 * Examples: "12,5%" becomes "12.5"; "1.2.3" becomes "1.23"; "150" becomes "100"; "100.5" becomes
 * "100"; "" stays "". Signs and letters are dropped, so a negative value cannot be typed. The
 * decimal keyboard type on the fields does not stop pasted text, so this filter is what limits the
 * input.
 */
private fun filterHumidityInput(input: String): String {
    val versionWithDot = input.replace(",", ".")
    val filtered = buildString {
        // Set after the first dot is kept. Every later dot is skipped while the digits around it
        // are still appended.
        var hasCommaOrDot = false
        for (char in versionWithDot) {
            if (char.isDigit()) append(char)
            else if ((char == '.') && !hasCommaOrDot) {
                // Allow only one comma or dot
                append(char)
                hasCommaOrDot = true
            }
        }
    }
    // Text that cannot be parsed, such as "" or a lone ".", skips the cap and is returned as
    // filtered, so a partial entry can still be typed. Only values strictly above 100 are
    // replaced, so "100" and "100.0" stay as typed.
    return filtered.toDoubleOrNull()?.let {
        if (it > 100.0) "100" else filtered
    } ?: filtered
}

/**
 * Picks the layout from the window size class and builds the callbacks both layouts need. The two
 * branches differ only in which content composable and which save helper they use.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AddAutomationScreenContent(
    windowSizeClass: WindowSizeClass,
    openTimePickerState: TimePickerState,
    closeTimePickerState: TimePickerState,
    viewModel: AddAutomationViewModel,
    uiState: State<AddAutomationUiState>
) {
    // Expanded gets the wide web layout. Every other size class falls through to the mobile
    // layout.
    when (windowSizeClass) {
        WindowSizeClass.Expanded -> {
            // 桌面 Web 端
            val stableUiState = uiState.value
            // Remembering the callbacks keyed on the view model gives the children the same
            // function instances on every recomposition, unless the view model changes.
            val onFieldChanged: (String) -> Unit = remember(viewModel) { viewModel::onFieldChanged }
            // The view model only ever receives filtered text. A typed "250" arrives as "100".
            val onMinHumidityChanged: (String) -> Unit = remember(viewModel) { { value -> viewModel.onMinHumidityChanged(filterHumidityInput(value)) } }
            val onMaxHumidityChanged: (String) -> Unit = remember(viewModel) { { value -> viewModel.onMaxHumidityChanged(filterHumidityInput(value)) } }
            val onIrrigationTimeChanged: (String) -> Unit = remember(viewModel) { viewModel::onIrrigationTimeChanged }
            val onSensorDepthChanged: (String) -> Unit = remember(viewModel) { viewModel::onSensorDepthChanged }
            // Keyed on both picker states as well. The lambda reads hour and minute only when Save
            // is clicked, so it always sends the times currently set.
            val onSave: () -> Unit = remember(viewModel, openTimePickerState, closeTimePickerState) {
                { saveIrrigationRuleExpanded(viewModel, openTimePickerState, closeTimePickerState) }
            }
            AddAutomationScreenWebContent(
                uiState = stableUiState,
                openTimePickerState = openTimePickerState,
                closeTimePickerState = closeTimePickerState,
                onFieldChanged = onFieldChanged,
                onMinHumidityChanged = onMinHumidityChanged,
                onMaxHumidityChanged = onMaxHumidityChanged,
                onIrrigationTimeChanged = onIrrigationTimeChanged,
                onSensorDepthChanged = onSensorDepthChanged,
                onSave = onSave
            )
        }

        else -> {
            // 移动端
            val stableUiState = uiState.value
            val onFieldChanged: (String) -> Unit = remember(viewModel) { viewModel::onFieldChanged }
            val onMinHumidityChanged: (String) -> Unit = remember(viewModel) { { value -> viewModel.onMinHumidityChanged(filterHumidityInput(value)) } }
            val onMaxHumidityChanged: (String) -> Unit = remember(viewModel) { { value -> viewModel.onMaxHumidityChanged(filterHumidityInput(value)) } }
            val onIrrigationTimeChanged: (String) -> Unit = remember(viewModel) { viewModel::onIrrigationTimeChanged }
            val onSensorDepthChanged: (String) -> Unit = remember(viewModel) { viewModel::onSensorDepthChanged }
            val onSave: () -> Unit = remember(viewModel, openTimePickerState, closeTimePickerState) {
                { saveIrrigationRuleDefault(viewModel, openTimePickerState, closeTimePickerState) }
            }
            AddAutomationScreenMobileContent(
                uiState = stableUiState,
                openTimePickerState = openTimePickerState,
                closeTimePickerState = closeTimePickerState,
                onFieldChanged = onFieldChanged,
                onMinHumidityChanged = onMinHumidityChanged,
                onMaxHumidityChanged = onMaxHumidityChanged,
                onIrrigationTimeChanged = onIrrigationTimeChanged,
                onSensorDepthChanged = onSensorDepthChanged,
                onSave = onSave
            )
        }
    }
}

/** 保存灌溉规则（桌面端展开版） */
@OptIn(ExperimentalMaterial3Api::class)
private fun saveIrrigationRuleExpanded(
    viewModel: AddAutomationViewModel,
    openTimePickerState: TimePickerState,
    closeTimePickerState: TimePickerState
) {
    // Arguments go in the order opening hour, opening minute, closing hour, closing minute.
    // TimePickerState.hour is in 0–23, so 8 PM arrives as 20.
    viewModel.createIrrigationRule(
        openTimePickerState.hour,
        openTimePickerState.minute,
        closeTimePickerState.hour,
        closeTimePickerState.minute
    )
}

/** 保存灌溉规则（默认版） */
@OptIn(ExperimentalMaterial3Api::class)
private fun saveIrrigationRuleDefault(
    viewModel: AddAutomationViewModel,
    openTimePickerState: TimePickerState,
    closeTimePickerState: TimePickerState
) {
    // Sends the same four values in the same order as the expanded helper.
    viewModel.createIrrigationRule(
        openTimePickerState.hour,
        openTimePickerState.minute,
        closeTimePickerState.hour,
        closeTimePickerState.minute
    )
}

// ─── Web 端展开版 ─────────────────────────────────────────────────────────────
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddAutomationScreenWebContent(
    uiState: AddAutomationUiState,
    openTimePickerState: TimePickerState,
    closeTimePickerState: TimePickerState,
    onFieldChanged: (String) -> Unit,
    onMinHumidityChanged: (String) -> Unit,
    onMaxHumidityChanged: (String) -> Unit,
    onIrrigationTimeChanged: (String) -> Unit,
    onSensorDepthChanged: (String) -> Unit,
    onSave: () -> Unit
) {
    // The padding is applied before verticalScroll, so it stays fixed around the scrolling area
    // instead of scrolling with the form.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.backgroundLightGrey)
            .padding(horizontal = 40.dp, vertical = 16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start // 全局左对齐
    ) {
        // The web content wraps the detail card with no extra spacing above it.
        AddAutomationDetailWeb(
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
 * Narrow-screen wrapper. It takes the same parameters as the web one and forwards them unchanged
 * to the public AddAutomationDetailMobile.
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
  // As in the web wrapper, the padding sits outside the scroll area. Here it is a uniform 16dp.
  Column(
    modifier = Modifier
      .fillMaxSize()
      .background(AppColors.backgroundLightGrey)
      .padding(16.dp)
      .verticalScroll(rememberScrollState()),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    // This top gap only exists in the mobile layout.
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
 * Public mobile entry. It owns the two dialog visibility flags, shows a dialog while its flag is
 * true and passes the flags into the private overload, whose time fields set them.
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
  // The flags are remembered here, so they start false whenever this layout enters the
  // composition. A layout switch therefore closes any open picker dialog.
  val showOpenPicker = remember { mutableStateOf(false) }
  val showClosePicker = remember { mutableStateOf(false) }

  // Tapping the opening time field sets this flag. The dialog then edits openTimePickerState,
  // which is the same state the Save lambda reads.
  if (showOpenPicker.value) {
    SpritzTimePickerDialog(
      title = "Orario apertura",
      timePickerState = openTimePickerState,
      onDismiss = { showOpenPicker.value = false },
      onConfirm = { showOpenPicker.value = false },
    )
  }

  // Same flow for the closing time, using closeTimePickerState.
  if (showClosePicker.value) {
    SpritzTimePickerDialog(
      title = "Orario chiusura",
      timePickerState = closeTimePickerState,
      onDismiss = { showClosePicker.value = false },
      onConfirm = { showClosePicker.value = false },
    )
  }

  // The form is placed inside a white card that fills the available space.
  Card(
    modifier = Modifier.fillMaxSize(),
    colors = CardColors(
      containerColor = Color.White,
      contentColor = Color.White,
      disabledContainerColor = Color.White,
      disabledContentColor = Color.White,
    ),
  ) {
    // This call resolves to the private overload because of the two MutableState arguments, not to
    // the public function it is called from. The arguments are positional, so their order must
    // match that overload's parameter list.
    AddAutomationDetailMobile(
      uiState, openTimePickerState, closeTimePickerState, showOpenPicker, showClosePicker,
      onFieldChanged, onMinHumidityChanged, onMaxHumidityChanged, onIrrigationTimeChanged,
      onSensorDepthChanged, onSave,
    )
  }
}


/**
 * Private overload that draws the mobile form as one column: field, minimum and maximum humidity,
 * when to irrigate, opening and closing times, sensor depth, then Save and the status messages.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AddAutomationDetailMobile(
    state: AddAutomationUiState,
    startTimePickerState: TimePickerState,
    endTimePickerState: TimePickerState,
    showStartTimePicker: MutableState<Boolean>,
    showEndTimePicker: MutableState<Boolean>,
    onFieldSelected: (String) -> Unit,
    onMinHumidityChange: (String) -> Unit,
    onMaxHumidityChange: (String) -> Unit,
    onIrrigationTimeSelected: (String) -> Unit,
    onSensorDepthSelected: (String) -> Unit,
    onSave: () -> Unit,
) {
    // This 24dp inner padding is added inside the card, on top of the 16dp outer padding of the
    // mobile wrapper.
    Column(modifier = Modifier.padding(24.dp)) {
        Text(
            "Dati generali",
            style = TextStyle(color = AppColors.darkGrey, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        )
        Spacer(Modifier.height(32.dp))

        // Campi form
        CustomPicker(
            isWeb = false,
            modifier = Modifier.fillMaxWidth(),
            value = state.field,
            onValueChange = onFieldSelected,
            placeholder = "Seleziona il campo",
            onTrailingIconClick = {},
            options = fieldOptions
        )

        // The field picker has no heading of its own. Its placeholder serves as the prompt.
        Spacer(Modifier.height(16.dp))
        Column(modifier = Modifier.fillMaxWidth()) {
            Text(
                "Range umidità:",
                style = TextStyle(color = AppColors.mainOrange, fontSize = 14.sp),
            )
            Spacer(Modifier.height(8.dp))

            // The field always shows state.minHumidity. A keystroke becomes visible only after the
            // filtered text reaches the view model and comes back through the state, so
            // filtered-out characters never show.
            OutlinedTextField(
                value = state.minHumidity,
                onValueChange = onMinHumidityChange,
                placeholder = { Text("Minima") },
                modifier = Modifier
                    .fillMaxWidth(),
                singleLine = true,
                shape = RoundedCornerShape(16.dp),
                colors = TextFieldDefaults.colors().copy(
                    focusedPlaceholderColor = AppColors.lightGrey,
                    unfocusedPlaceholderColor = AppColors.lightGrey,
                    focusedIndicatorColor = AppColors.backgroundLightGrey,
                    unfocusedIndicatorColor = AppColors.backgroundLightGrey,
                    cursorColor = AppColors.mainOrange,
                    focusedLabelColor = AppColors.backgroundLightGrey,
                    unfocusedLabelColor = AppColors.backgroundLightGrey,
                    focusedContainerColor = AppColors.backgroundLightGrey,
                    errorContainerColor = AppColors.backgroundLightGrey,
                    disabledContainerColor = AppColors.backgroundLightGrey,
                    unfocusedContainerColor = AppColors.backgroundLightGrey
                ),
                textStyle = TextStyle(
                    fontFamily = LocalAppFontFamily.current,
                    color = AppColors.darkGrey,
                ),
                keyboardOptions = KeyboardOptions.Default.copy(
                    keyboardType = KeyboardType.Decimal
                ),
            )
        }
        // The maximum field sits outside the labelled column, so the single "Range umidità:"
        // heading covers both fields.
        Spacer(Modifier.height(16.dp))

        // Works like the minimum field: the text shown is state.maxHumidity, filtered and capped
        // at 100 on the way in.
        OutlinedTextField(
            value = state.maxHumidity,
            onValueChange = onMaxHumidityChange,
            placeholder = { Text("Massima") },
            modifier = Modifier
                .fillMaxWidth(),
            singleLine = true,
            shape = RoundedCornerShape(16.dp),
            colors = TextFieldDefaults.colors().copy(
                focusedPlaceholderColor = AppColors.lightGrey,
                unfocusedPlaceholderColor = AppColors.lightGrey,
                focusedIndicatorColor = AppColors.backgroundLightGrey,
                unfocusedIndicatorColor = AppColors.backgroundLightGrey,
                cursorColor = AppColors.mainOrange,
                focusedLabelColor = AppColors.backgroundLightGrey,
                unfocusedLabelColor = AppColors.backgroundLightGrey,
                focusedContainerColor = AppColors.backgroundLightGrey,
                errorContainerColor = AppColors.backgroundLightGrey,
                disabledContainerColor = AppColors.backgroundLightGrey,
                unfocusedContainerColor = AppColors.backgroundLightGrey
            ),
            textStyle = TextStyle(
                fontFamily = LocalAppFontFamily.current,
                color = AppColors.darkGrey,
            ),
            keyboardOptions = KeyboardOptions.Default.copy(
                keyboardType = KeyboardType.Decimal
            ),
        )

        // Larger gap that separates the humidity group from the scheduling group.
        Spacer(Modifier.height(32.dp))

        Column {
            Text(
                "Quando vuoi irrigare:",
                style = TextStyle(color = AppColors.mainOrange, fontSize = 14.sp),
            )
            Spacer(Modifier.height(8.dp))

            // The chosen value is stored in state.irrigationTime. Nothing in this form ties it to
            // the opening and closing times picked below.
            CustomPicker(
                isWeb = false,
                modifier = Modifier.fillMaxWidth(),
                value = state.irrigationTime,
                onValueChange = onIrrigationTimeSelected,
                placeholder = "Seleziona il momento",
                onTrailingIconClick = {},
                options = irrigationTimeOptions
            )
        }

        Spacer(Modifier.height(16.dp))

        Column {
            Text(
                "Imposta gli orari:",
                style = TextStyle(color = AppColors.mainOrange, fontSize = 14.sp),
            )
            Spacer(Modifier.height(8.dp))
            // Shows startTimePickerState, which is the opening time. A click only sets the
            // caller's flag, and the caller then shows the dialog.
            CustomSingleTimePicker(
                timePickerState = startTimePickerState,
                enabled = true,
                onClick = { showStartTimePicker.value = true },
                modifier = Modifier
                    .fillMaxWidth(),
            )
        }

        Spacer(Modifier.height(16.dp))

        // Closing time field. It has no heading and shares "Imposta gli orari:" with the field
        // above.
        CustomSingleTimePicker(
            timePickerState = endTimePickerState,
            enabled = true,
            onClick = { showEndTimePicker.value = true },
            modifier = Modifier
                .fillMaxWidth(),
        )

        Spacer(Modifier.height(32.dp))

        Column {
            Text(
                "Profondità sensore:",
                style = TextStyle(color = AppColors.mainOrange, fontSize = 14.sp),
            )
            Spacer(Modifier.height(8.dp))

            // The depth is held as one of the sensorDepthOptions strings, for example "10-20cm".
            CustomPicker(
                isWeb = false,
                modifier = Modifier.fillMaxWidth(),
                value = state.sensorDepth,
                onValueChange = onSensorDepthSelected,
                placeholder = "Seleziona la profondità del sensore",
                onTrailingIconClick = {},
                options = sensorDepthOptions
            )
        }

        Spacer(Modifier.height(32.dp))

        // Pulsante salva
        Button(
            onClick = onSave,
            enabled = !state.isLoading,
            colors = ButtonDefaults.buttonColors().copy(
                containerColor = AppColors.mainOrange,
                contentColor = Color.White
            )
        ) {
            // While isLoading is true, the button above is disabled and its label changes. This
            // blocks a second save until the view model clears the flag.
            Text(if (state.isLoading) "Salvataggio..." else "Salva")
        }
        // The success and error messages are checked separately, so both show, stacked, if the
        // state holds both.
        state.successMessage?.let {
            Spacer(Modifier.height(8.dp))
            Text(text = it, style = TextStyle(color = Color(0xFF2E7D32), fontSize = 14.sp))
        }
        // The error text appears below any success text, each with its own 8dp gap.
        state.errorMessage?.let {
            Spacer(Modifier.height(8.dp))
            Text(text = it, style = TextStyle(color = Color(0xFFC62828), fontSize = 14.sp))
        }
    }
}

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
    // Web counterpart of the mobile flags. They are remembered per layout and reset to false when
    // the expanded layout is recreated.
    val showOpenTimePicker = remember { mutableStateOf(false) }
    val showCloseTimePicker = remember { mutableStateOf(false) }

    // The dialog edits openTimePickerState directly. Confirm and dismiss both just hide it.
    if (showOpenTimePicker.value) {
        SpritzTimePickerDialog(
            "Orario apertura",
            openTimePickerState,
            { showOpenTimePicker.value = false },
            { showOpenTimePicker.value = false },
        )
    }

    // Same for the closing time, backed by closeTimePickerState.
    if (showCloseTimePicker.value) {
        SpritzTimePickerDialog(
            "Orario chiusura",
            closeTimePickerState,
            { showCloseTimePicker.value = false },
            { showCloseTimePicker.value = false },
        )
    }

    // The content color is white as well, so text that inherits it is invisible on the card; the
    // form's texts set their own colours.
    Card(
        modifier = Modifier.fillMaxSize(),
        colors = CardColors(
            containerColor = Color.White,
            contentColor = Color.White,
            disabledContainerColor = Color.White,
            disabledContentColor = Color.White,
        ),
    ) {
        // The arguments are positional and several neighbours share the type (String) -> Unit.
        // Swapping two of them would still compile but would send one input to the wrong view
        // model setter.
        AddAutomationDetailWebCardContent(
            uiState, onFieldChanged, onMinHumidityChanged, onMaxHumidityChanged,
            openTimePickerState, closeTimePickerState, onIrrigationTimeChanged,
            showOpenTimePicker, showCloseTimePicker, onSensorDepthChanged, onSave,
        )
    }
}


// Card content of the automation detail form: general data, humidity range,
// irrigation times and sensor depth, plus the save button and messages.
@Composable
private fun ColumnScope.AddAutomationDetailWebCardContent(
    state: AddAutomationUiState,
    onFieldSelected: (String) -> Unit,
    onMinHumidityChange: (String) -> Unit,
    onMaxHumidityChange: (String) -> Unit,
    startTimePickerState: TimePickerState,
    endTimePickerState: TimePickerState,
    onIrrigationTimeSelected: (String) -> Unit,
    startPickerVisible: MutableState<Boolean>,
    endPickerVisible: MutableState<Boolean>,
    onSensorDepthSelected: (String) -> Unit,
    onSaveClick: () -> Unit
) {
    // Declared as a ColumnScope extension so it can be called only from a column scope, such as
    // the Card's content. The inner Column then lays out the form itself.
    Column(modifier = Modifier.padding(24.dp)) {
        Text(
            text = "Dati generali",
            style = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Bold, color = AppColors.darkGrey)
        )
        Spacer(modifier = Modifier.height(32.dp))

        // Row 1: campo + umidità
        Row(verticalAlignment = Alignment.Bottom) {
            // In each row, weight(1f) on three children gives them equal thirds of the width left
            // after the 16dp spacers.
            CustomPicker(
                isWeb = true,
                modifier = Modifier.weight(1f),
                value = state.field,
                onValueChange = onFieldSelected,
                placeholder = "Seleziona il campo",
                onTrailingIconClick = {},
                options = fieldOptions
            )

            Spacer(modifier = Modifier.width(16.dp))

            // The heading takes height only in this column. Bottom alignment of the row keeps the
            // field picker and the unlabelled maximum field level with the minimum field.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "Range umidità:",
                    style = TextStyle(fontSize = 14.sp, color = AppColors.mainOrange)
                )
                Spacer(modifier = Modifier.height(8.dp))
                // The web fields use Color.LightGray indicators, while the mobile ones blend the
                // indicator into the container colour. The filtering is the same in both layouts.
                OutlinedTextField(
                    value = state.minHumidity,
                    onValueChange = onMinHumidityChange,
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(color = AppColors.darkGrey, fontFamily = LocalAppFontFamily.current),
                    placeholder = { Text("Min") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                    shape = RoundedCornerShape(16.dp),
                    colors = TextFieldDefaults.colors().copy(
                        focusedPlaceholderColor = AppColors.lightGrey,
                        unfocusedPlaceholderColor = AppColors.lightGrey,
                        focusedIndicatorColor = Color.LightGray,
                        unfocusedIndicatorColor = Color.LightGray,
                        cursorColor = AppColors.mainOrange,
                        focusedLabelColor = AppColors.backgroundLightGrey,
                        unfocusedLabelColor = AppColors.backgroundLightGrey,
                        focusedContainerColor = AppColors.backgroundLightGrey,
                        errorContainerColor = AppColors.backgroundLightGrey,
                        disabledContainerColor = AppColors.backgroundLightGrey,
                        unfocusedContainerColor = AppColors.backgroundLightGrey
                    )
                )
            }

            Spacer(modifier = Modifier.width(16.dp))

            // The weight sits directly on the field because it has no wrapping column. It takes
            // the third slot of the row.
            OutlinedTextField(
                value = state.maxHumidity,
                onValueChange = onMaxHumidityChange,
                modifier = Modifier.weight(1f),
                textStyle = TextStyle(color = AppColors.darkGrey, fontFamily = LocalAppFontFamily.current),
                placeholder = { Text("Max") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
                shape = RoundedCornerShape(16.dp),
                colors = TextFieldDefaults.colors().copy(
                    focusedPlaceholderColor = AppColors.lightGrey,
                    unfocusedPlaceholderColor = AppColors.lightGrey,
                    focusedIndicatorColor = Color.LightGray,
                    unfocusedIndicatorColor = Color.LightGray,
                    cursorColor = AppColors.mainOrange,
                    focusedLabelColor = AppColors.backgroundLightGrey,
                    unfocusedLabelColor = AppColors.backgroundLightGrey,
                    focusedContainerColor = AppColors.backgroundLightGrey,
                    errorContainerColor = AppColors.backgroundLightGrey,
                    disabledContainerColor = AppColors.backgroundLightGrey,
                    unfocusedContainerColor = AppColors.backgroundLightGrey
                )
            )
        }

        Spacer(modifier = Modifier.height(32.dp))

        // Row 2: periodo + orari
        Row(verticalAlignment = Alignment.Bottom) {
            // In row 2, the irrigation period picker takes the first third of the width under its
            // own heading.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "Quando vuoi irrigare:",
                    style = TextStyle(fontSize = 14.sp, color = AppColors.mainOrange)
                )
                Spacer(modifier = Modifier.height(8.dp))
                CustomPicker(
                    isWeb = true,
                    modifier = Modifier.fillMaxWidth(),
                    value = state.irrigationTime,
                    onValueChange = onIrrigationTimeSelected,
                    placeholder = "Seleziona il momento",
                    onTrailingIconClick = {},
                    options = irrigationTimeOptions
                )
            }

            Spacer(modifier = Modifier.width(16.dp))

            // The heading here covers both time fields. Only the opening time sits inside this
            // column.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "Imposta gli orari:",
                    style = TextStyle(fontSize = 14.sp, color = AppColors.mainOrange)
                )
                Spacer(modifier = Modifier.height(8.dp))
                CustomSingleTimePicker(
                    modifier = Modifier.fillMaxWidth(),
                    timePickerState = startTimePickerState,
                    enabled = true,
                    onClick = { startPickerVisible.value = true }
                )
            }

            Spacer(modifier = Modifier.width(16.dp))

            // The closing time field has no heading, so the row's bottom alignment keeps it level
            // with the opening field.
            CustomSingleTimePicker(
                modifier = Modifier.weight(1f),
                timePickerState = endTimePickerState,
                enabled = true,
                onClick = { endPickerVisible.value = true }
            )
        }

        // Sensor depth is outside any row, so its picker spans the full card width.
        Spacer(modifier = Modifier.height(32.dp))

        // Profondità sensore
        Column {
            Text(
                text = "Profondità sensore:",
                style = TextStyle(fontSize = 14.sp, color = AppColors.mainOrange)
            )
            Spacer(modifier = Modifier.height(8.dp))
            CustomPicker(
                isWeb = true,
                modifier = Modifier.fillMaxWidth(),
                value = state.sensorDepth,
                onValueChange = onSensorDepthSelected,
                placeholder = "Seleziona la profondità del sensore",
                onTrailingIconClick = {},
                options = sensorDepthOptions
            )
        }

        Spacer(modifier = Modifier.height(32.dp))

        // Footer
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // onSaveClick is the remembered lambda from AddAutomationScreenContent, which calls
            // saveIrrigationRuleExpanded.
            Button(
                onClick = onSaveClick,
                enabled = !state.isLoading,
                colors = ButtonDefaults.buttonColors().copy(
                    containerColor = AppColors.mainOrange,
                    contentColor = Color.White
                )
            ) {
                // Both layouts use the same labels while saving.
                Text(if (state.isLoading) "Salvataggio..." else "Salva")
            }

            // In the web layout the messages sit beside the button, spaced 16dp apart by the row,
            // instead of below it.
            state.successMessage?.let {
                Text(it, style = TextStyle(fontSize = 14.sp, color = Color(0xFF2E7D32)))
            }
            // If both messages are set, the error is shown after the success text in the same row.
            state.errorMessage?.let {
                Text(it, style = TextStyle(fontSize = 14.sp, color = Color(0xFFC62828)))
            }
        }
    }
}

// Reads the current automation UI state from its State holder.
private fun currentUiState(state: State<AddAutomationUiState>): AddAutomationUiState {
    // Reading value from inside a composable also registers a read, so the caller recomposes when
    // the state changes.
    return state.value
}
