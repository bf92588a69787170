/*
 * Renders the field and soil sensor screen. A view model taken from the Koin scope supplies a UI
 * state and a list of time-series results, which FieldSensorScreen collects and hands to either a
 * wide (Expanded) or a narrow layout. Both layouts offer a field picker and a time filter, and the
 * daily and custom filters add a button that opens a date or date-range dialog. Below the pickers
 * each layout draws one detail block per shown field, with three clickable sensor cards, a chart
 * for the chosen sensor and the field's irrigation rules. Picker labels and rule field codes are
 * turned back into Device and DataFilter values through the private lookup tables at the top.
 * Tapping a rule stores it in screen-level state, which shows a detail dialog; its delete action
 * clears that state and asks the view model to delete the rule by id.
 */
package cc.pribetia.spritz.feature.fieldsensor

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberDateRangePickerState
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import cc.pribetia.spritz.LocalAppFontFamily
import cc.pribetia.spritz.MenuComponent
import cc.pribetia.spritz.data.DataFilter
import cc.pribetia.spritz.data.IrrigationRule
import cc.pribetia.spritz.data.MenuItem
import cc.pribetia.spritz.data.device.Device
import cc.pribetia.spritz.data.device.Sensor
import cc.pribetia.spritz.feature.devicetest.TimeSeriesTestResult
import cc.pribetia.spritz.ui.common.CardChartContent
import cc.pribetia.spritz.ui.common.CustomDateRangePicker
import cc.pribetia.spritz.ui.common.CustomPicker
import cc.pribetia.spritz.ui.common.CustomSingleDatePicker
import cc.pribetia.spritz.ui.common.RulesTab
import cc.pribetia.spritz.ui.common.SensorValueCard
import cc.pribetia.spritz.ui.common.SpritzMainContainer
import cc.pribetia.spritz.ui.state.FieldSensorData
import cc.pribetia.spritz.ui.state.FieldSensorUiState
import cc.pribetia.spritz.ui.theme.AppColors
import cc.pribetia.spritz.ui.theme.AppTextStyle
import cc.pribetia.spritz.utils.WindowSizeClass
import cc.pribetia.spritz.utils.formatIsoDatetimeToCustom
import cc.pribetia.spritz.utils.rememberWindowSizeClass
import kotlin.math.round
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import org.koin.compose.currentKoinScope
import spritz.composeapp.generated.resources.Res
import spritz.composeapp.generated.resources.electricity_icon
import spritz.composeapp.generated.resources.humidity_icon
import spritz.composeapp.generated.resources.soil_temp_icon

/**
 * Display label for each field device, used both as the card title and as the picker text.
 * deviceForName searches this map in reverse, so a label changed here must also change in
 * fieldOptions.
 */
private val fieldDisplayNames = mapOf(
    Device.CAMPO_1 to "Campo A",
    Device.CAMPO_2 to "Campo B",
    Device.CAMPO_3 to "Campo C",
    Device.CAMPO_4 to "Campo D",
)

// Maps each field device to its API code letter
private val fieldApiCodes = mapOf(
    Device.CAMPO_1 to "A",
    Device.CAMPO_2 to "B",
    Device.CAMPO_3 to "C",
    Device.CAMPO_4 to "D",
)

/**
 * Picker choices for the field selector. Each entry has to equal a value of fieldDisplayNames
 * exactly, because a choice that matches none resolves to a null device, and that null is what
 * gets passed to onFieldSelected.
 */
private val fieldOptions = listOf("Campo A", "Campo B", "Campo C", "Campo D")
/**
 * Filter picker choices in DataFilter declaration order, taken from each entry's title so that
 * filterForTitle can map a picked title back to its entry.
 */
private val timeFilterOptions = DataFilter.entries.map { it.title }

/**
 * Reverse lookup over fieldDisplayNames: returns the first device whose label equals name exactly,
 * case included, or null when none does. For example, "Campo C" gives Device.CAMPO_3 while "campo
 * c" gives null.
 */
private fun deviceForName(name: String): Device? =
    fieldDisplayNames.entries.firstOrNull { it.value == name }?.key

/**
 * Returns the first DataFilter whose title equals the text, or null. Both layouts drop a null
 * result, so an unknown title never reaches onFilterSelected.
 */
private fun filterForTitle(title: String): DataFilter? =
    DataFilter.entries.firstOrNull { it.title == title }

/**
 * Rounds to one decimal by scaling by ten, rounding to a whole number and scaling back: 23.46
 * becomes 234.6, then 235.0, then "23.5". kotlin.math.round sends exact ties to the even
 * neighbour, so 0.25 gives 2.5, then 2.0, then "0.2". A whole value still prints with its decimal,
 * as "20.0", and a missing reading shows "N/A".
 */
private fun formatValue(value: Double?): String =
    value?.let { (round(it * 10) / 10).toString() } ?: "N/A"

/**
 * Turns the rule's irrigation time code into its Italian label; any other code is shown as
 * received.
 */
