package cc.pribetia.spritz.feature.automation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TimePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import cc.pribetia.spritz.MenuComponent
import cc.pribetia.spritz.data.MenuItem
import cc.pribetia.spritz.ui.common.SpritzMainContainer
import cc.pribetia.spritz.ui.theme.AppColors
import cc.pribetia.spritz.utils.WindowSizeClass
import cc.pribetia.spritz.utils.rememberWindowSizeClass
import org.koin.compose.currentKoinScope

@Composable
fun AddAutomationScreen(
    component: MenuComponent,
    item: MenuItem,
    wsc: WindowSizeClass = rememberWindowSizeClass()
) {
    val scope = currentKoinScope()
    // remember resolves the view model only once for this composition instead of on every
    // recomposition.
    val model = remember { scope.get<AddAutomationViewModel>() }
    val uiState by model.uiState.collectAsState()

    // Pickers default to 08:00 and 20:00 (24-hour values) and keep their selection across
    // recompositions.
    val morningPickerState = rememberTimePickerState(initialHour = 8, initialMinute = 0)
    val eveningPickerState = rememberTimePickerState(initialHour = 20, initialMinute = 0)

    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.backgroundGray),
    ) { paddingValues ->
        SpritzMainContainer(
            showBottomPane = wsc == WindowSizeClass.Expanded,
            currentMenuItem = item,
            title = "Irrigazione automatizzata",
            subtitle = "Apertura e chiusura automatica dell'acqua secondo valori predefiniti.",
            bottomBarTitle = "Regole di Irrigazione Intelligente",
            swipeHint = "Imposta range automatici per un controllo preciso dell'acqua",
            animationResource = false,
            content = { addAutomationContent(wsc, morningPickerState, eveningPickerState, model, uiState) },
            onClick = remember(component) {
                { menuItem ->
                    component.onClickMenuItem(menuItem)
                }
            },
            true,
        )
    }
}

private val fieldOptions = listOf("Campo A", "Campo B", "Campo C", "Campo D")
private val irrigationTimeOptions = listOf("Solo il giorno", "Solo la notte", "Qualsiasi orario")
private val sensorDepthOptions = listOf("0-10cm", "10-20cm", "20-30cm", "30-40cm", ">40cm")

@Composable
private fun SpritzTimePickerDialog(
    title: String,
    timePickerState: TimePickerState,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        confirmButton = { TextButton(onClick = onConfirm) { } },
        dismissButton = { TextButton(onClick = onDismiss) {  } },
        text = {
            TimePicker(state = timePickerState)
        },
    )
}

/**
 * Normalizes typed humidity text: only digits and a single decimal dot survive, and a commas
 * become a dot first, so "12,5.3a" becomes "12.53". Values above 100 are clamped to "100".
 */
private fun filterHumidityInput(input: String): String {
    // Commas are turned into dots before filtering, so a comma and a dot together still count as
    // two separators and only the first one is kept.
    val versionWithDot = input.replace(",", ".")
    val filtered = buildString {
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
    // Text that does not parse, such as "" or ".", is returned unchanged, so partial typing is not
    // wiped out.
    return filtered.toDoubleOrNull()?.let {
        if (it > 100.0) "100" else filtered
    } ?: filtered
}
