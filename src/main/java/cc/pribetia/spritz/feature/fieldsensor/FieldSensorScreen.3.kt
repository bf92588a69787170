package cc.pribetia.spritz.feature.fieldsensor

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import cc.pribetia.spritz.MenuComponent
import cc.pribetia.spritz.data.IrrigationRule
import cc.pribetia.spritz.data.MenuItem
import cc.pribetia.spritz.ui.common.SpritzMainContainer
import cc.pribetia.spritz.ui.theme.AppColors
import cc.pribetia.spritz.utils.WindowSizeClass
import cc.pribetia.spritz.utils.rememberWindowSizeClass
import org.koin.compose.currentKoinScope

@Composable
fun FieldSensorScreen(
    menuComponent: MenuComponent,
    menuItem: MenuItem,
    windowSizeClass: WindowSizeClass? = rememberWindowSizeClass()
) {
    val scope = currentKoinScope()
    // Remembered so the Koin lookup runs once while this screen stays composed, not on every
    // recomposition.
    val viewModel = remember { scope.get<FieldSensorViewModel>() }
    val uiStateFlow = viewModel.uiState.collectAsState()
    val timeseries = viewModel.timeseriesResults.collectAsState()
    // Rule whose detail dialog is open; null keeps the dialog hidden.
    val selectedRule = remember { mutableStateOf<IrrigationRule?>(null) }

    // The dialog is composed only while a rule is selected; clearing the selection removes it.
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
                // The selection is cleared before the delete starts, so the dialog closes at once
                // rather than waiting on the deletion.
                viewModel.deleteIrrigationRule(ruleId)
            }
        )
    }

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
                    // A null size class falls to the else branch, so only Expanded gets the web
                    // layout; isExpanded is false in the same case.
                    when (windowSizeClass) {
                        WindowSizeClass.Expanded -> {
                            // The remembered method references keep the same callback instances
                            // across recompositions and are rebuilt only when viewModel changes.
                            // The rule-select lambda needs no key because it captures only the
                            // remembered selectedRule holder.
                            FieldSensorScreenWebContent(
                                uiStateFlow.value,
                                remember(viewModel) { viewModel::showIrrigationWarehouse },
                                remember(viewModel) { viewModel::showIrrigationDistrict },
                                remember(viewModel) { viewModel::showSprinklerDetail },
                                remember(viewModel) { viewModel::showIrrigation },
                                timeseries.value,
                                remember {
                                    { rule: IrrigationRule -> selectedRule.value = rule }
                                }
                            )
                        }
                        else -> {
                            FieldSensorScreenMobileContent(
                                uiStateFlow.value,
                                remember(viewModel) { viewModel::showIrrigationWarehouse },
                                remember(viewModel) { viewModel::showIrrigationDistrict },
                                remember(viewModel) { viewModel::showSprinklerDetail },
                                remember(viewModel) { viewModel::showIrrigation },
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
