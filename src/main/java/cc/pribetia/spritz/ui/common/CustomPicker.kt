/*
 * Read-only outlined text fields that show a value but never take typed input; editing happens
 * elsewhere. CustomPicker shows a caller-supplied string and either opens its own dropdown of
 * options or forwards the icon click to the caller. The date, date-range and time variants build
 * their text from Material3 picker state on each recomposition and only report icon clicks, so the
 * caller must open a picker and update that state. On web, all but the time field are fixed at 300
 * dp wide.
 */
package cc.pribetia.spritz.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.DateRangePickerState
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cc.pribetia.spritz.ui.theme.AppColors
import cc.pribetia.spritz.utils.formatDateFromMillis
import org.jetbrains.compose.resources.painterResource
import spritz.composeapp.generated.resources.Res
import spritz.composeapp.generated.resources.arrow_down
import spritz.composeapp.generated.resources.calendar
import spritz.composeapp.generated.resources.clock

/**
 * The text is controlled by the caller: choosing an option calls onValueChange, and the field
 * changes only if the caller passes the new string back as value. A null options list sends icon
 * clicks to onTrailingIconClick instead, while an empty list still opens an empty menu.
 */
@Composable
fun CustomPicker(
    isWeb: Boolean,
    modifier: Modifier = Modifier,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    onTrailingIconClick: () -> Unit = { },
    options: List<String>? = null,
    containerColor: Color = AppColors.backgroundLightGrey,
    textColor: Color = AppColors.lightGrey,
    iconColor: Color = AppColors.grey,
    borderColor: Color = Color.LightGray,
    enabled: Boolean = true
) {

    // Menu visibility is local state that remember keeps across recompositions; it starts closed.
    val expanded = remember {
        mutableStateOf(false)
    }

    // Dismissal and every selection both close the menu here.
    fun onDismissMenu() {
        expanded.value = false
    }

    // The Box is the parent that the DropdownMenu positions itself against, so the menu appears at
    // the field.
    Box(contentAlignment = Alignment.TopStart) {
        // Because readOnly is set, typing never reaches onValueChange; only a menu choice changes
        // the value.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = if (isWeb) modifier.width(300.dp) else modifier,
            enabled = enabled,
            readOnly = true,
            placeholder = {
                Text(placeholder, color = textColor.copy(alpha = 0.6f))
            },
            trailingIcon = {
                IconButton(
                    onClick = {
                        // With options the icon opens the menu, otherwise the caller handles the click
                        if (options != null) {
                            // The icon button shares the enabled flag, so a disabled field can
                            // neither open the menu nor trigger the caller's callback.
                            expanded.value = true
                        } else {
                            onTrailingIconClick()
                        }
                    },
                    enabled = enabled
                ) {
                    Icon(
                        painterResource(Res.drawable.arrow_down),
                        contentDescription = null,
                        tint = iconColor
                    )
                }
            },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            colors = TextFieldDefaults.colors().copy(
                focusedTextColor = textColor,
                unfocusedTextColor = textColor,
                focusedContainerColor = containerColor,
                unfocusedContainerColor = containerColor,
                focusedIndicatorColor = borderColor,
                unfocusedIndicatorColor = borderColor
            )
        )

        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { onDismissMenu() },
            modifier = Modifier.background(Color.White)
        ) {
            // When options is null, nothing is drawn here; the menu also cannot open in that case,
            // because the icon takes the other branch.
            options?.forEach { option ->
                DropdownMenuItem(text = {
                    Text(option)
                }, onClick = {
                    onValueChange(option)
                    onDismissMenu()
                })
            }
        }
    }
}

/**
 * enabled only gates the calendar icon button, because it is not passed to the text field itself.
 * The caller's onClick is expected to show a picker that writes into datePickerState.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomSingleDatePicker(
    isWeb: Boolean,
    modifier: Modifier = Modifier,
    datePickerState: DatePickerState,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    // With no date selected this is an empty string, so the placeholder shows until a date is
    // picked.
    val dateText = datePickerState.selectedDateMillis?.formatDateFromMillis() ?: ""

    OutlinedTextField(
        value = dateText,
        onValueChange = {},
        modifier = if (isWeb) modifier.width(300.dp) else modifier,
        readOnly = true,
        placeholder = {
            Text("YYYY-MM-DD")
        },
        leadingIcon = {
            IconButton(onClick = { onClick() }, enabled = enabled) {
                Icon(painterResource(Res.drawable.calendar), contentDescription = null)
            }
        },
        singleLine = true,
        shape = RoundedCornerShape(12.dp),
        colors = TextFieldDefaults.colors().copy(
            focusedContainerColor = AppColors.backgroundLightGrey,
            unfocusedContainerColor = AppColors.backgroundLightGrey,
            focusedIndicatorColor = Color.LightGray,
            unfocusedIndicatorColor = Color.LightGray
        )
    )
}

/**
 * Both ends of the range must be chosen before any text appears.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomDateRangePicker(
    isWeb: Boolean,
    modifier: Modifier = Modifier,
    dateRangePickerState: DateRangePickerState,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    val startDate = dateRangePickerState.selectedStartDateMillis
    val endDate = dateRangePickerState.selectedEndDateMillis

    // If a start date is picked but no end date yet, this gives "" and the field shows the range
    // placeholder instead of half a range.
    val dateText = if (startDate != null && endDate != null) {
        "${startDate.formatDateFromMillis()} - ${endDate.formatDateFromMillis()}"
    } else ""

    OutlinedTextField(
        value = dateText,
        onValueChange = {},
        modifier = if (isWeb) modifier.width(300.dp) else modifier,
        readOnly = true,
        placeholder = {
            Text("YYYY-MM-DD - YYYY-MM-DD")
        },
        leadingIcon = {
            IconButton(onClick = { onClick() }, enabled = enabled) {
                Icon(painterResource(Res.drawable.calendar), contentDescription = null)
            }
        },
        singleLine = true,
        shape = RoundedCornerShape(12.dp),
        colors = TextFieldDefaults.colors().copy(
            focusedContainerColor = AppColors.backgroundLightGrey,
            unfocusedContainerColor = AppColors.backgroundLightGrey,
            focusedIndicatorColor = Color.LightGray,
            unfocusedIndicatorColor = Color.LightGray
        )
    )
}

/**
 * The modifier is required and is applied as given, with no web width rule.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomSingleTimePicker(
    modifier: Modifier,
    timePickerState: TimePickerState,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    // Hour and minute are always numbers, so this string is never empty and the "HH:mm"
    // placeholder never shows. padStart pads single digits, so hour 9 and minute 5 give "09:05",
    // while hour 14 and minute 30 stay "14:30".
    val timeString =
        "${
            timePickerState.hour.toString().padStart(2, '0')
        }:${timePickerState.minute.toString().padStart(2, '0')}"

    OutlinedTextField(
        value = timeString,
        onValueChange = {},
        modifier = modifier,
        readOnly = true,
        placeholder = {
            Text("HH:mm")
        },
        leadingIcon = {
            IconButton(onClick = { onClick() }, enabled = enabled) {
                Icon(painterResource(Res.drawable.clock), contentDescription = null)
            }
        },
        singleLine = true,
        shape = RoundedCornerShape(12.dp),
        colors = TextFieldDefaults.colors().copy(
            focusedContainerColor = AppColors.backgroundLightGrey,
            unfocusedContainerColor = AppColors.backgroundLightGrey,
            focusedIndicatorColor = Color.LightGray,
            unfocusedIndicatorColor = Color.LightGray
        )
    )
}
