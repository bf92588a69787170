package cc.pribetia.spritz.feature.automation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cc.pribetia.spritz.ui.theme.AppColors
import cc.pribetia.spritz.utils.WindowSizeClass

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AddAutomationScreenContent(
    windowSizeClass: WindowSizeClass,
    openTimePickerState: TimePickerState,
    closeTimePickerState: TimePickerState,
    viewModel: AddAutomationViewModel,
    uiState: State<AddAutomationUiState>
) {
    // Only Expanded gets the web layout. Every other size class falls through to the mobile
    // branch.
    when (windowSizeClass) {
        WindowSizeClass.Expanded -> {
            // 桌面 Web 端
            val stableUiState = uiState.value
            // remember keyed on viewModel hands the child the same callback instance on every
            // recomposition until the view model changes.
            val onFieldChanged: (String) -> Unit = remember(viewModel) { viewModel::onFieldChanged }
            // Humidity text is passed through filterHumidityInput before it reaches the view
            // model, so the view model never sees unfiltered input.
            val onMinHumidityChanged: (String) -> Unit = remember(viewModel) { { value -> viewModel.onMinHumidityChanged(filterHumidityInput(value)) } }
            val onMaxHumidityChanged: (String) -> Unit = remember(viewModel) { { value -> viewModel.onMaxHumidityChanged(filterHumidityInput(value)) } }
            val onIrrigationTimeChanged: (String) -> Unit = remember(viewModel) { viewModel::onIrrigationTimeChanged }
            val onSensorDepthChanged: (String) -> Unit = remember(viewModel) { viewModel::onSensorDepthChanged }
            // The key includes both picker states, but hour and minute are read only when save
            // runs. The rule gets the times shown at click time, not at composition.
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
            // Filtered the same way as the expanded branch, so both layouts send identical
            // humidity input.
            val onMinHumidityChanged: (String) -> Unit = remember(viewModel) { { value -> viewModel.onMinHumidityChanged(filterHumidityInput(value)) } }
            val onMaxHumidityChanged: (String) -> Unit = remember(viewModel) { { value -> viewModel.onMaxHumidityChanged(filterHumidityInput(value)) } }
            val onIrrigationTimeChanged: (String) -> Unit = remember(viewModel) { viewModel::onIrrigationTimeChanged }
            val onSensorDepthChanged: (String) -> Unit = remember(viewModel) { viewModel::onSensorDepthChanged }
            // Same key rule as the expanded branch: the picker times are read at click time.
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
    // Arguments go as open hour, open minute, close hour, close minute. Swapping the pairs would
    // swap the start and end of the rule.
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
    // Same argument order as the expanded save: the open time first, then the close time.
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
    // Padding comes before verticalScroll, so the margins stay fixed and only the inner content
    // scrolls.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.backgroundLightGrey)
            .padding(horizontal = 40.dp, vertical = 16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start // 全局左对齐
    ) {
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
