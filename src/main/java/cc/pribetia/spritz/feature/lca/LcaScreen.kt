/*
 * Renders the LCA screen as a Scaffold holding SpritzMainContainer, which gets fixed Italian
 * titles and a content lambda chosen by window size class. An Expanded width gets the web layout
 * built from LcaWebCard; any other value, including null, gets the mobile layout built from
 * LcaMobileCard. Both layouts list the same four impact categories with identical hard-coded
 * strings, so a change to one list has to be copied into the other to keep them in step. Menu
 * clicks are passed on to the MenuComponent.
 */
package cc.pribetia.spritz.feature.lca

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import cc.pribetia.spritz.AppTheme
import cc.pribetia.spritz.MenuComponent
import cc.pribetia.spritz.data.MenuItem
import cc.pribetia.spritz.ui.common.LcaMobileCard
import cc.pribetia.spritz.ui.common.LcaWebCard
import cc.pribetia.spritz.ui.common.SpritzMainContainer
import cc.pribetia.spritz.ui.theme.AppColors
import cc.pribetia.spritz.ui.theme.montserratFontFamily
import cc.pribetia.spritz.utils.WindowSizeClass
import cc.pribetia.spritz.utils.rememberWindowSizeClass

/**
 * The windowSizeClass default comes from rememberWindowSizeClass() during composition. The
 * parameter is nullable, and null is not Expanded, so a null value gives isWeb = false and the
 * mobile content.
 */
@Composable
fun LcaScreen(menuComponent: MenuComponent, menuItem: MenuItem, windowSizeClass: WindowSizeClass? = rememberWindowSizeClass()) {
    Scaffold(
        modifier = Modifier.fillMaxSize().background(AppColors.backgroundGray),
    ) {
        // isWeb and the when below both test for Expanded, so the container mode and the card kind
        // always switch together. For example, any class other than Expanded gives isWeb = false
        // and the mobile cards. onClickItem passes each clicked item unchanged to
        // menuComponent.onClickMenuItem.
        SpritzMainContainer(
            isWeb = windowSizeClass == WindowSizeClass.Expanded,
            menuItem = menuItem,
            title = "Modelli LCA",
            subtitle = "Impatto Ambientale e Uso delle Risorse",
            descriptionTitle = "Analisi degli Impatti Ambientali",
            descriptionSubtitle = "Valutazione complessiva degli effetti sul clima, sugli ecosistemi e sul consumo di risorse naturali.",
            showButton = false,
            content = {
                when (windowSizeClass) {
                    WindowSizeClass.Expanded -> LcaScreenWebContent()
                    else -> LcaScreenMobileContent()
                }
            },
            onClickItem = { menuComponent.onClickMenuItem(it) }
        )
    }
}

@Composable
fun LcaScreenWebContent() {
    // The modifier order matters here. The background is set before the padding, so it also fills
    // the padded area. The padding comes before verticalScroll, so the 40dp side and 16dp top and
    // bottom insets stay fixed while the cards scroll inside them.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.backgroundLightGrey)
            .padding(horizontal = 40.dp, vertical = 16.dp)
            .verticalScroll(rememberScrollState())
    ) {
        LcaDetailWeb()
    }
}

@Composable
fun LcaScreenMobileContent() {
    // This uses the same modifier order as the web column, but with a uniform 16dp padding outside
    // the scroll area.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.backgroundLightGrey)
            .padding(16.dp)
            .verticalScroll(rememberScrollState())
    ) {
        // This spacer is inside the scrolling column, so the first card starts 32dp below the
        // column edge (16dp padding plus 16dp spacer). The spacer scrolls away with the content.
        Spacer(Modifier.height(16.dp))
        LcaDetailMobile()
    }
}

/**
 * Shows four cards with 8dp spacers between them. Every value is a display string passed through
 * without parsing or number formatting, so "2,99E-05" and "0.14" appear exactly as written. The
 * traditional text holds both the comparison label and its value in a single string.
 */
