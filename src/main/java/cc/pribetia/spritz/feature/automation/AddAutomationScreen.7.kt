package cc.pribetia.spritz.feature.automation

import androidx.compose.runtime.State

// Reads the current automation UI state from its State holder.
private fun currentUiState(state: State<AddAutomationUiState>): AddAutomationUiState {
    // Read during composition, this value change triggers caller recomposition.
    return state.value
}