private fun irrigationTimeLabel(value: String): String = when (value) {
    "any" -> "Qualsiasi orario"
    "day" -> "Solo il giorno"
    "night" -> "Solo la notte"
    else -> value
}

/**
 * Turns a rule's single-letter field code into the same label that fieldDisplayNames gives the
 * matching device, so the rule dialog and the field cards name a field alike. Unknown codes are
 * shown as received.
 */
private fun fieldCodeLabel(code: String): String = when (code) {
    "A" -> "Campo A"
    "B" -> "Campo B"
    "C" -> "Campo C"
    "D" -> "Campo D"
    else -> code
}


/**
 * Caption of the hour range dropdown; HourRangeSelector appends an asterisk to it.
 */
private const val LABEL_HOUR_RANGE = "Orario apertura e chiusura"

// --- Profondità sensori (dropdown) ---
private val sensorDepthList = listOf("30", "50", "70", "100")
/**
 * Display range for each depth value of sensorDepthList, keyed by the same strings.
 */
private val sensorDepthLabels = mapOf("30" to "30-60cm", "50" to "50-80cm", "70" to "70-90cm", "100" to "100-130cm")

/**
 * Formats a stored hour range for display. "24h" becomes "H24"; anything else is split on " - ",
 * and each part is trimmed and rejoined, so "06:00 -  07:00" shows as "06:00 - 07:00". Text
 * without the separator is only trimmed.
 */
private fun localHourRangeLabel(range: String): String =
    if (range == "24h") "H24" else range.split(" - ").joinToString(" - ") { it.trim() }

// --- Widget condiviso per la sezione orari apertura/chiusura ---
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun HourRangeSelector(currentRange: String, extra: String, onSelect: (String, String) -> Unit) {
    // Whether the dropdown list is open. The anchor toggles it, and a dismiss or a pick closes it.
    var expanded by remember { mutableStateOf(false) }
    val fontFamily = LocalAppFontFamily.current

    // Builds 25 choices: "H24" followed by one slot per hour, from "00:00 - 01:00" to "23:00 -
    // 00:00", with hours zero-padded to two digits.
    val localHourRangeLabels = listOf("H24") + (0..23).map { h ->
        val startStr = "${h.toString().padStart(2, '0')}:00"
        // The last slot closes at "00:00" instead of "24:00", so hour 23 yields "23:00 - 00:00".
        val endStr = if (h == 23) "00:00" else "${(h + 1).toString().padStart(2, '0')}:00"
        "$startStr - $endStr"
    }

    Column(Modifier.fillMaxWidth().padding(bottom = 12.dp)) {
        Text("$LABEL_HOUR_RANGE *", style = TextStyle(
            color = AppColors.brown,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = fontFamily
        ))
        Spacer(Modifier.height(4.dp))
        ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = !expanded }) {
            // Read-only, so the value changes only through the menu. It shows the stored range
            // through localHourRangeLabel, which is why a stored "24h" appears as "H24".
            OutlinedTextField(
                value = localHourRangeLabel(currentRange),
                onValueChange = {},
                readOnly = true,
                modifier = Modifier.menuAnchor().fillMaxWidth(),
                textStyle = TextStyle(
                    fontFamily = fontFamily,
                    fontSize = 13.sp
                ),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = AppColors.mainOrange,
                    unfocusedBorderColor = AppColors.lightBrown,
                    cursorColor = AppColors.mainOrange
                )
            )
            ExposedDropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false }
            ) {
                // Each pick converts its label back to a stored open/close pair before calling
                // onSelect. "H24" becomes ("24h", "24h"), and a slot such as "07:00 - 08:00" is
                // split at the separator into ("07:00", "08:00").
                localHourRangeLabels.forEach { range ->
                    DropdownMenuItem(
                        text = { Text(range, fontFamily = fontFamily, fontSize = 13.sp) },
                        onClick = {
                            val parts = range.split(" - ").map { it.trim() }
                            val openPart = parts.getOrNull(0)
                            val closePart = parts.getOrNull(1)
                            val translated = if (range == "H24") {
                                Pair("24h", "24h")
                            } else if (range == "Dalle 00:00 alle 00:00") {
                                Pair("00:00", "00:00")
                            } else if (openPart != null && closePart != null) {
                                // Re-pads the hour to two digits and keeps the minute text as is,
                                // so "7:00" gives "07:00". If the hour is not a number, toInt
                                // throws and the part is returned unchanged.
                                val to24 = { s: String ->
                                    try {
                                        val h = s.substringBefore(":").toInt()
                                        val m = s.substringAfter(":")
                                        "${h.toString().padStart(2, '0')}:$m"
                                    } catch (e: Exception) { s }
                                }
                                Pair(to24(openPart), to24(closePart))
                            } else {
                                // Label without a separator: the whole text becomes the opening
                                // value and the closing value is empty.
                                Pair(range, "")
                            }
                            onSelect(translated.first, translated.second)
                            expanded = false
                        }
                    )
                }
            }
        }
    }
}


