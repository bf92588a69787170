/*
 * Two dashboard cards built on SensorValueCard. IrradiationAndWetnessCard puts three readings in
 * one white, full-width Card. It defines each reading once as a lambda, then lays the same three
 * out in a Row or a Column depending on isWeb. WaterConsumptionCard is a single full-width reading
 * that shows "--" for its value.
 */
package cc.pribetia.spritz.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cc.pribetia.spritz.ui.theme.AppColors
import spritz.composeapp.generated.resources.Res
import spritz.composeapp.generated.resources.humidity_icon
import spritz.composeapp.generated.resources.sun_icon
import spritz.composeapp.generated.resources.temperature_icon
import spritz.composeapp.generated.resources.water_icon

/**
 * The PAR sensor's irradiation and the leaf sensor's wetness and temperature: side by side on
 * web, stacked otherwise.
 */
@Composable
fun IrradiationAndWetnessCard(isWeb: Boolean, irradiation: String, wetness: String, temperature: String) {
    // All four CardColors slots are white: container, content, disabled container and disabled
    // content. The card therefore looks the same whether or not it is enabled.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardColors(Color.White, Color.White, Color.White, Color.White)
    ) {
        // Each lambda takes the Modifier chosen by whichever layout places it. Only the PAR card
        // gets the light grey background.
        val cards: List<@Composable (Modifier) -> Unit> = listOf(
            { SensorValueCard(isWeb, it, "Irradiazione solare (PAR)", value = irradiation, measureUnit = "µmol/m²s", icon = Res.drawable.sun_icon, backgroundColor = AppColors.backgroundLightGrey) },
            { SensorValueCard(isWeb, it, "Bagnatura fogliare", value = wetness, measureUnit = "%", icon = Res.drawable.humidity_icon) },
            { SensorValueCard(isWeb, it, "Temperatura fogliare", value = temperature, measureUnit = "°C", icon = Res.drawable.temperature_icon) },
        )
        if (isWeb) {
            Row(Modifier.padding(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // weight is only available in RowScope. With three cards and two 8dp gaps, each
                // card gets a third of the width that remains after 16dp.
                cards.forEach { it(Modifier.weight(1f)) }
            }
        } else {
            Column(Modifier.padding(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // When stacked, each card spans the full width, with 8dp between cards.
                cards.forEach { it(Modifier.fillMaxWidth()) }
            }
        }
    }
}

/**
 * The water meter's place on the dashboard: its figures are on the consumption page, so the card
 * shows no reading here.
 */
@Composable
fun WaterConsumptionCard(isWeb: Boolean) {
    // Fills the width in both layouts, so isWeb only reaches SensorValueCard's own styling.
    SensorValueCard(
        isWeb,
        Modifier.fillMaxWidth(),
        "Consumo idrico",
        subtitle = "Dettagli nella pagina Consumi idrici ed elettrici",
        value = "--",
        measureUnit = "m³",
        icon = Res.drawable.water_icon
    )
}