@Composable
fun LcaDetailMobile() {
    Column {
        LcaMobileCard(
            kpiValue = "0.14",
            kpiUnit = "kg CO2 eq/kg",
            method = "Cambiamento climatico",
            description = "Il contributo del ciclo di vita di un prodotto al riscaldamento globale del pianeta.",
            details = "Quantifica le emissioni di gas serra (es: CO₂, CH₄, N₂O) convertite in kg di CO₂ equivalente tramite il potenziale di riscaldamento globale a 100 anni (GWP100). Si articola in tre sotto-categorie: fossile, biogenico e uso del suolo.",
            traditional = "Pomodoro Tradizionale: 0.13"
        )
        Spacer(Modifier.height(8.dp))
        LcaMobileCard(
            kpiValue = "2,99E-05",
            kpiUnit = "kg P eq/kg",
            method = "Eutrofizzazione",
            description = "Il contributo del ciclo di vita di un prodotto all'eccesso di nutrienti negli ecosistemi.",
            details = "Quantifica le emissioni di nutrienti (es: fosforo, azoto) che raggiungono le acque dolci e ne favoriscono l’eccessiva crescita di alghe, convertite in kg di fosforo equivalente (kg P eq).",
            traditional = "Pomodoro Tradizionale: 2,29E-05"
        )
        Spacer(Modifier.height(8.dp))
        // The details text contains explicit \n breaks, so these line breaks are part of the
        // string the card receives, on top of any wrapping the card itself does.
        LcaMobileCard(
            kpiValue = "3.56",
            kpiUnit = "m3 world eq/ kg ",
            method = "Uso dell’acqua",
            description = "Il contributo del ciclo di vita di un prodotto alla scarsità idrica.",
            details = "Quantifica il consumo di acqua dolce ponderato in base alla sua disponibilità locale,\nattribuendo maggiore peso ai prelievi nelle regioni più aride. Si esprime in m³ di acqua\ndeprivata (m³ world eq).",
            traditional = "Pomodoro Tradizionale: 7.90"
        )
        Spacer(Modifier.height(8.dp))
        LcaMobileCard(
            kpiValue = "1.60",
            kpiUnit = "MJ/kg",
            method = "Uso di risorse fossili",
            description = "Il contributo del ciclo di vita di un prodotto al consumo di combustibili non rinnovabili.",
            details = "Quantifica l’energia estratta da risorse fossili (petrolio, gas naturale, carbone) in relazione\nalla loro disponibilità geologica residua. Si esprime in MJ, riferiti al contenuto energetico\ndella risorsa consumata.",
            traditional = "Pomodoro Tradizionale: 1.63"
        )
    }
}

/**
 * Uses the same four entries, in the same order and with the same strings and spacing as
 * LcaDetailMobile; only the card composable is different.
 */
@Composable
fun LcaDetailWeb() {
    Column {
        LcaWebCard(
            kpiValue = "0.14",
            kpiUnit = "kg CO2 eq/kg",
            method = "Cambiamento climatico",
            description = "Il contributo del ciclo di vita di un prodotto al riscaldamento globale del pianeta.",
            details = "Quantifica le emissioni di gas serra (es: CO₂, CH₄, N₂O) convertite in kg di CO₂ equivalente tramite il potenziale di riscaldamento globale a 100 anni (GWP100). Si articola in tre sotto-categorie: fossile, biogenico e uso del suolo.",
            traditional = "Pomodoro Tradizionale: 0.13"
        )
        Spacer(Modifier.height(8.dp))
        LcaWebCard(
            kpiValue = "2,99E-05",
            kpiUnit = "kg P eq/kg",
            method = "Eutrofizzazione",
            description = "Il contributo del ciclo di vita di un prodotto all'eccesso di nutrienti negli ecosistemi.",
            details = "Quantifica le emissioni di nutrienti (es: fosforo, azoto) che raggiungono le acque dolci e ne favoriscono l’eccessiva crescita di alghe, convertite in kg di fosforo equivalente (kg P eq).",
            traditional = "Pomodoro Tradizionale: 2,29E-05"
        )
        Spacer(Modifier.height(8.dp))
        LcaWebCard(
            kpiValue = "3.56",
            kpiUnit = "m3 world eq/ kg ",
            method = "Uso dell’acqua",
            description = "Il contributo del ciclo di vita di un prodotto alla scarsità idrica.",
            details = "Quantifica il consumo di acqua dolce ponderato in base alla sua disponibilità locale,\nattribuendo maggiore peso ai prelievi nelle regioni più aride. Si esprime in m³ di acqua\ndeprivata (m³ world eq).",
            traditional = "Pomodoro Tradizionale: 7.90"
        )
        Spacer(Modifier.height(8.dp))
        LcaWebCard(
            kpiValue = "1.60",
            kpiUnit = "MJ/kg",
            method = "Uso di risorse fossili",
            description = "Il contributo del ciclo di vita di un prodotto al consumo di combustibili non rinnovabili.",
            details = "Quantifica l’energia estratta da risorse fossili (petrolio, gas naturale, carbone) in relazione\nalla loro disponibilità geologica residua. Si esprime in MJ, riferiti al contenuto energetico\ndella risorsa consumata.",
            traditional = "Pomodoro Tradizionale: 1.63"
        )
    }
}

/**
 * The AppTheme block is empty, so this phone-sized preview composes nothing from this file.
 */
@Preview(device = Devices.PIXEL_4)
@Composable
fun LcaMobilePreview() {
    AppTheme(montserratFontFamily) {

    }
}

/**
 * The desktop preview is also empty and composes neither LcaScreen nor LcaDetailWeb.
 */
@Preview(device = Devices.DESKTOP)
@Composable
fun LcaWebPreview() {
    AppTheme(montserratFontFamily) {

    }
}