/**
 * Modal listing every field of one irrigation rule as label/value rows. Its delete action reports
 * the rule's id, and its close action only calls onDismiss.
 */
@Composable
fun IrrigationRuleDetailDialog(rule: IrrigationRule, isWeb: Boolean, isDeletingRule: Boolean, onDismiss: () -> Unit, onDelete: (Int) -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        // Web gets no outer padding and mobile gets 8 dp. Every colour slot is white, content
        // colour included, which is why the row texts set their own colours in their TextStyle.
        Card(modifier = Modifier.fillMaxWidth().padding(if (isWeb) 0.dp else 8.dp), shape = RoundedCornerShape(16.dp), colors = CardColors(containerColor = Color.White, contentColor = Color.White, disabledContainerColor = Color.White, disabledContentColor = Color.White)) {
            // Height is capped at 620 dp on web and 520 dp on mobile before verticalScroll, so a
            // long rule scrolls inside the cap. Padding comes after the scroll, so it moves with
            // the content.
            Column(modifier = Modifier.fillMaxWidth().heightIn(max = if (isWeb) 620.dp else 520.dp).verticalScroll(rememberScrollState()).padding(24.dp)) {
                val fontFamily = LocalAppFontFamily.current
                Text("Dettaglio regola", style = TextStyle(color = AppColors.mainBrown, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold, fontFamily = fontFamily))
                Spacer(Modifier.height(16.dp))
                // rule.field holds a code letter, shown here as its field label.
                RuleDetailRow("Campo", fieldCodeLabel(rule.field))
                RuleDetailRow("Umidità minima", "${rule.minHumidity}%")
                RuleDetailRow("Umidità massima", "${rule.maxHumidity}%")
                RuleDetailRow("Orario irrigazione", irrigationTimeLabel(rule.irrigationTime))
                RuleDetailRow("Sempre attiva", if (rule.always) "Sì" else "No")
                // Opening and closing hours may be null; an em dash is shown in their place.
                RuleDetailRow("Orario apertura", rule.openHour ?: "—")
                RuleDetailRow("Orario chiusura", rule.closeHour ?: "—")
                RuleDetailRow("Profondità sensore", rule.sensorDepth)
                // Falls back to the raw createdDate text when formatIsoDatetimeToCustom returns
                // null.
                RuleDetailRow("Data inserimento", rule.createdDate.formatIsoDatetimeToCustom() ?: rule.createdDate)
                Spacer(Modifier.height(24.dp))
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
                    // While isDeletingRule is true, delete is disabled and shows a progress label
                    // instead of "Elimina".
                    OutlinedButton(onClick = { onDelete(rule.id) }, enabled = !isDeletingRule, colors = ButtonDefaults.outlinedButtonColors(contentColor = AppColors.red), border = BorderStroke(1.dp, AppColors.red)) { Text(if (isDeletingRule) "Eliminazione..." else "Elimina") }
                    Spacer(Modifier.width(8.dp))
                    Button(onClick = onDismiss, colors = ButtonDefaults.buttonColors(containerColor = AppColors.mainOrange, contentColor = Color.White)) { Text("Chiudi") }
                }
            }
        }
    }
}


/**
 * One row of the rule dialog. SpaceBetween keeps the grey label at the start and pushes the bold
 * value to the end.
 */
@Composable
private fun RuleDetailRow(label: String, value: String) { val fontFamily = LocalAppFontFamily.current; Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) { Text(label, style = TextStyle(color = AppColors.grey, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, fontFamily = fontFamily)); Text(value, style = TextStyle(color = AppColors.mainBrown, fontSize = 12.sp, fontWeight = FontWeight.Bold, fontFamily = fontFamily)) } }

/**
 * Entry point of the screen. It resolves the view model, collects its state, owns the rule dialog
 * and picks the layout by window size.
 */
