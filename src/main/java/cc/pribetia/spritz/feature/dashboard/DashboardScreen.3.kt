package cc.pribetia.spritz.feature.dashboard

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.DateRangePickerState
import androidx.compose.runtime.MutableState

private fun MutableState<Boolean>.readFlag(): Boolean {
    return value
}

private fun MutableState<Boolean>.writeFlag(nextValue: Boolean) {
    value = nextValue
}

private fun MutableState<Boolean>.readRangeFlag(): Boolean {
    return value
}

private fun MutableState<Boolean>.writeRangeFlag(nextValue: Boolean) {
    value = nextValue
}

private fun onDatePickerConfirm(
    dateState: DatePickerState,
    isOpen: MutableState<Boolean>,
    onDateSelected: (Long) -> Unit,
) {
    isOpen.writeFlag(false)
    // With no date selected, confirm only closes the picker and skips onDateSelected.
    dateState.selectedDateMillis?.let { onDateSelected(it) }
}

private fun onDateRangePickerConfirm(
    dateState: DateRangePickerState,
    onRangeSelected: (Long, Long) -> Unit,
    isOpen: MutableState<Boolean>,
) {
    isOpen.writeRangeFlag(false)
    // The dialog is already closed here, so confirming with no end date or no dates just dismisses
    // it and never calls onRangeSelected.
    val start = dateState.selectedStartDateMillis ?: return
    val end = dateState.selectedEndDateMillis ?: return
    onRangeSelected(start, end)
}
