package cc.pribetia.spritz.feature.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import cc.pribetia.spritz.MenuComponent
import cc.pribetia.spritz.data.DataFilter
import cc.pribetia.spritz.data.MenuItem
import cc.pribetia.spritz.ui.common.SpritzMainContainer
import cc.pribetia.spritz.ui.theme.AppColors
import cc.pribetia.spritz.utils.WindowSizeClass
import cc.pribetia.spritz.utils.rememberWindowSizeClass
import org.koin.compose.currentKoinScope

// ============================================================
// Dashboard-specific components
// ============================================================

private val timeFilterOptions = DataFilter.entries.map { it.title }

private val CampoAColor = Color(0xFFDCA11D)
private val CampoBColor = Color(0xFF944B00)
private val CampoCColor = Color(0xFF9DD1F1)
private val CampoDColor = Color(0xFF8FAB5A)

/**
 * Returns null when no DataFilter has this title; if titles repeat, the first entry in declaration
 * order wins.
 */
private fun filterForTitle(title: String): DataFilter? = DataFilter.entries.find { it.title == title }

// Turns an ISO date ("yyyy-MM-dd..." with optional "T" time part) into a "dd/MM" label;
// returns the input unchanged when it cannot be parsed.
private fun formatDayLabel(isoDate: String): String = try {
    val datePart = isoDate.split("T")[0]
    val parts = datePart.split("-")
    // toInt() then padStart turns a one-digit part into two digits, so "x-3-7" gives "07/03".
    val day = parts[2].toInt().toString().padStart(2, '0')
    val month = parts[1].toInt().toString().padStart(2, '0')
    "$day/$month"
} catch (e: Exception) {
    // Missing date parts or non-numeric parts throw and land here, so the raw string is shown
    // instead of failing the screen.
    isoDate
}

@Composable
fun DashboardScreen(
    menuComponent: MenuComponent,
    menuItem: MenuItem,
    windowSizeClass: WindowSizeClass = rememberWindowSizeClass(),
) {
    val scope = currentKoinScope()
    // The ViewModel is resolved from the Koin scope once and kept across recompositions instead of
    // being looked up on every pass.
    val dashboardViewModel = remember { scope.get<DashboardViewModel>() }
    val uiState by dashboardViewModel.uiState.collectAsState()

    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.backgroundGray),
    ) {
        SpritzMainContainer(
            isWebWindowSize = windowSizeClass == WindowSizeClass.Expanded,
            menuItem = menuItem,
            menuTitle = "Dashboard",
            menuDescription = "Controllo intelligente dei consumi per campi più sostenibili.",
            title = "Panoramica dati",
            description = "Vista aggregata dei dati disponibili, utile per il monitoraggio.",
            showArrowArc = true,
            content = {
                when(windowSizeClass) {
                    // Only Expanded uses the web layout; every other size class falls through to
                    // the mobile content.
                    WindowSizeClass.Expanded -> {
                        DashboardScreenWebContent(
                            uiState = uiState,
                            onCampoChanged = remember(dashboardViewModel) { dashboardViewModel::updateSelectedCampo },
                            onFilterChanged = remember(dashboardViewModel) { dashboardViewModel::updateSelectedFilter },
                            onDateChanged = remember(dashboardViewModel) { dashboardViewModel::selectDate },
                            onExpandChart = remember(dashboardViewModel) { dashboardViewModel::onExpandChart },
                        )
                    }
                    else -> {
                        DashboardScreenMobileContent(
                            uiState = uiState,
                            onCampoChanged = remember(dashboardViewModel) { dashboardViewModel::updateSelectedCampo },
                            onFilterChanged = remember(dashboardViewModel) { dashboardViewModel::updateSelectedFilter },
                            onDateChanged = remember(dashboardViewModel) { dashboardViewModel::selectDate },
                            onExpandChart = remember(dashboardViewModel) { dashboardViewModel::onExpandChart },
                        )
                    }
                }
            },
            onClickMenuItem = remember(menuComponent){ menuComponent::onClickMenuItem },
            isScrollable = true,
        )
    }
}