@Composable
fun FieldSensorScreen(
    menuComponent: MenuComponent,
    menuItem: MenuItem,
    windowSizeClass: WindowSizeClass? = rememberWindowSizeClass()
) {
    val scope = currentKoinScope()
    // The view model is fetched from the current Koin scope once and kept by remember, so
    // recomposition reuses the same instance and the same flows.
    val viewModel = remember { scope.get<FieldSensorViewModel>() }
    // uiState and timeseriesResults are separate flows, and an emission from either one recomposes
    // the screen.
    val uiStateFlow = viewModel.uiState.collectAsState()
    val timeseries = viewModel.timeseriesResults.collectAsState()
    // Rule whose detail dialog is open; null keeps the dialog hidden.
    val selectedRule = remember { mutableStateOf<IrrigationRule?>(null) }

    // The dialog is composed only while a rule is selected, and it takes the Expanded check as its
    // web flag. Deleting clears the selection first, which closes the dialog, and then asks the
    // view model to delete that rule by id.
    selectedRule.value?.let { rule ->
        val isExpanded = windowSizeClass == WindowSizeClass.Expanded
        val isDeletingRule = uiStateFlow.value.isDeletingRule

        IrrigationRuleDetailDialog(
            rule,
            isExpanded,
            isDeletingRule,
            { selectedRule.value = null },
            { ruleId ->
                selectedRule.value = null
                viewModel.deleteIrrigationRule(ruleId)
            }
        )
    }

    // Grey background over the whole screen. The container receives the page texts, the menu item,
    // the layout chosen by window size and a menu click handler that forwards to menuComponent.
    Scaffold(
        modifier = Modifier.fillMaxSize().background(color = AppColors.backgroundGray),
        content = { padding ->
            val isExpanded = windowSizeClass == WindowSizeClass.Expanded
            SpritzMainContainer(
                isExpanded,
                menuItem,
                "Campi & Sensori",
                "Controllo intelligente dei consumi per campi più sostenibili.",
                "Monitoraggio agronomico",
                "I principali indicatori del suolo per una gestione efficiente dei campi",
                true,
                {
                    // Only WindowSizeClass.Expanded gets the web layout. Every other class, and a
                    // null windowSizeClass, falls through to the mobile layout.
                    when (windowSizeClass) {
                        WindowSizeClass.Expanded -> {
                            // Each callback is built from viewModel and remembered with it as key,
                            // so its identity stays stable across recompositions and changes only
                            // if the view model does. The rule callback needs no key, since it
                            // only writes selectedRule.
                            FieldSensorScreenWebContent(
                                uiStateFlow.value,
                                remember(viewModel) { FieldSensorScreenFieldSelectedWeb(viewModel) },
                                remember(viewModel) { FieldSensorScreenFilterSelectedWeb(viewModel) },
                                remember(viewModel) { FieldSensorScreenDailyDateSelectedWeb(viewModel) },
                                remember(viewModel) { FieldSensorScreenCustomRangeSelectedWeb(viewModel) },
                                timeseries.value,
                                remember {
                                    { rule: IrrigationRule -> selectedRule.value = rule }
                                }
                            )
                        }
                        else -> {
                            // Same wiring as the web branch, using the Mobile callback variants.
                            FieldSensorScreenMobileContent(
                                uiStateFlow.value,
                                remember(viewModel) { FieldSensorScreenFieldSelectedMobile(viewModel) },
                                remember(viewModel) { FieldSensorScreenFilterSelectedMobile(viewModel) },
                                remember(viewModel) { FieldSensorScreenDailyDateSelectedMobile(viewModel) },
                                remember(viewModel) { FieldSensorScreenCustomRangeSelectedMobile(viewModel) },
                                timeseries.value,
                                remember {
                                    { rule: IrrigationRule -> selectedRule.value = rule }
                                }
                            )
                        }
                    }
                },
                remember(menuComponent) { { item: MenuItem -> menuComponent.onClickMenuItem(item) } },
                true
            )
        }
    )
}

/**
 * Wide layout. A right-aligned toolbar row holds the field and filter pickers and, for the daily
 * or custom filter, a date button that opens a dialog. One FieldDataDetailWeb block follows for
 * each shown field. Date choices are reported only on confirm.
 */
