package cc.pribetia.spritz.feature.automation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cc.pribetia.spritz.LocalAppFontFamily
import cc.pribetia.spritz.ui.common.CustomPicker
import cc.pribetia.spritz.ui.common.CustomSingleTimePicker
import cc.pribetia.spritz.ui.theme.AppColors

/**
 * The same strings are passed to the picker and go back through (String) callbacks, so a renamed
 * entry here changes both what the user sees and the text held in the form state.
 */
private val fieldOptions    = listOf("Campo A", "Campo B", "Campo C", "Campo D")
private val irrigationTimeOptions = listOf("Solo il giorno", "Solo la notte", "Qualsiasi orario")
private val sensorDepthOptions    = listOf("0-10cm", "10-20cm", "20-30cm", "30-40cm", ">40cm")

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
    Column(modifier = Modifier.padding(24.dp)) {
        Text(
            text = "Dati generali",
            style = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Bold, color = AppColors.darkGrey)
        )
        Spacer(modifier = Modifier.height(32.dp))

        // Row 1: campo + umidità
        Row(verticalAlignment = Alignment.Bottom) {
            CustomPicker(
                expandedInitially = true,
                modifier = Modifier.weight(1f),
                selectedItem = state.field,
                onItemSelected = onFieldSelected,
                placeholder = "Seleziona il campo",
                onExpandClick = {},
                options = fieldOptions
            )

            Spacer(modifier = Modifier.width(16.dp))

            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "Range umidità:",
                    style = TextStyle(fontSize = 14.sp, color = AppColors.mainOrange)
                )
                Spacer(modifier = Modifier.height(8.dp))
                // KeyboardType.Decimal only picks the soft keyboard and does not filter
                // characters. Any text, including empty, reaches onMinHumidityChange unchanged.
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

            // This field has no label of its own. It counts as the second half of the "Range
            // umidità" pair and relies on the Row's bottom alignment to sit level with Min.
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
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "Quando vuoi irrigare:",
                    style = TextStyle(fontSize = 14.sp, color = AppColors.mainOrange)
                )
                Spacer(modifier = Modifier.height(8.dp))
                CustomPicker(
                    expandedInitially = true,
                    modifier = Modifier.fillMaxWidth(),
                    selectedItem = state.irrigationTime,
                    onItemSelected = onIrrigationTimeSelected,
                    placeholder = "Seleziona il momento",
                    onExpandClick = {},
                    options = irrigationTimeOptions
                )
            }

            Spacer(modifier = Modifier.width(16.dp))

            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "Imposta gli orari:",
                    style = TextStyle(fontSize = 14.sp, color = AppColors.mainOrange)
                )
                Spacer(modifier = Modifier.height(8.dp))
                // Expanding only raises startPickerVisible. The card never lowers it, so resetting
                // it is left to whoever owns that state. The other pickers pass an empty lambda,
                // so expanding them has no effect here.
                CustomSingleTimePicker(
                    modifier = Modifier.fillMaxWidth(),
                    timePickerState = startTimePickerState,
                    expandedInitially = true,
                    onExpandClick = { startPickerVisible.value = true }
                )
            }

            Spacer(modifier = Modifier.width(16.dp))

            // The end time sits unlabelled beside the start column, under the shared "Imposta gli
            // orari" label, and is lined up by the Row's bottom alignment.
            CustomSingleTimePicker(
                modifier = Modifier.weight(1f),
                timePickerState = endTimePickerState,
                expandedInitially = true,
                onExpandClick = { endPickerVisible.value = true }
            )
        }

        Spacer(modifier = Modifier.height(32.dp))

        // Profondità sensore
        Column {
            Text(
                text = "Profondità sensore:",
                style = TextStyle(fontSize = 14.sp, color = AppColors.mainOrange)
            )
            Spacer(modifier = Modifier.height(8.dp))
            CustomPicker(
                expandedInitially = true,
                modifier = Modifier.fillMaxWidth(),
                selectedItem = state.sensorDepth,
                onItemSelected = onSensorDepthSelected,
                placeholder = "Seleziona la profondità del sensore",
                onExpandClick = {},
                options = sensorDepthOptions
            )
        }

        Spacer(modifier = Modifier.height(32.dp))

        // Footer
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Disabling the button while isLoading is true blocks a second save from starting
            // while one is running. The text below switches with the same flag.
            Button(
                onClick = onSaveClick,
                enabled = !state.isLoading,
                colors = ButtonDefaults.buttonColors().copy(
                    containerColor = AppColors.mainOrange,
                    contentColor = Color.White
                )
            ) {
                Text(if (state.isLoading) "Salvataggio..." else "Salva")
            }

            // Success and error messages are shown independently. If both are non-null, both
            // appear side by side with success first.
            state.successMessage?.let {
                Text(it, style = TextStyle(fontSize = 14.sp, color = Color(0xFF2E7D32)))
            }
            state.errorMessage?.let {
                Text(it, style = TextStyle(fontSize = 14.sp, color = Color(0xFFC62828)))
            }
        }
    }
}
