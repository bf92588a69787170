package cc.pribetia.spritz.feature.automation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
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
 * These labels are the options handed to the pickers, which report selections as String. The
 * current selection is read back from state.field, state.irrigationTime and state.sensorDepth.
 */
private val fieldOptions = listOf("Campo A", "Campo B", "Campo C", "Campo D")
private val irrigationTimeOptions = listOf("Solo il giorno", "Solo la notte", "Qualsiasi orario")
/**
 * ">40cm" is the open-ended last band. The others are 10 cm bands, for example "10-20cm".
 */
private val sensorDepthOptions = listOf("0-10cm", "10-20cm", "20-30cm", "30-40cm", ">40cm")

/**
 * TimePickerState belongs to the experimental Material 3 API, so this opt-in is required for the
 * time picker parameters to compile.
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
    Column(modifier = Modifier.padding(24.dp)) {
        Text(
            "Dati generali",
            style = TextStyle(color = AppColors.darkGrey, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        )
        Spacer(Modifier.height(32.dp))

        // Campi form
        CustomPicker(
            isActive = true,
            modifier = Modifier.fillMaxWidth(),
            selectedValue = state.field,
            onValueSelected = onFieldSelected,
            title = "Seleziona il campo",
            onClick = {},
            options = fieldOptions
        )

        Spacer(Modifier.height(16.dp))
        Column(modifier = Modifier.fillMaxWidth()) {
            Text(
                "Range umidità:",
                style = TextStyle(color = AppColors.mainOrange, fontSize = 14.sp),
            )
            Spacer(Modifier.height(8.dp))

            // KeyboardType.Decimal only chooses the soft keyboard layout. Any text, including
            // pasted letters or an empty string, reaches onMinHumidityChange unchanged, and the
            // field shows whatever state.minHumidity holds.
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
        Spacer(Modifier.height(16.dp))

        // Same raw-string handling as the minimum field. This field sits outside the labelled
        // Column, so the "Range umidità:" heading groups only the minimum.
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

        Spacer(Modifier.height(32.dp))

        Column {
            Text(
                "Quando vuoi irrigare:",
                style = TextStyle(color = AppColors.mainOrange, fontSize = 14.sp),
            )
            Spacer(Modifier.height(8.dp))

            CustomPicker(
                isActive = true,
                modifier = Modifier.fillMaxWidth(),
                selectedValue = state.irrigationTime,
                onValueSelected = onIrrigationTimeSelected,
                title = "Seleziona il momento",
                onClick = {},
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
            // A click only sets the caller-owned flag to true. Showing the dialog and hiding it
            // again are left to whoever reads showStartTimePicker, and the chosen time lives in
            // startTimePickerState, not in AddAutomationUiState.
            CustomSingleTimePicker(
                state = startTimePickerState,
                isActive = true,
                onClick = { showStartTimePicker.value = true },
                modifier = Modifier
                    .fillMaxWidth(),
            )
        }

        Spacer(Modifier.height(16.dp))

        // Same as the start picker: this only raises showEndTimePicker. Nothing here checks that
        // the end time falls after the start time.
        CustomSingleTimePicker(
            state = endTimePickerState,
            isActive = true,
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

            CustomPicker(
                isActive = true,
                modifier = Modifier.fillMaxWidth(),
                selectedValue = state.sensorDepth,
                onValueSelected = onSensorDepthSelected,
                title = "Seleziona la profondità del sensore",
                onClick = {},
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
            // Saving disables the button through enabled = !state.isLoading, so repeated taps
            // cannot call onSave until isLoading is cleared.
            Text(if (state.isLoading) "Salvataggio..." else "Salva")
        }
        // Success and error messages are independent. If the state sets both, both render, success
        // first.
        state.successMessage?.let {
            Spacer(Modifier.height(8.dp))
            Text(text = it, style = TextStyle(color = Color(0xFF2E7D32), fontSize = 14.sp))
        }
        state.errorMessage?.let {
            Spacer(Modifier.height(8.dp))
            Text(text = it, style = TextStyle(color = Color(0xFFC62828), fontSize = 14.sp))
        }
    }
}