@OptIn(ExperimentalTime::class, ExperimentalMaterial3Api::class)
@Composable
fun FieldSensorScreenWebContent(
    uiState: FieldSensorUiState,
    onFieldSelected: (Device?) -> Unit,
    onFilterSelected: (DataFilter) -> Unit,
    onDailyDateSelected: (Long) -> Unit,
    onCustomRangeSelected: (Long, Long) -> Unit,
    timeseriesResults: List<TimeSeriesTestResult>,
    onViewRule: (IrrigationRule) -> Unit
) {
    // Label of the selected field, or an empty string when none is selected.
    val currentFieldName = uiState.selectedField?.let { fieldDisplayNames[it] } ?: ""
    // Starts on yesterday: now minus 24 × 60 × 60 × 1000 = 86,400,000 ms. The picker state is
    // remembered across recompositions, so this start value counts only when the state is first
    // created.
    val dailyDatePickerState = rememberDatePickerState(
        initialSelectedDateMillis = Clock.System.now().toEpochMilliseconds() - 24 * 60 * 60 * 1000
    )
    var showDailyPicker by remember { mutableStateOf(false) }
    // Read on every recomposition, but only the first creation of the range state below uses it.
    val nowMillis = Clock.System
        .now()
        .toEpochMilliseconds()
    // Default range is the last seven days. The start is now minus 7 × 86,400,000 = 604,800,000
    // ms, which still fits in an Int before it is subtracted from the Long.
    val dateRangePickerState = rememberDateRangePickerState(
        initialSelectedStartDateMillis = nowMillis - 7 * 24 * 60 * 60 * 1000,
        initialSelectedEndDateMillis = nowMillis
    )
    var showRangePicker by remember { mutableStateOf(false) }
    // Confirm hides the dialog and forwards selectedDateMillis only when a day is chosen. Cancel
    // and outside taps just hide the dialog: the state keeps any day tapped, but no callback
    // fires.
    if (showDailyPicker) {
        DatePickerDialog(
            onDismissRequest = {
                showDailyPicker = false
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        showDailyPicker = false
                        dailyDatePickerState
                            .selectedDateMillis
                            ?.let(onDailyDateSelected)
                    }
                ) {
                    Text("Conferma")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        showDailyPicker = false
                    }
                ) {
                    Text("Annulla")
                }
            }
        ) {
            DatePicker(
                state = dailyDatePickerState
            )
        }
    }
    // Confirm forwards the pair only when both ends are chosen. With just a start picked, the
    // dialog closes and nothing is reported.
    if (showRangePicker) {
        DatePickerDialog(
            onDismissRequest = {
                showRangePicker = false
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        showRangePicker = false
                        val start = dateRangePickerState
                            .selectedStartDateMillis
                        val end = dateRangePickerState
                            .selectedEndDateMillis
                        if (start != null && end != null) {
                            onCustomRangeSelected(
                                start,
                                end
                            )
                        }
                    }
                ) {
                    Text("Conferma")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        showRangePicker = false
                    }
                ) {
                    Text("Annulla")
                }
            }
        ) {
            DateRangePicker(
                state = dateRangePickerState,
                modifier = Modifier.height(500.dp)
            )
        }
    }
    // Padding is applied before verticalScroll, so it frames the scrolling area instead of
    // scrolling with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.backgroundLightGrey)
            .padding(horizontal = 40.dp, vertical = 16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The weighted spacer takes all spare width in the row, pushing the pickers to its
            // end.
            Spacer(
                modifier = Modifier.weight(1f)
            )
            // A pick is mapped back to a Device through its label; a label with no match sends
            // null.
            CustomPicker(
                isWeb = true,
                value = currentFieldName,
                placeholder = "Seleziona il campo",
                options = fieldOptions,
                onValueChange = {
                    onFieldSelected(deviceForName(it))
                },
                onTrailingIconClick = {}
            )
            Spacer(
                modifier = Modifier.width(16.dp)
            )
            val filterLabel = uiState.selectedFilter.title
            // Orange filter picker; a title that matches no DataFilter is ignored.
            CustomPicker(
                isWeb = true,
                value = filterLabel,
                placeholder = "Ultim'ora",
                options = timeFilterOptions,
                onValueChange = {
                    filterForTitle(it)?.let(onFilterSelected)
                },
                onTrailingIconClick = {},
                containerColor = AppColors.mainOrange,
                textColor = Color.White,
                iconColor = Color.White
            )
            // The date button appears only under DAILY, and the range button only under CUSTOM.
            // Their picker states are created above whatever the filter, so a chosen date is kept
            // across filter switches while this layout stays composed.
            if (uiState.selectedFilter == DataFilter.DAILY) {
                Spacer(
                    modifier = Modifier.width(16.dp)
                )
                CustomSingleDatePicker(
                    isWeb = true,
                    datePickerState = dailyDatePickerState,
                    onClick = {
                        showDailyPicker = true
                    }
                )
            }
            if (uiState.selectedFilter == DataFilter.CUSTOM) {
                Spacer(
                    modifier = Modifier.width(16.dp)
                )
                CustomDateRangePicker(
                    isWeb = true,
                    dateRangePickerState = dateRangePickerState,
                    onClick = {
                        showRangePicker = true
                    }
                )
            }
        }
        Spacer(
            modifier = Modifier.height(16.dp)
        )
        // With no selected field, all four devices are shown in CAMPO_1 to CAMPO_4 order;
        // otherwise only the selected one is shown.
        val fields = uiState.selectedField?.let { field ->
            listOf(field)
        } ?: listOf(
            Device.CAMPO_1,
            Device.CAMPO_2,
            Device.CAMPO_3,
            Device.CAMPO_4
        )
        // Each block gets the device's data, or an empty FieldSensorData when there is none, and
        // its label, or device.displayName when the device is not in the map. It also gets only
        // the rules whose field code equals the device's API letter. isLoading and the full
        // timeseries list are the same for every block, and each block picks its own chart series.
        fields.forEach { device ->
            val data = uiState.fieldData[device] ?: FieldSensorData()
            val displayName = fieldDisplayNames[device] ?: device.displayName
            val apiCode = fieldApiCodes[device] ?: ""
            val rules = uiState.irrigationRules.filter { it.field == apiCode }
            FieldDataDetailWeb(
                fieldName = displayName,
                device = device,
                data = data,
                isLoading = uiState.isLoading,
                timeseriesResults = timeseriesResults,
                fieldRules = rules,
                onViewRule = onViewRule
            )
            Spacer(
                modifier = Modifier.height(24.dp)
            )
        }
    }
}

/**
 * Narrow layout: the same controls and data flow as the web layout, stacked full-width in one
 * scrolling column under a page title, with a FieldDataDetailMobile block for each shown field.
 */
@Composable
fun FieldSensorScreenMobileContent(
    uiState: FieldSensorUiState,
    onFieldSelected: (Device?) -> Unit,
    onFilterSelected: (DataFilter) -> Unit,
    onDailyDateSelected: (Long) -> Unit,
    onCustomRangeSelected: (Long, Long) -> Unit,
    timeseriesResults: List<TimeSeriesTestResult>,
    onViewRule: (IrrigationRule) -> Unit
) {

    val currentField = uiState.selectedField?.let { fieldDisplayNames[it] } ?: ""

    // Same defaults as the web layout: yesterday for the daily picker and the last seven days
    // (604,800,000 ms) for the range picker. Each default is used only when its state is first
    // created.
    val dailyPickerState = rememberDatePickerState(
        initialSelectedDateMillis = kotlin.time.Clock.System.now().toEpochMilliseconds() - 24 * 60 * 60 * 1000,
    )
    var showDailyPicker by remember { mutableStateOf(false) }

    val nowMillis = kotlin.time.Clock.System.now().toEpochMilliseconds()
    val defaultCustomStart = nowMillis - 7 * 24 * 60 * 60 * 1000
    val dateRangePickerState = rememberDateRangePickerState(
        initialSelectedStartDateMillis = defaultCustomStart,
        initialSelectedEndDateMillis = nowMillis
    )

    var showCustomPicker by remember { mutableStateOf(false) }

    // Confirm forwards the selected day only when one exists; dismissing just hides the dialog.
    if (showDailyPicker) {
        DatePickerDialog(
            onDismissRequest = { showDailyPicker = false },
            confirmButton = {
                TextButton(onClick = {
                    showDailyPicker = false
                    val millis = dailyPickerState.selectedDateMillis
                    if (millis != null) onDailyDateSelected(millis)
                }) { Text("Conferma") }
            },
            dismissButton = {
                TextButton(onClick = { showDailyPicker = false }) { Text("Annulla") }
            }
        ) {
            DatePicker(state = dailyPickerState)
        }
    }

    // The range is forwarded only when both start and end are set.
    if (showCustomPicker) {
        DatePickerDialog(
            onDismissRequest = {
                showCustomPicker = false
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        showCustomPicker = false
                        val start = dateRangePickerState.selectedStartDateMillis
                        val end = dateRangePickerState.selectedEndDateMillis
                        if (start != null && end != null) {
                            onCustomRangeSelected(start, end)
                        }
                    }
                ) {
                    Text(
                        "Conferma"
                    )
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        showCustomPicker = false
                    }
                ) {
                    Text("Annulla")
                }
            }
        ) {
            DateRangePicker(
                state = dateRangePickerState,
                modifier = Modifier.height(500.dp)
            )
        }
    }

    val scrollState = rememberScrollState()

    // As in the web layout, the 16 dp padding sits outside the scrolling area.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.backgroundLightGrey)
            .padding(16.dp)
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Page title
        Text(
            text = "Monitoraggio Ambientale e Foraggero dei Pascoli",
            style = AppTextStyle.brownTitle
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Full-width field picker; a label with no matching device sends null.
        CustomPicker(
            value = currentField,
            onValueChange = { name ->
                onFieldSelected(deviceForName(name))
            },
            onTrailingIconClick = {},
            placeholder = "Seleziona il campo",
            options = fieldOptions,
            isWeb = false,
            modifier = Modifier.fillMaxWidth()
        )

        Spacer(modifier = Modifier.height(8.dp))

        // filterForTitle drops unknown titles before they reach onFilterSelected.
        CustomPicker(
            value = uiState.selectedFilter.title,
            onValueChange = { newTitle ->
                filterForTitle(newTitle)?.let { onFilterSelected(it) }
            },
            onTrailingIconClick = { },
            placeholder = "Ultim'ora",
            options = timeFilterOptions,
            containerColor = AppColors.mainOrange,
            textColor = Color.White,
            iconColor = Color.White,
            isWeb = false,
            modifier = Modifier.fillMaxWidth()
        )
        // Date controls appear only under DAILY or CUSTOM, and they reuse the picker states
        // created above.
        if (uiState.selectedFilter == DataFilter.DAILY) {
            Spacer(modifier = Modifier.height(8.dp))
            CustomSingleDatePicker(
                modifier = Modifier.fillMaxWidth(),
                datePickerState = dailyPickerState,
                isWeb = false,
                onClick = {
                    showDailyPicker = true
                }
            )
        }
        if (uiState.selectedFilter == DataFilter.CUSTOM) {
            Spacer(modifier = Modifier.height(8.dp))
            CustomDateRangePicker(
                modifier = Modifier.fillMaxWidth(),
                dateRangePickerState = dateRangePickerState,
                isWeb = false,
                onClick = {
                    showCustomPicker = true
                }
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Field data cards — show only selected field if one is picked, else show all 4
        val fieldsToShow = uiState.selectedField?.let { listOf(it) } ?: listOf(
            Device.CAMPO_1,
            Device.CAMPO_2,
            Device.CAMPO_3,
            Device.CAMPO_4
        )

        // Data, label and rules for each device are resolved exactly as in the web layout.
        fieldsToShow.forEach { device ->
            val fieldData = uiState.fieldData[device] ?: FieldSensorData()
            val fieldName = fieldDisplayNames[device] ?: device.displayName
            val apiCode = fieldApiCodes[device] ?: ""
            val fieldRules = uiState.irrigationRules.filter { it.field == apiCode }
            FieldDataDetailMobile(
                fieldName = fieldName,
                device = device,
                data = fieldData,
                isLoading = uiState.isLoading,
                timeseriesResults = timeseriesResults,
                fieldRules = fieldRules,
                onViewRule = onViewRule
            )
            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}


/**
 * One field block for narrow screens: a title, three sensor cards that also act as chart
 * selectors, a 400 dp chart card and the field's rules, closed by a divider.
 */
@Composable
fun FieldDataDetailMobile(
    fieldName: String = "CAMPO A",
    device: Device,
    data: FieldSensorData = FieldSensorData(),
    isLoading: Boolean = false,
    timeseriesResults: List<TimeSeriesTestResult>,
    fieldRules: List<IrrigationRule> = emptyList(),
    onViewRule: (IrrigationRule) -> Unit = {},
) {
    // Sensor drawn in the chart, starting at soil temperature. The caller loops over fields
    // without key(), so this state belongs to the block's position in that loop rather than to the
    // device.
    var selectedSensor by remember { mutableStateOf(Sensor.SOIL_TEMPERATURE) }

    Column {
        Text(
            text = fieldName.uppercase(),
            style = AppTextStyle.brownTitle
        )

        Spacer(modifier = Modifier.height(8.dp))

        Text(
            text = "Via Esempio 12, 00000  | Esempio",
            style = TextStyle(fontSize = 12.sp)
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Soil temperature card
        SensorValueCard(
            false,
            modifier = Modifier.clickable {
                // Tapping a card makes its sensor the chart's sensor and gives that card the
                // selected background. The leading false is the isWeb flag that the web block
                // passes by name.
                selectedSensor = Sensor.SOIL_TEMPERATURE
            },
            label = "Temperatura del suolo",
            value = formatValue(data.soilTemperature),
            measureUnit = "°C",
            icon = Res.drawable.soil_temp_icon,
            backgroundColor = if (selectedSensor == Sensor.SOIL_TEMPERATURE) AppColors.selectedTabColor else Color.White,
            isLoading = isLoading
        )
        Spacer(modifier = Modifier.height(8.dp))

        // Soil Humidity card
        SensorValueCard(
            false,
            modifier = Modifier.clickable {
                selectedSensor = Sensor.SOIL_HUMIDITY
            },
            label = "Umidità del suolo",
            value = formatValue(data.soilHumidity),
            measureUnit = "%",
            icon = Res.drawable.humidity_icon,
            backgroundColor = if (selectedSensor == Sensor.SOIL_HUMIDITY) AppColors.selectedTabColor else Color.White,
            isLoading = isLoading
        )
        Spacer(modifier = Modifier.height(8.dp))

        // Soil Conductivity card
        SensorValueCard(
            false,
            modifier = Modifier.clickable {
                selectedSensor = Sensor.SOIL_CONDUCTIVITY
            },
            label = "Conducibilità elettrica",
            value = formatValue(data.soilConductivity),
            measureUnit = "mV",
            icon = Res.drawable.electricity_icon,
            backgroundColor = if (selectedSensor == Sensor.SOIL_CONDUCTIVITY) AppColors.selectedTabColor else Color.White,
            isLoading = isLoading
        )

        Spacer(modifier = Modifier.height(8.dp))

        // Fixed 400 dp card; it stays empty when no result matches this device and the selected
        // sensor.
        Card(
            modifier = Modifier.fillMaxWidth().height(400.dp),
            colors = CardColors(Color.White, Color.White, Color.White, Color.White)
        ) {

            if (timeseriesResults.isNotEmpty()) {

                // Keeps only results for this device and the chosen sensor. When several match,
                // only the first is charted.
                val filtered = timeseriesResults.filter {
                    it.device == device && it.sensor == selectedSensor
                }

                if (filtered.isNotEmpty()) {

                    CardChartContent(
                        result = filtered[0],
                        backgroundChartEnabled = false,
                    )
                }

            }

        }

        Spacer(modifier = Modifier.height(16.dp))

        // false selects the non-web variant; the web block passes isWeb = true here.
        RulesTab(
            false,
            rules = fieldRules,
            onViewRule = onViewRule,
        )

        Spacer(modifier = Modifier.height(16.dp))
        Divider(Modifier.fillMaxWidth())
        Spacer(modifier = Modifier.height(16.dp))
    }
}

/**
 * Wide field block: sensor cards on the left, the chart on the right, then rules and a divider.
 * Its items are emitted without a wrapping layout, so they stack inside the caller's Column.
 */
@Composable
fun FieldDataDetailWeb(
    fieldName: String = "CAMPO A",
    device: Device,
    data: FieldSensorData = FieldSensorData(),
    isLoading: Boolean = false,
    timeseriesResults: List<TimeSeriesTestResult>,
    fieldRules: List<IrrigationRule> = emptyList(),
    onViewRule: (IrrigationRule) -> Unit = {}
) {
    // Selected sensor for the chart on the right
    val selectedSensor = remember { mutableStateOf(Sensor.SOIL_TEMPERATURE) }

    // Function to handle sensor selection
    fun selectSensor(sensor: Sensor) {
        // Writing this state recomposes the card backgrounds and re-filters the chart series.
        selectedSensor.value = sensor
    }

    Text(
        text = fieldName.uppercase(),
        style = AppTextStyle.brownTitle
    )

    Spacer(modifier = Modifier.height(8.dp))

    Text(
        text = "Via Esempio 10, 00000  | Borgo Esempio, Italy",
        style = TextStyle(fontSize = 14.sp)
    )

    Spacer(modifier = Modifier.height(16.dp))

    // Sensor data section with separate cards
    // Desktop layout: Left side (3 cards) - weight 0.4f, Right side (chart) - weight 1f
    Row(
        modifier = Modifier.height(IntrinsicSize.Max),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Left side - Sensor value cards with selection (weight 0.4f)
        Column(
            modifier = Modifier.weight(0.4f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Each reading is rounded to one decimal by formatValue, or shown as N/A when missing.
            val soilTempValue = formatValue(data.soilTemperature)
            SensorValueCard(
                isWeb = true,
                label = "Temperatura del suolo",
                value = soilTempValue,
                measureUnit = "°C",
                icon = Res.drawable.soil_temp_icon,
                modifier = Modifier.clickable {
                    // Card clicks go through selectSensor, which changes both the highlighted card
                    // and the charted sensor.
                    selectSensor(Sensor.SOIL_TEMPERATURE)
                },
                backgroundColor = if (selectedSensor.value == Sensor.SOIL_TEMPERATURE) AppColors.selectedTabColor else Color.White,
                isLoading = isLoading
            )
            Spacer(modifier = Modifier.height(8.dp))
            val soilHumidityValue = formatValue(data.soilHumidity)
            SensorValueCard(
                isWeb = true,
                label = "Umidità del suolo",
                value = soilHumidityValue,
                measureUnit = "%",
                icon = Res.drawable.humidity_icon,
                modifier = Modifier.clickable {
                    selectSensor(Sensor.SOIL_HUMIDITY)
                },
                backgroundColor = if (selectedSensor.value == Sensor.SOIL_HUMIDITY) AppColors.selectedTabColor else Color.White,
                isLoading = isLoading
            )
            Spacer(modifier = Modifier.height(8.dp))
            val conductivityValue = formatValue(data.soilConductivity)
            SensorValueCard(
                isWeb = true,
                label = "Conducibilità elettrica",
                value = conductivityValue,
                measureUnit = "mV",
                icon = Res.drawable.electricity_icon,
                modifier = Modifier.clickable {
                    selectSensor(Sensor.SOIL_CONDUCTIVITY)
                },
                backgroundColor = if (selectedSensor.value == Sensor.SOIL_CONDUCTIVITY) AppColors.selectedTabColor else Color.White,
                isLoading = isLoading
            )
        }

        // The Row's height comes from its children's maximum intrinsic height, and the chart card
        // fills that height. The width left after this 8 dp gap is split 0.4 to 1, so about 29%
        // goes to the cards and 71% to the chart.
        Spacer(modifier = Modifier.width(8.dp))

        // Right side - test result chart area (weight 1f)
        Card(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            colors = CardColors(Color.White, Color.White, Color.White, Color.White)
        ) {
            // Charts only the first result for this device and the selected sensor. No match
            // leaves the card blank.
            if (timeseriesResults.isNotEmpty()) {
                // Find results for our specific device and the selected sensor
                val deviceResults = timeseriesResults.filter { it.device == device && it.sensor == selectedSensor.value }
                println("deviceResults")
                println(deviceResults.toString())
                if (deviceResults.isNotEmpty()) {
                    CardChartContent(result = deviceResults[0], backgroundChartEnabled = false)
                }
            }
        }
    }

    Spacer(modifier = Modifier.height(32.dp)) // Gap before Rules section

    // The rules arrive already filtered to this field by the caller. onViewRule is the callback
    // FieldSensorScreen uses to open the rule dialog.
    RulesTab(
        isWeb = true,
        rules = fieldRules,
        onViewRule = onViewRule
    )

    Spacer(modifier = Modifier.height(32.dp)) // Gap after Rules section

    // Horizontal divider
    Divider(
        modifier = Modifier.fillMaxWidth()
    )

    Spacer(modifier = Modifier.height(32.dp)) // Gap after divider

}
